/*
 * Drives a booking time picker: it loads available slots and salon work hours week by week, merges
 * them into a list of day rows, and builds the 15-minute slot list for whichever day is clicked.
 * `addMonday` starts a two-step chain for each new week: the availability request, then the
 * work-time request, then a merge into `days`. `loadedDays` counts weeks that finished or failed.
 * Once it equals the number of requested weeks, `onDayClickLive` fires after a delay so the UI can
 * select a day. `onDayClicked` reads the per-employee availability strings stored on a `DateView`
 * and posts `TimeView` items to `time`.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.annotation.SuppressLint
import android.os.Handler
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView
import no.welralor.fixit.activity.bookingnew.time.adapters.TimeView
import no.welralor.fixit.activity.bookingnew.time.adapters.ViewHolderDay
import no.welralor.fixit.network.LiveResponse
import no.welralor.fixit.network.entity.AvailableTime
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.GetAvailableTimeWeekReq
import no.welralor.fixit.network.entity.GetClosestAvailableTimeReq
import no.welralor.fixit.network.entity.GetClosestAvailableTimeResp
import no.welralor.fixit.network.entity.GetNextAvailableDateReq
import no.welralor.fixit.network.entity.GetNextAvailableDateResp
import no.welralor.fixit.network.entity.GetSalonWorkTimeReq
import no.welralor.fixit.network.usecases.GetAvailableTimeWeekUseCase
import no.welralor.fixit.network.usecases.GetGetClosestAvailableTimeUseCase
import no.welralor.fixit.network.usecases.GetNextAvailableDateUseCase
import no.welralor.fixit.network.usecases.GetSalonWorkTimeUseCase
import no.welralor.fixit.util.executeAndThen
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime

@SuppressLint("CheckResult")
class TimeViewModel(
    val getAvailableTimeWeekUseCase: GetAvailableTimeWeekUseCase,
    val getSalonWorkTimeUseCase: GetSalonWorkTimeUseCase,
    val getNextAvailableDateUseCase: GetNextAvailableDateUseCase,
    val getGetClosestAvailableTimeUseCase: GetGetClosestAvailableTimeUseCase
): ViewModel() {
    /**
     * Disposes all four use cases before the base cleanup, so no response callback reaches this
     * model after the screen is gone.
     */
    override fun onCleared() {
        getAvailableTimeWeekUseCase.dispose()
        getSalonWorkTimeUseCase.dispose()
        getNextAvailableDateUseCase.dispose()
        getGetClosestAvailableTimeUseCase.dispose()
        super.onCleared()
    }

    var booking: Booking? = null
    var selectedEmployee: Employee? = null
    var tempTime: DateTime? = null
    var daySelected: DateView? = null
    var timeViewSelected: TimeView? = null
    var preselectedTime: TimeView? = null
    var selectedPreviouseEmployeeTime: TimeView? = null
    /**
     * Incremented once per week chain, whether it succeeds or fails. It is compared against
     * `mondays.size` to detect that every requested week has been handled.
     */
    var loadedDays = 0
    /**
     * A countdown: the first three `onDayClicked` calls keep `tempTime` so an earlier time can be
     * re-selected, and later calls clear it. `resetSelectorState` restores it to 3.
     */
    var isFirstInit = 3

    /**
     * Call when the selector reopens: it rearms the `isFirstInit` countdown, seeds `tempTime` from
     * the booking's current date and stamps `bookingStarted` with the current time.
     */
    fun resetSelectorState(){
        onDayClickLive.value = false
        isFirstInit = 3
        tempTime = booking?.date
        booking?.bookingStarted = DateTime.now()
    }

    val isLoadingBind = ObservableBoolean(false)
    val isLoadinNextAvailable = ObservableBoolean(false)

    var onDayClickLive = MutableLiveData<Boolean>()

    /**
     * Treatment ids are joined with a trailing comma, e.g. [4, 7] gives "4,7,". The employee id
     * "-1" is sent when no employee is selected.
     */
    fun performGetNextAvailableDate(currentSelectedDate: LocalDate, onGetNextAvailableDate: (LocalDate?)->Unit, onDisable: ()->Unit){
        var treatmentsString = ""
        booking?.treatmentsIds?.forEach { treatmentsString += "$it," }
        isLoadinNextAvailable.set(true)
        executeAndThen(getNextAvailableDateUseCase,
            GetNextAvailableDateReq(if (selectedEmployee != null) selectedEmployee?.employeeID else "-1",treatmentsString,booking?.site?.siteID,GetNextAvailableDateReq.convertDate(
                currentSelectedDate)), { resp: GetNextAvailableDateResp?->
            isLoadinNextAvailable.set(false)
            // Only code 200 passes the returned date, which may itself be null, to the caller. Any
            // other code or a null response calls `onDisable`. A request error clears the flag but
            // calls neither callback.
            if(resp!=null && resp.code==200){
                onGetNextAvailableDate.invoke(resp.date)
            }else{
                onDisable.invoke()
            }

        }, {
            isLoadinNextAvailable.set(false)
            println(it)
        })
    }

    /**
     * Same request shape and callback rules as `performGetNextAvailableDate`, but it sends a full
     * `DateTime` and returns a `DateTime`.
     */
    fun performGetClosestAvailableTimeUseCase(currentSelectedDate: DateTime, onGetNextAvailableDate: (DateTime?)->Unit, onDisable: ()->Unit){
        var treatmentsString = ""
        booking?.treatmentsIds?.forEach { treatmentsString += "$it," }
        isLoadinNextAvailable.set(true)
        executeAndThen(getGetClosestAvailableTimeUseCase,
            GetClosestAvailableTimeReq(if (selectedEmployee != null) selectedEmployee?.employeeID else "-1",treatmentsString,booking?.site?.siteID,GetClosestAvailableTimeReq.convertDate(
                currentSelectedDate)), { resp: GetClosestAvailableTimeResp?->
            isLoadinNextAvailable.set(false)
            if(resp!=null && resp.code==200){
                onGetNextAvailableDate.invoke(resp.date)
            }else{
                onDisable.invoke()
            }

        }, {
            isLoadinNextAvailable.set(false)
            println(it)
        })
    }

    /**
     * First step of a week's chain. Employee ids and treatment ids are each sent as
     * comma-terminated strings.
     */
    private fun performGetAvailableTimeWeekUseCase(monday: LocalDate) {
        var employeesString = ""
        employees.forEach { employeesString += "${it.employeeID}," }
        var treatmentsString = ""
        booking?.treatmentsIds?.forEach { treatmentsString += "$it," }
        val req = GetAvailableTimeWeekReq(
            employeesString,
            treatmentsString,
            GetAvailableTimeWeekReq.convertDate(monday),
            booking?.site?.siteID,
            booking?.appointmentID
        )
        // The spinner is shown only while at most one week has been requested, so loading later
        // weeks does not block the screen.
        if (mondays.size < 2) isLoadingBind.set(true)
        executeAndThen(
            getAvailableTimeWeekUseCase,
            req,
            {

                println(it)
                isLoadingBind.set(false)
                // On success, `loadedDays` is not counted here; it is counted when the chained
                // work-time request completes.
                it?.let { resp ->
                    performGetSalonWorkTime(monday, resp.availableTimes)
                }

            }, {
                // Counting the failed week keeps `loadedDays` able to reach `mondays.size`.
                loadedDays += 1
                isLoadingBind.set(false)
            })

    }

    private fun performGetSalonWorkTime(monday: LocalDate, availableTimes: List<AvailableTime>?) {
        val req = GetSalonWorkTimeReq(
            GetAvailableTimeWeekReq.convertDate(monday),
            booking?.site?.siteID,
            "8"
        )
        if (mondays.size < 2) isLoadingBind.set(true)
        executeAndThen(
            getSalonWorkTimeUseCase,
            req,
            {

                isLoadingBind.set(false)
                it?.let { resp ->
                    val daysList = days.value?.data ?: createDays()
                    daysList.forEach { day ->
                        resp.salonWorkTime.forEach { workTime ->
                            if (day.date == workTime.dateString)
                                // Days are matched to work-time entries by comparing the `date`
                                // field with `dateString`.
                                day.workTime = workTime
                        }
                    }
                    daysList.forEach { day ->
                        availableTimes?.forEach { availableTime ->
                            if (day.date == availableTime.dateString) {
                                day.viewState = DateView.TimeViewStates.LOADED
                                // Each employee's availability string is stored under that
                                // employee's id, or under an empty key when the id is null. A day
                                // becomes LOADED only when at least one entry matches it.
                                day.employeesTime[availableTime.id ?: ""] = availableTime.availableTimeString ?: ""
                            }
                        }
                    }
                    days.value = LiveResponse.success(daysList)
                }
                loadedDays += 1
                // Fires only once the last outstanding week has been counted, e.g. three weeks
                // requested and three completions.
                if (mondays.size == loadedDays)
                    Handler().postDelayed({ onDayClickLive.value = true }, 800)
            }, {
                loadedDays += 1
                isLoadingBind.set(false)
                println(it)
            })
    }

    /**
     * The set blocks duplicates, so each distinct Monday triggers its request chain at most once.
     */
    fun addMonday(monday: LocalDate?) {
        if (monday != null && !mondays.contains(monday)) {
            mondays.add(monday)
            performGetAvailableTimeWeekUseCase(monday)
        }
    }

    /**
     * Builds 300 days from today. Matching on the full date selects at most one day.
     */
    private fun createDays(): MutableList<DateView> {
        val list = mutableListOf<DateView>()
        var date = LocalDate.now()
        val selectedDate = booking?.date?.toLocalDate() ?: date
        val endDate = date.plusDays(300)
        // The first employee flagged `isSelected` becomes every day's default employee, or null if
        // none is flagged.
        val defEmp = employees.filter { it.isSelected }.map { it.employeeID }.firstOrNull()
        while (date < endDate) {
            val dateView = DateView(
                date,
                isSelected = selectedDate == date,
                selectedEmployeeId = defEmp
            )
            list.add(dateView)
            // Also records the matching day as `daySelected`, so selection state exists before any
            // click.
            if (dateView.isSelected) daySelected = dateView
            date = date.plusDays(1)
        }
        return list
    }


    var days = MutableLiveData<LiveResponse<List<DateView>>>()
    var mondays = mutableSetOf<LocalDate>()
    var time = MutableLiveData<LiveResponse<List<TimeView>>>()
    var employees = listOf<Employee>()


    /**
     * Rebuilds the slot list for the clicked day. `timeForSelect` is compared as hour and minute,
     * with seconds and millis zeroed.
     */
    fun onDayClicked(data: DateView, holder: ViewHolderDay?, position: Int, timeForSelect: LocalTime? = null) {
        daySelected = data

        if (isFirstInit > 0)
            isFirstInit -= 1
        else
            tempTime = null

        // Clicking a day discards the booking's chosen date; a time must be picked again.
        booking?.date = null

        // Only the clicked day stays selected; every other day's flag is cleared.
        days.value?.data?.let {days ->
            days.forEach { d ->
                d.isSelected = data.date == d.date
            }
            this.days.postValue(LiveResponse.success(days))
        }

        timeViewSelected = null
        // Flags slots in the previous list that match `timeForSelect` before the new list is
        // built.
        time.value?.data?.let { times ->
            times.forEach {
                if (it.date.withSecondOfMinute(0).withMillisOfSecond(0) == timeForSelect?.withSecondOfMinute(0)?.withMillisOfSecond(0))
                    it.isSelected = true
            }
            time.postValue(LiveResponse.success(times))
        }

        // time slots are 15 minutes long
        var availableTimeFrom = LocalTime().withHourOfDay(0)
            .withMinuteOfHour(0)
            .plusMinutes((data.workTime?.timeSlotFrom ?: 0) * 15)

        // For example, `timeSlotFrom` 36 starts the list at 09:00, because 36 × 15 minutes is 9
        // hours.
        val items = mutableListOf<TimeView>()
        var times = mutableListOf<String>()
        val timesForOther = mutableListOf<String>()
        var createNew = true
        val availableForOtherTimesStringOnly =mutableMapOf<String,Boolean >()
        val availableForOtherPerSlot = mutableListOf<MutableMap<String, Boolean>>()

        if (data.selectedEmployeeId != null) {
            // `split("")` produces one string per character plus empty edge strings, which the
            // filter removes; e.g. "0110" becomes ["0","1","1","0"].
            times = (data.employeesTime[data.selectedEmployeeId!!]?.split("")?.toMutableList()?: mutableListOf())
                .filter { it.isNotEmpty() }
                .toMutableList()
            try {
                // `subList` excludes `timeSlotTo`. If the bounds do not fit the string, the
                // exception is printed and the full list is kept.
                times = times.subList(data.workTime?.timeSlotFrom?:0,data.workTime?.timeSlotTo?:0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // When the selected employee has no "1" in the range, the list is later replaced by
            // all "0" slots.
            createNew = times.indexOfFirst { it.contains("1")}<0

            // This loop includes `timeSlotTo`. For each slot, `timesForOther` records "1" if any
            // employee, the selected one included, holds "1" there.
            if(data.workTime?.timeSlotFrom?:0 <= data.workTime?.timeSlotTo?:0){
                for (i in kotlin.run { data.workTime?.timeSlotFrom?:0 }..(data.workTime?.timeSlotTo?:0)){
                    var onlyOtherTime = "0"
                    data.employeesTime.forEach {
                        if (it.value.split("").toMutableList()
                                .filter { it.isNotEmpty() }
                                .toMutableList()[i].contains("1")){
                            onlyOtherTime ="1"
                            // In the per-employee map, false means that employee's slot holds "1",
                            // and true means it does not.
                            availableForOtherTimesStringOnly[it.key] = false
                        }else{
                            availableForOtherTimesStringOnly[it.key] = true
                        }
                    }
                    timesForOther.add(onlyOtherTime)
                    // A copy is stored because the same map is overwritten on the next slot.
                    availableForOtherPerSlot.add(availableForOtherTimesStringOnly.toMutableMap())
                }
            }
        } else {
            if(data.workTime?.timeSlotFrom?:0 <= data.workTime?.timeSlotTo?:0){
                for (i in kotlin.run { data.workTime?.timeSlotFrom?:0 }..(data.workTime?.timeSlotTo?:0)){
                    // With no employee chosen, a slot is "1" when any employee is available in it.
                    var emidied = "0"
                    data.employeesTime.forEach {
                        if (it.value.split("").toMutableList()
                                .filter { it.isNotEmpty() }
                                .toMutableList()[i].contains("1")){
                            createNew =false
                            emidied = "1"
                        }
                    }
                    times.add(emidied)
                }


            }
        }
        // Fills one "0" per slot from `timeSlotFrom` to `timeSlotTo` inclusive, e.g. slots 36 to
        // 40 give five unavailable slots.
        if (createNew) {
            times = mutableListOf()
            if(data.workTime?.timeSlotFrom?:0 <= data.workTime?.timeSlotTo?:0){
                for (i in kotlin.run { data.workTime?.timeSlotFrom?:0 }..(data.workTime?.timeSlotTo?:0))
                    times.add("0")
            }
        }
        times.forEachIndexed { i, s ->
            items.add(
                TimeView(
                    date = availableTimeFrom,
                    index = i,
                    isSelected = availableTimeFrom.withSecondOfMinute(0).withMillisOfSecond(0) == timeForSelect?.withSecondOfMinute(0)?.withMillisOfSecond(0),
                    selectedEmployeeId = data.selectedEmployeeId,
                    viewState = if (data.selectedEmployeeId != null) {
                        // A "0" slot is AVAILABLE_FOR_OTHER when some employee holds "1" at that
                        // index, and NOT_AVAILABLE otherwise.
                        if (s.contains("0")) {
                            if (timesForOther[i].contains("0")) {
                                DateView.TimeViewStates.NOT_AVAILABLE
                            } else {
                                DateView.TimeViewStates.AVAILABLE_FOR_OTHER
                            }
                        } else {
                            DateView.TimeViewStates.AVAILABLE
                        }
                    } else if (s.contains("0")) DateView.TimeViewStates.NOT_AVAILABLE else DateView.TimeViewStates.AVAILABLE,
                    otherEmplAvailability = availableForOtherPerSlot.getOrNull(i) ?: availableForOtherTimesStringOnly
                ).also {
                    val hour = availableTimeFrom.hourOfDay
                    // A match on `tempTime`'s hour and minute wins. The previous employee's
                    // selected time is checked only when `tempTime` does not match, and either
                    // match sets `timeViewSelected`.
                    if (tempTime?.toLocalTime()?.hourOfDay == hour
                        && tempTime?.toLocalTime()?.minuteOfHour == availableTimeFrom.minuteOfHour) {
                        it.isSelected = true
                        timeViewSelected = it
                    } else if (selectedPreviouseEmployeeTime != null &&
                        selectedPreviouseEmployeeTime?.date?.hourOfDay == hour
                        && selectedPreviouseEmployeeTime?.date?.minuteOfHour == availableTimeFrom.minuteOfHour
                    ) {
                        it.isSelected = true
                        timeViewSelected = it
                    }
                    // Advances the clock so item i starts i × 15 minutes after the first slot.
                    availableTimeFrom = availableTimeFrom.plusMinutes(15)
                }
            )
        }
        // `postValue` delivers the list asynchronously, so observers see it after this method
        // returns.
        time.postValue(LiveResponse.success(items))
    }
}
