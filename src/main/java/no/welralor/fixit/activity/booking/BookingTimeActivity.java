/*
 * Lets the user pick a booking day and a time slot from three linked horizontal galleries: 13
 * months, 365 days starting today, and the 15-minute slots of the chosen day's opening hours. Each
 * gallery listener waits 500 ms for scrolling to settle. A matching ScrolledToColumn method then
 * updates currentDate and booking.selectedDate and moves the other galleries to match. Free slots
 * and opening hours are fetched a week at a time over REST and cached in maps keyed by
 * "dd.MM.yyyy" day strings, and per-week pending-request maps stop the same week being requested
 * twice at once. Each response redraws the galleries and reselects the time, and loadNextStep
 * later routes the booking to product booking or confirmation.
 */
package no.welralor.fixit.activity.booking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.product.ProductMainActivity;
import no.welralor.fixit.model.vo.AvailableTime;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.WorkTime;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.handler.GetAvailableTimeWeekResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductCampaignsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSalonWorkTimeResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.CheckableLinearLayout;
import no.welralor.fixit.widget.CustomAdapterView;
import no.welralor.fixit.widget.EcoGallery;
import no.welralor.fixit.widget.StoredImageView;

public class BookingTimeActivity extends AbstractBookingActivity {
    /**
     * Request code for the employee chooser; onActivityResult only replaces the booking for
     * results carrying this code.
     */
    public static final int BOOKING_TIME_CHOOSE_EMPLOYEE_REQUEST_CODE = 2;

    /**
     * Offset of leading cells that every index conversion subtracts or adds; at 0 these shifts
     * leave indexes unchanged.
     */
    public static final int MARGIN_CELLS = 0;


    protected View monthArrow;
    protected EcoGallery monthPicker, dayPicker, timePicker;
    protected View progressBar;
    /**
     * Built lazily by the getters below, so read them through the getters; the fields stay null
     * until the first call.
     */
    protected SimpleDateFormat requestDayFormatter, monthNameFormatter, dayNumberFormatter, dayNameFormatter, timeFormatter;

    protected Date currentDate;
    // currentDate stores 2 things: the date of the selected day, the time user clicked on. if time cell is not visible, time stays as user clicked

    protected HashMap<String, ArrayList<AvailableTime>> availableTimeWeeks;
    /**
     * Keyed by the week-start day string, an entry exists only while that week's request is in
     * flight, so a second fetch for the same week is dropped. The map just above caches the
     * fetched AvailableTime entries per day string.
     */
    protected HashMap<String, Boolean> availableTimeWeekRequests;
    /**
     * Weeks waiting to be fetched; each successful availability response removes the head and
     * fetches it without the progress bar.
     */
    protected ArrayList<Date> fetchAvailableTimeDataQueue;
    /**
     * Day string to WorkTime, whose slot range sets both the size of the time gallery and the
     * offset of its positions.
     */
    protected HashMap<String, WorkTime> workTimes;
    /**
     * Same in-flight guard as availableTimeWeekRequests, for work-time requests.
     */
    protected HashMap<String, Boolean> workTimesRequests;
    protected ArrayList<Date> fetchWorkTimesQueue;

    /**
     * False until dayPickerScrolledToColumn first runs; until then the month and time handlers
     * return early, so their events cannot overwrite currentDate before a day has been chosen.
     */
    protected boolean hasSelectedDay = false;

    protected SimpleDateFormat getRequestDayFormatter() {
        if (this.requestDayFormatter == null) {
            // Key format for every cache lookup and request; it has to match the date strings the
            // responses carry, or cached days are never found.
            this.requestDayFormatter = DateUtil.getDateShortFormat("dd.MM.yyyy");
        }
        return requestDayFormatter;
    }

    protected SimpleDateFormat getDayNumberFormatter() {
        if (this.dayNumberFormatter == null) {
            this.dayNumberFormatter = DateUtil.getDateShortFormat("d");
        }
        return dayNumberFormatter;
    }

    protected SimpleDateFormat getDayNameFormatter() {
        if (this.dayNameFormatter == null) {
            this.dayNameFormatter = DateUtil.getDateShortFormat("EEE");
        }
        return dayNameFormatter;
    }

    protected SimpleDateFormat getMonthNameFormatter() {
        if (this.monthNameFormatter == null) {
            this.monthNameFormatter = DateUtil.getDateShortFormat("MMM");
        }
        return monthNameFormatter;
    }

    protected SimpleDateFormat getTimeFormatter() {
        if (this.timeFormatter == null) {
            this.timeFormatter = DateUtil.getDateShortFormat("HH.mm");
        }
        return timeFormatter;
    }

    // LISTENERS
    protected void monthPickerScrolledToColumn(int columnIndex) {
        // Runs when the month gallery settles. It moves the day picker to the same day of month
        // and time in the new month, clamped so that it falls no earlier than today in the current
        // month and no later than the month's last day. For example, currentDate on day 31 at
        // 14:30 with a 30-day target month gives day 30 at 14:30. The day picker's listener then
        // updates currentDate from that selection.
        if (hasSelectedDay) {
            Log.i("fixit", "monthPickerScrolledToColumn: " + columnIndex);
            Date date = this.getMonthForColumnIndex(columnIndex);

            Calendar cal = DateUtil.getCalendar();
            cal.setTime(date);

            Calendar calCurrent = DateUtil.getCalendar();
            calCurrent.setTime(this.currentDate);

            // Choosing a day moves the month picker through dayPickerScrolledToColumn; returning
            // here keeps that month move from cycling back into the day picker.
            if (calCurrent.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && calCurrent.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                // this is the month user autoscrolled to after clicking a day, ignore
                Log.i("fixit", "monthPickerScrolledToColumn: same month ");
                return;
            }

            Calendar calNow = DateUtil.getCalendar();
            calNow.setTime(new Date());
            int nowYear = calNow.get(Calendar.YEAR);
            int nowMonth = calNow.get(Calendar.MONTH);
            int nowDay = calNow.get(Calendar.DAY_OF_MONTH);

            calNow.setTime(date); // now calNow is the calendar of scrolled to month

            int maxDays = calNow.getActualMaximum(Calendar.DAY_OF_MONTH);
            int monthOfScrollDate = calNow.get(Calendar.MONTH);
            int yearOfScrollDate = calNow.get(Calendar.YEAR);
            boolean isSameAsNow = calNow.get(Calendar.MONTH) == nowMonth && calNow.get(Calendar.YEAR) == nowYear;

            // The day and time come from currentDate; only the month and year come from the
            // scrolled month, and those are set after the clamps below.
            calNow.setTime(this.currentDate); // use the time that user had selected the last time he picked a time

            // In the current month, a remembered day earlier than today would fall before column 0
            // of the day picker, so it is raised to today.
            if (isSameAsNow && calNow.get(Calendar.DAY_OF_MONTH) < nowDay) {
                calNow.set(Calendar.DAY_OF_MONTH, nowDay);
            }

            if (calNow.get(Calendar.DAY_OF_MONTH) > maxDays) {
                calNow.set(Calendar.DAY_OF_MONTH, maxDays);
            }
            // Month and year are set only after the day has been clamped to maxDays, so the
            // lenient calendar cannot roll a day 31 into the following month.
            calNow.set(Calendar.MONTH, monthOfScrollDate);
            calNow.set(Calendar.YEAR, yearOfScrollDate);

            date = calNow.getTime();
            if (date == null) {
                date = (Calendar.getInstance()).getTime();
            }

            // getColumnIndexForDate counts whole days from today, so the kept time of day does not
            // shift the column.
            columnIndex = this.getColumnIndexForDate(date);
            Log.i("fixit", "monthPickerScrolledToColumn: new month " + date.toString());
            this.dayPicker.setSelection(columnIndex, true);
        } else {
            Log.i("fixit", "monthPickerScrolledToColumn: SKIPPING");
        }


    } // end monthPickerScrolledToColumn

    /**
     * Runs when the day gallery settles. It moves currentDate to the chosen day while keeping the
     * hour and minute chosen before, and copies the result into booking.selectedDate. It then
     * either reselects the time slot or starts a fetch, and finally aligns the month picker.
     */
    protected void dayPickerScrolledToColumn(int columnIndex) {
        this.hasSelectedDay = true;
        Log.i("fixit", "dayPickerScrolledToColumn: " + columnIndex);
        // update current date
        Calendar calNew = DateUtil.getCalendar();
        calNew.setTime(this.currentDate);
        // Kept so that changing the day does not lose the chosen time; for example, 14:30 on one
        // day becomes 14:30 on the newly selected day.
        int oldHour = calNew.get(Calendar.HOUR_OF_DAY);
        int oldMin = calNew.get(Calendar.MINUTE);


        Date date = this.getDateForColumnIndex(columnIndex);
        calNew.setTime(date);
        calNew.set(Calendar.HOUR_OF_DAY, oldHour);
        calNew.set(Calendar.MINUTE, oldMin);
        date = calNew.getTime();
        if (date == null) {
            date = (Calendar.getInstance()).getTime();
        }
        this.currentDate = date;

        this.booking.selectedDate = date;


        // update timePicker
        boolean hasAvailableData = this.hasAvailableTimeData(this.currentDate);
        calNew.setTime(this.currentDate);
        calNew.add(Calendar.WEEK_OF_YEAR, 1);
        Date nextWeek = calNew.getTime();


        // Slots for this day are cached, so the time gallery is redrawn and moved to the kept
        // time. The gallery position is the absolute slot minus the day's timeSlotFrom: 14:30 is
        // slot 58, and with opening at slot 40 the position is 18.
        if (hasAvailableData) {
            BaseAdapter timesAdapter = (BaseAdapter) this.timePicker.getAdapter();
            timesAdapter.notifyDataSetChanged();

            columnIndex = this.getColumnIndexForTime(currentDate) - this.getTimeLeftMargin(this.currentDate);

            Log.i("fixit", "dayPickerScrolledToColumn timechanged?: for time " + columnIndex + " selected: " + this.timePicker.getSelectedItemPosition());
            if (this.timePicker.getSelectedItemPosition() != columnIndex) {
                this.timePicker.setSelection(columnIndex, true);
            } else {
                // The position has not changed, so selectionChanged is called instead of
                // setSelection, and the unchanged slot is still handled against the new day's
                // data.
                this.timePicker.selectionChanged();
            }
        } else { // needs to fetch more data
            // The following week is queued as a prefetch; it is requested without the progress bar
            // once the current week's response arrives.
            this.fetchAvailableTimeDataQueue.add(nextWeek);
            this.fetchAvailableTimeData(this.currentDate, true);
        }

        // Month column for the new day, so that scrolling days across a month boundary also moves
        // the month picker.
        columnIndex = getColumnIndexForMonth(this.currentDate);
        Log.i("fixit", "dayPickerScrolledToColumn monthchanged?: for date " + columnIndex + " selected: " + this.monthPicker.getSelectedItemPosition());
        if (this.monthPicker.getSelectedItemPosition() != columnIndex) {
            this.monthPicker.setSelection(columnIndex, true);
        }

    } // end dayPickerScrolledToColumn

    /**
     * Runs when the time gallery settles. Adding the day's timeSlotFrom turns the gallery position
     * back into an absolute slot index. The booking date is set, and the next button enabled, only
     * when that slot is free for an allowed employee.
     */
    protected void timePickerScrolledToColumn(int columnIndex) {

        columnIndex += this.getTimeLeftMargin(currentDate);
        if (hasSelectedDay) {
            // update current date
            Log.i("fixit", "timePickerScrolledToColumn: " + columnIndex);
            this.currentDate = this.getTimeForColumnIndex(columnIndex);

            // selectedDate always follows the picker, even onto a taken slot, while
            // booking.setDate below receives either this free slot or null.
            this.booking.selectedDate = this.currentDate;
            if (this.hasAvailableTime(this.currentDate, columnIndex)) {
                this.booking.setDate(this.currentDate);
                this.titleBarButtonRight.setEnabled(true);
            } else {
                this.booking.setDate(null);
                this.titleBarButtonRight.setEnabled(false);
            }
        } else {
            Log.i("fixit", "timePickerScrolledToColumn: SKIPPING");
        }

    } // end timePickerScrolledToColumn


    /**
     * Returns true when the day's cached list has an AvailableTime free at the given absolute slot
     * and its employee is allowed. Any employee is allowed when none is selected; otherwise the
     * employee has to be one of the selected ones. A day with no cached list gives false.
     */
    protected boolean hasAvailableTime(Date date, int columnIndex) {
        boolean retval = false;

        String requestDayString = this.getRequestDayFormatter().format(date);

        ArrayList<AvailableTime> times = this.availableTimeWeeks.get(requestDayString);

        if (times != null) {
            for (AvailableTime time : times) {
                if (time.isAvailableAtTimeColumnIndex(columnIndex + MARGIN_CELLS)) {
                    if (!this.booking.hasEmployees() || this.booking.hasEmployeeID(time.getEmployeeID())) {
                        retval = true;
                        break;
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Month gallery adapter: position 0 is the current month and each later position is one month
     * further on, 13 cells in all.
     */
    protected BaseAdapter monthPickerAdapter = new BaseAdapter() {
        public int getCount() {
            return 13;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(BookingTimeActivity.this);
                convertView = inflater.inflate(R.layout.booking_time_month_cell, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.booking_time_cell_month_name);
                holder.number = (TextView) convertView.findViewById(R.id.booking_time_cell_year_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell's date is the first day of its month at midnight, so the formatter below
            // shows that month's name.
            Date date = getMonthForColumnIndex(position);
            if (position < MARGIN_CELLS) {
                convertView.setEnabled(false);
                holder.name.setEnabled(false);
                holder.number.setEnabled(false);
            } else {
                convertView.setEnabled(true);
                holder.name.setEnabled(true);
                holder.number.setEnabled(true);
            }

            CheckableLinearLayout v = (CheckableLinearLayout) convertView;
            // The check mark is recomputed from the gallery's selected position on every redraw,
            // so recycled cells do not keep an old mark.
            boolean isSelected = position == monthPicker.getSelectedItemPosition();
            v.setChecked(isSelected);

            Calendar now = DateUtil.getCalendar();
            now.setTime(new Date());
            int year = now.get(Calendar.YEAR);

            Calendar cell = DateUtil.getCalendar();
            cell.setTime(date);
            int cellYear = cell.get(Calendar.YEAR);

            String name = getMonthNameFormatter().format(date);
            holder.name.setText(name);

            // The year is shown only for months outside the current year, for example once the 13
            // months cross into the next year.
            if (year != cellYear) {
                holder.number.setText(cellYear + "");
                holder.number.setVisibility(View.VISIBLE);
            } else {
                holder.number.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView number;
        }
    };

    /**
     * Debounces month selection. Each new selection cancels the pending task, unchecks the
     * previously selected cell and posts a new task for 500 ms later, so only the position where
     * scrolling stops reaches monthPickerScrolledToColumn.
     */
    protected CustomAdapterView.OnItemSelectedListener monthPickerItemSelectedListener = new CustomAdapterView.OnItemSelectedListener() {

        // Created on the thread that constructs the activity, which is the thread the delayed task
        // is posted to.
        private Handler mHandler = new Handler();
        // The last selected cell and its position, which the delayed task reads when it runs.
        CheckableLinearLayout v;
        int j;

        @Override
        public void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id) {

            mHandler.removeCallbacks(mUpdateTimeTask);

            if (v != null) {
                v.setChecked(false);
                v.invalidate();
            }
            v = (CheckableLinearLayout) view;
            j = position;

            // handle the selection once scrolling has settled
            mHandler.postDelayed(mUpdateTimeTask, 500);
        }

        @Override
        public void onNothingSelected(CustomAdapterView<?> parent) {
        }

        private Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
                BookingTimeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        monthPicker.fixSelectedItemMetadata();
                        if (v != null) {
                            v.setChecked(true);
                            v.invalidate();
                            monthPickerScrolledToColumn(j);
                        }
                    }
                });
            }
        };

    };

    /**
     * Day gallery adapter: position 0 is today and each later position is one day later, 365 cells
     * in all.
     */
    protected BaseAdapter dayPickerAdapter = new BaseAdapter() {
        public int getCount() {
            return 365;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(BookingTimeActivity.this);
                convertView = inflater.inflate(R.layout.booking_time_day_cell, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.booking_time_cell_day_name);
                holder.number = (TextView) convertView.findViewById(R.id.booking_time_cell_day_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Date date = getDateForColumnIndex(position);

            if (position < MARGIN_CELLS) {
                convertView.setEnabled(false);
                holder.name.setEnabled(false);
                holder.number.setEnabled(false);
            } else {
                // Days whose data is not cached yet stay enabled. Once a day's data is cached, it
                // is enabled only if some AvailableTime for an allowed employee reports any free
                // time.
                boolean isEnabled = true;
                if (hasAvailableTimeData(date)) {
                    isEnabled = false;
                    String requestDayString = getRequestDayFormatter().format(date);
                    ArrayList<AvailableTime> times = availableTimeWeeks.get(requestDayString);
                    if (times != null) {
                        for (AvailableTime time : times) {
                            if (time.hasAvailableTime()) {
                                if (!booking.hasEmployees() || booking.hasEmployeeID(time.getEmployeeID())) {
                                    isEnabled = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                convertView.setEnabled(isEnabled);
                holder.name.setEnabled(isEnabled);
                holder.number.setEnabled(isEnabled);
            }

            CheckableLinearLayout v = (CheckableLinearLayout) convertView;
            boolean isSelected = (position == dayPicker.getSelectedItemPosition());
            v.setChecked(isSelected);

            holder.name.setText(getDayNameFormatter().format(date));
            holder.number.setText(getDayNumberFormatter().format(date));
            return convertView;
        }


        class ViewHolder {
            public TextView name;
            public TextView number;
            public View viewBg;
        }
    };

    /**
     * Same 500 ms debounce as the month listener, ending in dayPickerScrolledToColumn.
     */
    protected CustomAdapterView.OnItemSelectedListener dayPickerItemSelectedListener = new CustomAdapterView.OnItemSelectedListener() {
        CheckableLinearLayout v;
        int j;

        private Handler mHandler = new Handler();

        @Override
        public void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id) {
            Log.i("fixit", "dayPicker.onItemSelected: " + position);
            mHandler.removeCallbacks(mUpdateTimeTask);

            if (v != null) {
                v.setChecked(false);
                v.invalidate();
            }
            v = (CheckableLinearLayout) view;
            j = position;

            // handle the selection once scrolling has settled
            mHandler.postDelayed(mUpdateTimeTask, 500);
        }

        @Override
        public void onNothingSelected(CustomAdapterView<?> parent) {
        }

        private Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
                BookingTimeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        dayPicker.fixSelectedItemMetadata();
                        if (v != null) {
                            Log.i("fixit", "dayPicker.onItemSelected runnable: " + j);
                            v.setChecked(true);
                            v.invalidate();
                            dayPickerScrolledToColumn(j);
                        }
                    }
                });
            }
        };
    };

    /**
     * Time gallery adapter over the slots of currentDate's opening hours.
     */
    protected BaseAdapter timePickerAdapter = new BaseAdapter() {
        public int getCount() {
            int count = 0;
            // The count is timeSlotTo - timeSlotFrom + 1 when To is greater, so both ends are
            // included: the default range 40 to 72 gives 33 cells, 10:00 through 18:00. Without
            // work-time data the gallery is empty, and as a side effect the next button is
            // disabled.
            WorkTime wt = getAvailableWorkTimeData(currentDate);
            if (wt != null) {
                int paddingRight = wt.getTimeSlotTo();
                int paddingLeft = wt.getTimeSlotFrom();

                count = count + MARGIN_CELLS;

                if (paddingRight > paddingLeft) {
                    count = (paddingRight - paddingLeft) + 1 + count;
                }


            } else {
                titleBarButtonRight.setEnabled(false);
            }
            return count;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(BookingTimeActivity.this);
                convertView = inflater.inflate(R.layout.booking_time_time_cell, parent, false);

                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.booking_time_cell_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Adding timeSlotFrom turns the gallery position into the absolute slot that the date
            // and availability helpers expect; for example, position 0 with opening at slot 40 is
            // slot 40, which is 10:00.
            position = position + getTimeLeftMargin(currentDate);
            Date date = getTimeForColumnIndex(position);
            boolean hasAvailableData = hasAvailableTime(date, position);

            convertView.setEnabled(hasAvailableData);
            holder.time.setEnabled(hasAvailableData);

            holder.time.setText(getTimeFormatter().format(date));

            // For the selected cell the next button mirrors whether its slot is free, so a redraw
            // after new data can enable or disable it.
            if (position - getTimeLeftMargin(currentDate) == timePicker.getSelectedItemPosition()) {
                titleBarButtonRight.setEnabled(hasAvailableData);
            }


            CheckableLinearLayout v = (CheckableLinearLayout) convertView;
            boolean isSelected = (position - getTimeLeftMargin(currentDate) == timePicker.getSelectedItemPosition());
            v.setChecked(isSelected);


            return convertView;
        }


        class ViewHolder {
            public TextView time;
        }

    };

    /**
     * Same 500 ms debounce as the month listener, ending in timePickerScrolledToColumn.
     */
    protected CustomAdapterView.OnItemSelectedListener timePickerItemSelectedListener = new CustomAdapterView.OnItemSelectedListener() {
        CheckableLinearLayout v;
        int j;

        private Handler mHandler = new Handler();

        public void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id) {
            Log.i("fixit", "timePicker.onItemSelected: " + position);
            mHandler.removeCallbacks(mUpdateTimeTask);

            if (v != null) {
                v.setChecked(false);
                v.invalidate();
            }
            v = (CheckableLinearLayout) view;
            j = position;

            // handle the selection once scrolling has settled
            mHandler.postDelayed(mUpdateTimeTask, 500);
        }

        public void onNothingSelected(CustomAdapterView<?> parent) {
        }

        private Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
                BookingTimeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        timePicker.fixSelectedItemMetadata();
                        if (v != null) {
                            Log.i("fixit", "timePicker.onItemSelected runnable: " + j);
                            v.setChecked(true);
                            v.invalidate();
                            timePickerScrolledToColumn(j);
                        }
                    }
                });
            }
        };


    };

    /**
     * Refreshes the screen. Once the booking has been running longer than the
     * FixITBookingTimeoutSeconds resource allows, cached slots are dropped and both galleries are
     * redrawn. It then fetches currentDate's week, updates the employee header and scrolls to
     * booking.selectedDate; useCurrentEmployeeId is passed on as allowAutoSelectBooked.
     */
    protected void reset(boolean useCurrentEmployeeId) {
        long timeStructStart = booking.bookingStarted.getTime();
        long timeStructEnd = (new Date()).getTime();
        long msDiff = timeStructEnd - timeStructStart;
        Log.i("fixit", "BookingTime.reset ms since booking started: " + msDiff);

        // The resource is in seconds, so it is multiplied by 1000 to compare with the millisecond
        // difference; for example, 600 s becomes 600000 ms.
        if (msDiff > getResources().getInteger(R.integer.FixITBookingTimeoutSeconds) * 1000) {
            this.availableTimeWeeks.clear(); // clear cached times once the booking timeout has passed
            BaseAdapter dayAdapter = (BaseAdapter) dayPicker.getAdapter();
            dayAdapter.notifyDataSetChanged();
            BaseAdapter timeAdapter = (BaseAdapter) timePicker.getAdapter();
            timeAdapter.notifyDataSetChanged();
            Log.i("fixit", "BookingTime.reset clear cache");
        }
        // This does nothing if that week's request is already in flight, because
        // fetchAvailableTimeData checks availableTimeWeekRequests.
        this.fetchAvailableTimeData(this.currentDate, true); // refresh data
        this.updateCurrentEmployee(useCurrentEmployeeId);

        this.scrollToCurrentDate();

    }

    /**
     * Shows the selected employee's name and picture together with the remove button, or shows the
     * default label centred without them. When allowAutoSelectBooked is false and no employee is
     * selected, the customer's favourite employee is shown; when it is true, the header falls back
     * to the default label.
     */
    protected void updateCurrentEmployee(Boolean allowAutoSelectBooked) {
        TextView empText = (TextView) this.findViewById(R.id.booking_time_employee_name_text);
        StoredImageView empImageView = (StoredImageView) this.findViewById(R.id.booking_time_employee_image);
        TextView freeText = (TextView) this.findViewById(R.id.booking_time_employee_free_time_text);
        Button removeBtn = (Button) this.findViewById(R.id.booking_time_free_time_button);
        String currentEmployeeID = booking.getSelectedEmployeeID();
        if (allowAutoSelectBooked == false && currentEmployeeID == null) {
            currentEmployeeID = booking.customer.getFavouriteEmployeeID();
        }
        if (currentEmployeeID != null) {
            // remove btn
            removeBtn.setVisibility(View.VISIBLE);

            // An ID the site does not know gives a null name and a null image owner.
            Employee e = booking.site.getEmployeeWithID(currentEmployeeID);
            String name = (e != null) ? e.getFirstName() : null;
            empText.setText(name);
            empText.setGravity(Gravity.LEFT);
            freeText.setGravity(Gravity.LEFT);
            empImageView.setVisibility(View.VISIBLE);
            empImageView.setImageOwner(e);
        } else {
            // hide btn
            removeBtn.setVisibility(View.GONE);

            empText.setText(this.getString(R.string.booking_time_default_employee_label));
            empText.setGravity(Gravity.CENTER_HORIZONTAL);
            freeText.setGravity(Gravity.CENTER_HORIZONTAL);
            empImageView.setVisibility(View.GONE);
        }
    }

    protected void scrollToCurrentDate() {
        // The index is read before the selections are cleared, from booking.selectedDate rather
        // than currentDate.
        int index = this.getColumnIndexForDate(booking.selectedDate);

        // Clearing all three selections first makes the day selection that follows a move from -1
        // rather than a repeat of the current index; the day listener then positions the time and
        // month pickers.
        monthPicker.setSelection(-1);
        timePicker.setSelection(-1);
        dayPicker.setSelection(-1);
        Log.i("fixit", "scrollToCurrentDate date: " + this.booking.selectedDate + " column: " + index + " current selected: " + dayPicker.getSelectedItemPosition());
        dayPicker.setSelection(index, true);

    }

    // INDEX CONVERSION

    // time column index counts 15 minute slots from midnight
    protected Date getTimeForColumnIndex(int index) {
        // Turns a slot index into a time on currentDate's day. It sets minutes = 15 * index on
        // that day reset to midnight and lets the lenient calendar carry the minutes into hours;
        // index 58 gives 870 minutes, which is 14:30. Any exception falls back to the current
        // time.
        Date date;

        try {
            index = index - MARGIN_CELLS; // shift index according to margin cells

            int minutes = 15 * index;
            Calendar cal = DateUtil.getCalendar();
            cal.setTime(this.currentDate);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, minutes);
            cal.set(Calendar.SECOND, 0);

            Date d = cal.getTime();
            date = d;
        } catch (Exception e) {
            e.printStackTrace();
            date = (Calendar.getInstance()).getTime();
        }

        return date;
    }

    /**
     * The inverse of getTimeForColumnIndex, rounding down to the start of the slot: 14:37 is 877
     * minutes, and 877 / 15 = 58, the 14:30 slot.
     */
    protected int getColumnIndexForTime(Date date) {


        Calendar cal = DateUtil.getCalendar();
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTime(date);

        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        int hourMinute = (hourOfDay * 60 + minute);
        int index = (hourMinute / 15);
        index = index + MARGIN_CELLS;

        return index;

    }

    /**
     * Starts from the calendar's current moment, adds index days and clears hours, minutes and
     * seconds, giving midnight of that day; milliseconds are left as they are.
     */
    protected Date getDateForColumnIndex(int index) {
        Date date;

        try {
            index = index - MARGIN_CELLS;

            // return date for column index from today
            Calendar cal = DateUtil.getCalendar();
            cal.add(Calendar.DATE, index);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date d = cal.getTime();
            date = d;
        } catch (Exception e) {
            e.printStackTrace();
            date = (Calendar.getInstance()).getTime();
        }


        return date;
    }

    /**
     * Whole days between column 0 and the given date, truncated toward zero; for example, 2.6 days
     * later gives column 2. A null date throws inside the try block, so diff falls back to 0 and
     * the result is column 0.
     */
    protected int getColumnIndexForDate(Date date) {
        Date todayDate = this.getDateForColumnIndex(0);
        long diff;
        try {
            diff = date.getTime() - todayDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            diff = 0;
        }
        int days = 0;
        try {
            days = (int) (diff / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return days;
    }

    /**
     * Turns a month column into midnight on the first day of the month that lies index months
     * after the current one.
     */
    protected Date getMonthForColumnIndex(int index) {
        Date date;

        try {
            index = index - MARGIN_CELLS;

            // return first day of the month for column index from this month
            Calendar cal = DateUtil.getCalendar();
            // The day is set to 1 before adding months, so starting from a day such as 31 cannot
            // spill into the month after the target.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.add(Calendar.MONTH, index);

            Date d = cal.getTime();
            date = d;
        } catch (Exception e) {
            e.printStackTrace();
            date = (Calendar.getInstance()).getTime();
        }


        return date;

    }

    /**
     * Months from the current month to newDate's month, with each year difference counting as 12;
     * a current month index of 10 and a newDate month of 1 in the next year give (1 - 10) + 12 =
     * 3.
     */
    protected int getColumnIndexForMonth(Date newDate) {

        Date today = getDateForColumnIndex(0);


        Calendar calToday = DateUtil.getCalendar();
        calToday.setTime(today);
        int monthIndex = calToday.get(Calendar.MONTH);
        int yearIndex = calToday.get(Calendar.YEAR);

        Calendar cal = DateUtil.getCalendar();
        cal.setTime(newDate);

        int newMonth = (cal.get(Calendar.MONTH) - monthIndex);
        int newYear = (cal.get(Calendar.YEAR) - yearIndex) * 12;

        int columnIndex = newMonth + newYear;

        return columnIndex;

    }

    /**
     * Moves the date to the first day of the same week, as the DateUtil calendar defines the first
     * day of the week, and keeps the time of day. Every day of a week therefore maps to one
     * request key.
     */
    protected Date getMondayForWeekOfDate(Date date) {
        Date date1;

        try {

            Calendar cal = DateUtil.getCalendar();
            cal.setTime(date);

            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

            Date d = cal.getTime();
            date1 = d;
        } catch (Exception e) {
            e.printStackTrace();
            date1 = (Calendar.getInstance()).getTime();
        }
        return date1;
    }

    // DATA FETCHING
    protected void fetchAvailableTimeData(Date theDay, boolean showProgress) {
        // Fetches free slots for the whole week containing theDay, with at most one request per
        // week in flight. On success, each returned day's cached list is replaced, the galleries
        // are redrawn and the time is reselected. Work times are then fetched if the day lacks
        // them, and the next queued week is fetched without the progress bar.
        Date monday = this.getMondayForWeekOfDate(theDay);


        String requestDayString = this.getRequestDayFormatter().format(monday);
        // No entry means no request for this week is in flight. A call for a pending week returns
        // without doing anything, and anything it queued waits for a later response.
        if (availableTimeWeekRequests.get(requestDayString) == null) {
            availableTimeWeekRequests.put(requestDayString, true);

            if (showProgress) {
                this.progressBar.setVisibility(View.VISIBLE);
            }


            AppointmentRestClient.getAvailableTimeWeek(monday, booking, new GetAvailableTimeWeekResponseHandler() {

                @Override
                public void onSuccess(ArrayList<AvailableTime> times) {
                    // If the activity is closing, the response is dropped without touching the
                    // caches or views.
                    if (isFinishing()) {
                        return;
                    }

                    // The old lists for the returned days are removed before regrouping, so a
                    // refresh replaces entries instead of appending to them. An empty response
                    // leaves the cache as it was.
                    if (times.size() > 0) {
                        for (AvailableTime t : times) {
                            availableTimeWeeks.remove(t.getDateString());
                        }
                        Iterator<AvailableTime> i = times.iterator();

                        while (i.hasNext()) {
                            AvailableTime time = i.next();
                            // Results are filed under each AvailableTime's own date string.
                            // Lookups format with the "dd.MM.yyyy" pattern, so the two must match
                            // or the day never counts as loaded. A list held from an earlier
                            // response for that day is replaced.
                            ArrayList<AvailableTime> arr = availableTimeWeeks.get(time.getDateString());
                            if (arr == null) {
                                arr = new ArrayList<AvailableTime>();
                                availableTimeWeeks.put(time.getDateString(), arr);
                            }
                            arr.add(time);
                        }


                    }

                    availableTimeWeekRequests.remove(getRequestDayFormatter().format(date));

                    BaseAdapter dayAdapter = (BaseAdapter) dayPicker.getAdapter();
                    dayAdapter.notifyDataSetChanged();
                    BaseAdapter timeAdapter = (BaseAdapter) timePicker.getAdapter();
                    timeAdapter.notifyDataSetChanged();

                    // Same time reselection as in dayPickerScrolledToColumn, because the new data
                    // may change which slots are free.
                    int columnIndex = getColumnIndexForTime(currentDate);
                    columnIndex -= getTimeLeftMargin(currentDate);
                    Log.i("fixit", "getAvailableTimeWeek timechanged?: for time " + columnIndex + " selected: " + BookingTimeActivity.this.timePicker.getSelectedItemPosition());
                    if (BookingTimeActivity.this.timePicker.getSelectedItemPosition() != columnIndex) {
                        BookingTimeActivity.this.timePicker.setSelection(columnIndex, true);
                    } else {
                        BookingTimeActivity.this.timePicker.selectionChanged();
                    }

                    // The progress bar stays visible while work times load; fetchWorkTimesData's
                    // onFinish hides it.
                    if (!hasAvailableWorkTimeData(theDay)) {
                        fetchWorkTimesData(theDay, showProgress);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    // remove(0) on an empty queue throws IndexOutOfBoundsException, which is
                    // caught here and ends the chain of prefetches.
                    try {
                        Date nextDate = fetchAvailableTimeDataQueue.remove(0);
                        fetchAvailableTimeData(nextDate, false);
                    } catch (Exception e) {
                        // nothing queued
                    }
                }

                public void onFailure(Throwable error) {
                    availableTimeWeekRequests.remove(getRequestDayFormatter().format(date));
                    BookingTimeActivity.this.progressBar.setVisibility(View.GONE);
                    DialogUtil.showError(BookingTimeActivity.this, error);
                }

                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                }
            });

        }
    }

    /**
     * A day counts as loaded only when its list exists and holds an entry for every selected
     * employee who has all treatments. With no such employees, any cached list is enough, and a
     * missing list means the day is not loaded.
     */
    protected boolean hasAvailableTimeData(Date date) {
        String requestDayString = this.getRequestDayFormatter().format(date);
        ArrayList<AvailableTime> times = availableTimeWeeks.get(requestDayString);
        if (times != null) {
            // check if every selected employee has been fetched
            List<String> employeeIDs = booking.getSelectedEmployeeIDsWhoHasAllTreatments();

            for (String eid : employeeIDs) {
                // for every employee check if it's been fetched
                boolean found = false;
                Iterator<AvailableTime> fetched = times.iterator();
                while (fetched.hasNext()) {
                    AvailableTime a = fetched.next();
                    if (eid.equals(a.getEmployeeID())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    // WORKTIMES
    protected void fetchWorkTimesData(Date date, boolean showProgress) {
        // Fetches opening hours for the 7 days from the week start for the booking's site, with
        // one request per week in flight, keyed the same way as fetchAvailableTimeData.
        date = this.getMondayForWeekOfDate(date);

        String requestDayString = this.getRequestDayFormatter().format(date);
        if (workTimesRequests.get(requestDayString) == null) {
            workTimesRequests.put(requestDayString, true);

            final Date finalDate = date;

            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            AppointmentRestClient.getWorkTime(date, 7, booking.getSiteID(), new GetSalonWorkTimeResponseHandler() {
                @Override
                public void onSuccess(ArrayList<WorkTime> workTimeArrayList) {
                    if (BookingTimeActivity.this.isFinishing()) {
                        return;
                    }

                    // An empty response stores nothing, so those days keep no WorkTime and their
                    // time gallery stays empty.
                    if (workTimeArrayList.size() > 0) {
                        for (WorkTime w : workTimeArrayList) {
                            workTimes.put(w.getDateString(), w);
                        }


                        // When fewer than 7 days come back, each missing day of the week gets
                        // default opening hours, so the picker still shows slots for it.
                        if (7 > workTimeArrayList.size()) {
                            for (int i = 0; i < 7; i++) { // merge default value
                                Calendar cal = DateUtil.getCalendar();
                                cal.setTime(finalDate);
                                cal.add(Calendar.DAY_OF_MONTH, i);
                                Date date = cal.getTime();
                                String dateString = getRequestDayFormatter().format(date);
                                if (!workTimes.containsKey(dateString)) {
                                    // merge with default worktimes
                                    WorkTime w = new WorkTime();
                                    w.setDateString(dateString);
                                    w.setSiteID(booking.getSiteID());

                                    w.setTimeSlotFrom(40); // start at 10:00
                                    w.setTimeSlotTo(72); // end at 18:00

                                    workTimes.put(w.getDateString(), w);
                                }
                            }
                        }
                    }

                    // The pending mark is removed with the same week-start key it was stored
                    // under, so the week can be requested again.
                    workTimesRequests.remove(getRequestDayFormatter().format(finalDate));

                    BaseAdapter timeAdapter = (BaseAdapter) timePicker.getAdapter();
                    timeAdapter.notifyDataSetChanged();
                    // Reselects the kept time against the new slot range, because timeSlotFrom
                    // changes the position that the same time maps to.
                    int columnIndex = getColumnIndexForTime(currentDate);
                    columnIndex -= getTimeLeftMargin(currentDate);
                    Log.i("fixit", "fetchWorkTimesData timechanged?: for time " + columnIndex + " selected: " + BookingTimeActivity.this.timePicker.getSelectedItemPosition());
                    if (timePicker.getSelectedItemPosition() != columnIndex) {
                        BookingTimeActivity.this.timePicker.setSelection(columnIndex, true);
                    } else {
                        BookingTimeActivity.this.timePicker.selectionChanged();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    workTimesRequests.remove(getRequestDayFormatter().format(finalDate));
                    DialogUtil.showError(BookingTimeActivity.this, error);
                }

                @Override
                public void onFinish() {
                    if (BookingTimeActivity.this.isFinishing()) {
                        return;
                    }

                    // Also hides the progress bar that fetchAvailableTimeData left visible while
                    // waiting for work times.
                    BookingTimeActivity.this.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    protected boolean hasAvailableWorkTimeData(Date date) {
        return null != getAvailableWorkTimeData(date);
    }

    /**
     * Returns null when no WorkTime is cached for the day, or when formatting the date throws, as
     * it does for a null date.
     */
    protected WorkTime getAvailableWorkTimeData(Date date) {
        WorkTime retval = null;
        try {
            String dateString = this.getRequestDayFormatter().format(date);
            retval = workTimes.get(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            retval = null;
        }
        return retval;
    }

    /**
     * The absolute slot shown at time-gallery position 0: the day's timeSlotFrom, or 0 without
     * work-time data, in which case positions equal slots.
     */
    protected int getTimeLeftMargin(Date date) {
        int margin = MARGIN_CELLS;
        WorkTime wt = getAvailableWorkTimeData(date);
        if (wt != null) {
            margin += wt.getTimeSlotFrom();
        }

        return margin;
    }

    /**
     * The day's timeSlotTo as an absolute slot index, or 0 without work-time data.
     */
    protected int getTimeRightMargin(Date date) {
        int margin = MARGIN_CELLS;
        WorkTime wt = getAvailableWorkTimeData(date);
        if (wt != null) {
            margin += wt.getTimeSlotTo();
        }

        return margin;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.booking_time);

        findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_bar_title);
        TextView desc = (TextView) findViewById(R.id.title_bar_desc);

        title.setText(R.string.booking_time_title);
        desc.setText(FixITCoreApplication.currSalonName);

        // The caches are created before the adapters are attached, because the adapters read them
        // as soon as the galleries lay out their cells.
        this.availableTimeWeeks = new HashMap<String, ArrayList<AvailableTime>>();
        this.availableTimeWeekRequests = new HashMap<String, Boolean>();
        this.fetchAvailableTimeDataQueue = new ArrayList<Date>();
        this.workTimes = new HashMap<String, WorkTime>();
        this.workTimesRequests = new HashMap<String, Boolean>();
        this.fetchWorkTimesQueue = new ArrayList<Date>();

        // getTimeForColumnIndex and the time adapter read currentDate, so it has to be set before
        // the time gallery gets its adapter.
        currentDate = booking.selectedDate;

        titleBarButtonRight = (Button) this.findViewById(R.id.title_bar_button_right);
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                analytics.INSTANCE.send(ActionAnalyticType.booking_employeeAndTime_header_next, "", null);
                BookingTimeActivity.this.saveButtonClicked();
            }
        });

        this.monthArrow = this.findViewById(R.id.booking_time_month_arrow);
        this.monthPicker = (EcoGallery) this.findViewById(R.id.booking_time_monthpicker);
        this.monthPicker.setOnItemSelectedListener(monthPickerItemSelectedListener);
        this.monthPicker.setAdapter(monthPickerAdapter);
        this.monthPicker.setEcoGalleryOnScrollListener(new EcoGallery.EcoGalleryOnScrollListener() {
            public void onScrollStateChanged(int scrollState) {
                // show the arrow only while the month picker is idle
                if (scrollState == 0) {
                    monthArrow.setVisibility(View.VISIBLE);
                } else {
                    monthArrow.setVisibility(View.GONE);
                }
            }
        });

        this.timePicker = (EcoGallery) this.findViewById(R.id.booking_time_timepicker);
        this.timePicker.setOnItemSelectedListener(timePickerItemSelectedListener);
        this.timePicker.setAdapter(timePickerAdapter);

        this.dayPicker = (EcoGallery) this.findViewById(R.id.booking_time_daypicker);
        this.dayPicker.setOnItemSelectedListener(dayPickerItemSelectedListener);
        this.dayPicker.setAdapter(dayPickerAdapter);

        this.progressBar = findViewById(R.id.booking_time_progress);

        Button empBtn = ((Button) this.findViewById(R.id.booking_time_choose_employee_button));

        Button removeButton = (Button) this.findViewById(R.id.booking_time_free_time_button);
        // With a site and a customer but no favourite employee, only the chooser button shows;
        // with a favourite, both buttons show. updateCurrentEmployee below sets the remove
        // button's visibility again in either case.
        if (this.booking.site != null && this.booking.customer != null && this.booking.customer.getFavouriteEmployeeID() == null) {
            removeButton.setVisibility(View.GONE);
            empBtn.setVisibility(View.VISIBLE);
        } else if (this.booking.customer != null && this.booking.customer.getFavouriteEmployeeID() != null) {
            removeButton.setVisibility(View.VISIBLE);
            empBtn.setVisibility(View.VISIBLE);
        }

        // The chooser receives this booking and returns an updated one through onActivityResult.
        empBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analytics.INSTANCE.send(ActionAnalyticType.booking_employeeAndTime_view_changeEmployee, "", null);

                Intent intent = new Intent();
                intent.setClass(BookingTimeActivity.this, BookingEmployeeActivity.class);
                intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
                intent.putExtra("extra_for_favorite", true);
                BookingTimeActivity.this.startActivityForResult(intent, BOOKING_TIME_CHOOSE_EMPLOYEE_REQUEST_CODE);

            }
        });


        this.updateCurrentEmployee(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reset runs on every resume, so returning from another screen fetches the week again and,
        // once the timeout has passed, drops the cache.
        this.reset(false);

        findViewById(R.id.booking_time_free_time_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analytics.INSTANCE.send(ActionAnalyticType.booking_employeeAndTime_view_clearEmployeeSelection, "", null);

                // Clearing the employees and resetting with true stops the header from falling
                // back to the favourite employee.
                BookingTimeActivity.this.booking.setEmployeeIDs(null);
                BookingTimeActivity.this.reset(true);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the chooser that carries a booking replaces this.booking; any
        // other result leaves the current booking in place.
        if ((resultCode == RESULT_OK)) {
            if (requestCode == BOOKING_TIME_CHOOSE_EMPLOYEE_REQUEST_CODE) {
                Booking b = null;

                b = data.getParcelableExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");

                if (b != null) {
                    this.booking = b;
                    BookingTimeActivity.this.reset(false);
                }
            }
        }
    }

    protected static void showConfirmation(final AbstractBookingActivity context) {
        Intent newIntent = new Intent();
        newIntent.setClass(context, BookingConfirmationActivity.class);
        newIntent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", context.booking);
        // Request code 1 is not handled in onActivityResult here.
        context.startActivityForResult(newIntent, 1);
    }


    @Override
    public void loadNextStep() {
        // Delegates to the static version, which other booking activities can call with themselves
        // as context.
        BookingTimeActivity.loadNextStep(this);

    }

    protected static void showProductBooking(final AbstractBookingActivity context) {
        Intent newIntent = new Intent(context, ProductMainActivity.class);
        newIntent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", context.booking);
        newIntent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_FROM_MAIN_MENU", false);
        context.startActivityForResult(newIntent, 1);
    }

    /**
     * Copies selectedDate into the booking date and shows a warning if the result is null. With a
     * date, sites that collect at store, unless the product step is skipped, go to product booking
     * when campaigns or recommendations exist. Otherwise, and on any fetch failure, the
     * confirmation screen opens.
     */
    public static void loadNextStep(final AbstractBookingActivity context) {
        context.booking.setDate(context.booking.selectedDate);
        if (context.booking.getDate() == null) {
            DialogUtil.showWarning(context, "Vennligst velg et ledig tidspunkt f\u00f8rst");
        } else {
            // load confirmation
            if (context.booking.site.isCollectAtStoreEnabled() && !context.booking.skipProductBookingStep) {

                // Campaigns are checked first; recommended products are requested only when there
                // are no campaigns.
                ProductRestClient.getCampaigns(context.booking.getSiteID(), new GetProductCampaignsResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog(context, "Laster...");
                    }

                    @Override
                    public void onSuccess(ArrayList<Campaign> campaigns) {
                        if (context.isFinishing()) {
                            return;
                        }
                        if (campaigns != null && campaigns.size() > 0) {
                            showProductBooking(context);
                        } else {
                            // no campaigns available, check for recommended products
                            ProductRestClient.getRecommendedProducts(context.booking.getSiteID(), context.booking.getCustomerID(), new GetRecommendedProductsResponseHandler() {
                                @Override
                                public void onStart() {
                                    showProgressDialog(context, "Laster...");
                                }

                                @Override
                                public void onSuccess(ArrayList<Product> treatmentRecommendations, Recommendation recommendation, ArrayList<Product> deletedRecommendations) {
                                    // Either treatment recommendations or deleted recommendations
                                    // are enough to open product booking.
                                    if ((treatmentRecommendations != null && treatmentRecommendations.size() > 0)
                                            || (deletedRecommendations != null && deletedRecommendations.size() > 0)) {
                                        showProductBooking(context);
                                    } else {
                                        // no recommended, load next step
                                        showConfirmation(context);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    super.onFailure(error);
                                    // unknown error, load next step
                                    showConfirmation(context);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // unknown error, load next step
                        showConfirmation(context);
                    }
                });
            } else {
                // load confirmation directly
                showConfirmation(context);
            }
        }
    }

    @Override
    public void setValuesInBookingObject() {
        // Makes the same copy as loadNextStep, so the booking carries the picked time even when
        // that method is not used.
        this.booking.setDate(this.booking.selectedDate);
    }

}
