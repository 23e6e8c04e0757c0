/*
 * Models a booking read from JSON, which can hold treatments, products and donations, and passes
 * it between Android components as a Parcel. Jackson fills fields through the annotated setters.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, after
 * the ImageOwner superclass data. Item is the line type: getGroupedItems turns the items into a
 * display list and, as a side effect, sets the public other field. addToCalendar stores the new
 * event id in app settings under "CalendarEvent_" plus the appointment id, so updateToCalendar and
 * removeFromCalendar can only act after it has run.
 */
package no.welralor.fixit.model.vo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.CalendarAccessor;
import no.welralor.fixit.network.entity.DonationCampaign;
import no.welralor.fixit.util.DateUtil;

/**
 * Getters are not auto-detected, so derived getters such as getBonusBalance or getStatusText do
 * not become JSON properties. Unknown JSON keys are skipped instead of failing the parse.
 */
@JsonAutoDetect(getterVisibility= JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Appointment extends ImageOwner implements Parcelable {

	public static final String EXTRA_APPOINTMENT = "no.welralor.fixit.model.vo.Appointment.EXTRA_APPOINTMENT";
	
	/**
	 * Order status: Normal (?)
	 */
	public static final int STATUS_NORMAL = 0;

	/**
	 * Treatment status: Appointment has been booked
	 */
	public static final int STATUS_TREATMENT_BOOKED = 1;
	
	/**
	 * Treatment status: Customer has been picked up
	 */
	public static final int STATUS_TREATMENT_PICKED = 2;

	/**
	 * Treatment status: Treatment is done
	 */
	public static final int STATUS_TREATMENT_DONE = 3;
	
	/**
	 * Treatment status: Customer not met at appointment
	 */
	public static final int STATUS_TREATMENT_NOT_MET = 4;
	
	/**
	 * Treatment status: Treatment cancelled by customer
	 */
	public static final int STATUS_TREATMENT_CANCELLED = 5;
	
	/**
	 * Product status: Order has been booked
	 */
	public static final int STATUS_PRODUCT_BOOKED = 11;

	/**
	 * Product status: Order is ready for pick up
	 */
	public static final int STATUS_PRODUCT_READY = 12;

	/**
	 * Product status: Order has been picked up/sold
	 */
	public static final int STATUS_PRODUCT_SOLD = 13;

	/**
	 * Product status: Customer has not picked up his order
	 */
	public static final int STATUS_PRODUCT_NOT_PICKED_UP = 14;

	/**
	 * Product status: Order cancelled by customer
	 */
	public static final int STATUS_PRODUCT_CANCELLED = 15;
	
	/**
	 * Required by Parcelable; each call delegates to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
		@Override
		public Appointment createFromParcel(Parcel source) {
			return new Appointment(source);
		}
		@Override
		public Appointment[] newArray(int size) {
			return new Appointment[size];
		}
	};
	
	/**
	 * Presents the appointment as an image owner with the same id but type code 9, so these images
	 * are kept apart from those under type 1.
	 */
	public static class BeforeAfterImageOwner extends ImageOwner {
		
		Appointment appointment;

		public BeforeAfterImageOwner(Appointment appointment) {
			this.appointment = appointment;
		}
		
		@Override
		public String getImageOwnerID() {
			return appointment.getAppointmentID();
		}

		@Override
		public int getImageOwnerType() {
			return 9;
		}
		
	}
	
	/**
	 * Image owner with type code 8. For a history appointment its id switches to the TimebokBesok
	 * id when that id is non-empty. Example: history true with TimebokBesokID "" or null falls
	 * back to the appointment id.
	 */
	public static class TimebokBesokImageOwner extends ImageOwner {
		
		Appointment appointment;

		public TimebokBesokImageOwner(Appointment appointment) {
			this.appointment = appointment;
			// The before-image URL is copied once here, so later changes on the appointment are
			// not seen by this owner.
			setImageUrl(appointment.imageUrlBefore);
		}
		
		@Override
		public String getImageOwnerID() {
			if (appointment.getHistory() 
					&& appointment.getTimebokBesokID() != null && !appointment.getTimebokBesokID().equals("")) {
				return appointment.getTimebokBesokID();
			}
			return appointment.getAppointmentID();
		}

		@Override
		public int getImageOwnerType() {
			return 8;
		}
		
	}
	
	private String appointmentID;
	private String siteID;
	private String employeeID;
	private String employeeFirstName;
	/**
	 * May be null, because the Parcel marker -1 restores null. canPhotoAfterImage, the calendar
	 * methods, canCancel and isFutureTreatmentAppointment dereference it.
	 */
	private Date date;
	private BigDecimal price;
	/**
	 * Splits past (true) from upcoming (false) behaviour across the class: before photos, after
	 * photos, status text, the time footer and completion checks all branch on it.
	 */
	private boolean history;
	private boolean lockedOnEmployee = false;
	private int bonusEarned;
	private int bonusUsed;
	private String timebokBesokID;
	private String referenceID;
	private int pointsLeft;
	/**
	 * Holds one of the STATUS_ constants: 0 for normal, 1–5 for treatment states, 11–15 for
	 * product states.
	 */
	private int status;
	private ArrayList<Item> items;
	private Date pickUpDeadline;
	private String comment;
	/**
	 * Travels through the Parcel as a Serializable inside a Bundle, not field by field.
	 */
	private HashMap<String, Integer> campaigns;
	private boolean pickupMoved;
	private boolean canRate;
	private int rating;
	private String imageUrlBefore;
	private String imageUrlAfter;
	
	/**
	 * Null until getGroupedItems runs; each call replaces it with that call's non-treatment items.
	 */
	public ArrayList<Item> other = null;
	
	/**
	 * Marked transient, yet still written at the end of writeToParcel. The calendar methods and
	 * canCancel dereference site, so it must be set before they are called.
	 */
	public transient Site site;
	public transient Rating appointmentRating;
	
	/**
	 * Starts with empty collections, so getItems and getCampaigns are non-null until a setter
	 * replaces them.
	 */
	public Appointment() {
		items = new ArrayList<>();
		campaigns = new HashMap<>();
	}
	
	@SuppressWarnings("unchecked")
	private Appointment(Parcel parcel) {
		// The superclass reads its own data first; every read below must stay in the same order as
		// writeToParcel or all later fields shift.
		super(parcel);
		items = new ArrayList<Appointment.Item>();
		campaigns = new HashMap<>();
		appointmentID = parcel.readString();
		siteID = parcel.readString();
		employeeID = parcel.readString();
		employeeFirstName = parcel.readString();
		// A local named date shadows the field here. -1 is the marker written for a null date.
		long date = parcel.readLong();
		this.date = date == -1 ? null : new Date(date);
		parcel.readTypedList(items, Item.CREATOR);
		String price = parcel.readString();
		// The price travels as a string, which keeps the BigDecimal's exact digits and scale, such
		// as "99.50".
		this.price = price == null ? null : new BigDecimal(price);
		this.history = parcel.readInt() == 1;
		this.lockedOnEmployee = parcel.readInt() == 1;
		this.bonusEarned = parcel.readInt();
		this.bonusUsed = parcel.readInt();
		this.timebokBesokID = parcel.readString();
		this.referenceID = parcel.readString();
		this.pointsLeft = parcel.readInt();
		this.status = parcel.readInt();
		// The same local is reused for the pick-up deadline, with the same -1 null marker.
		date = parcel.readLong();
		this.pickUpDeadline = date == -1 ? null : new Date(date);
		this.comment = parcel.readString();
		Bundle bundle = parcel.readBundle();
		// Replaces the empty map created above with the map taken out of the Bundle.
		this.campaigns = (HashMap<String, Integer>)bundle.getSerializable("campaigns");
		this.pickupMoved = parcel.readInt() == 1;
		this.canRate = parcel.readInt() == 1;
		this.rating = parcel.readInt();
		this.imageUrlBefore = parcel.readString();
		this.imageUrlAfter = parcel.readString();
		// These two are written last, so they are read last, and either may come back null.
		this.appointmentRating = parcel.readParcelable(Rating.class.getClassLoader());
		this.site = parcel.readParcelable(Site.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the contract for the Parcel constructor. A field added here must be read
	 * at the same position there.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(appointmentID);
		out.writeString(siteID);
		out.writeString(employeeID);
		out.writeString(employeeFirstName);
		out.writeLong(date == null ? -1 : date.getTime());
		out.writeTypedList(items);
		out.writeString(price == null ? null : price.toString());
		out.writeInt(history ? 1 : 0);
		out.writeInt(lockedOnEmployee ? 1 : 0);
		out.writeInt(bonusEarned);
		out.writeInt(bonusUsed);
		out.writeString(timebokBesokID);
		out.writeString(referenceID);
		out.writeInt(pointsLeft);
		out.writeInt(status);
		out.writeLong(pickUpDeadline != null ? pickUpDeadline.getTime() : -1);
		out.writeString(comment);
		Bundle bundle = new Bundle();
		bundle.putSerializable("campaigns", campaigns);
		out.writeBundle(bundle);
		out.writeInt(pickupMoved ? 1 : 0);
		out.writeInt(canRate ? 1 : 0);
		out.writeInt(rating);
		out.writeString(imageUrlBefore);
		out.writeString(imageUrlAfter);
		out.writeParcelable(appointmentRating, flags);
		out.writeParcelable(site, flags);
	}
	
	/**
	 * Earned minus used, and it can be negative. Example: 120 earned and 50 used give 70.
	 */
	public int getBonusBalance() {
		return bonusEarned - bonusUsed; 
	}

	@Override
	@JsonIgnore
	public String getImageOwnerID() {
		return getAppointmentID();
	}

	@Override
	@JsonIgnore
	public int getImageOwnerType() {
		// Type code 1 identifies the appointment itself, as opposed to 8 and 9 for the nested
		// owners.
		return 1;
	}
	
	public TimebokBesokImageOwner getTimebokBesokImageOwner() {
		return new TimebokBesokImageOwner(this);
	}
	
	public BeforeAfterImageOwner getBeforeAfterImageOwner() {
		return new BeforeAfterImageOwner(this);
	}
	

	/**
	 * An item counts as a treatment when its minutes are above zero. A null item list gives false.
	 */
	public boolean hasTreatments() {
		boolean result = false;
		if (getItems() != null) {
			for (Item item : getItems()) {
				if (item.isTreatment()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds the display list. Example: a 30-minute cut and a product, not in history, give the
	 * header "Behandlinger", the cut, the footer "Estimert behandlingstid" with 30 minutes, the
	 * header "Annet", then the product. With only products there are no headers and the items stay
	 * TYPE_ITEM. The item objects themselves are changed, not copies.
	 */
	public ArrayList<Item> getGroupedItems(boolean makeHeadersUpperCase) {
		ArrayList<Item> result = new ArrayList<Item>();
		ArrayList<Item> treatmentItems = new ArrayList<Item>();
		other = new ArrayList<Item>();
		int minutes = 0;
		for (Item item : getItems()) {
			// Resets each item's type first, so grouping left by an earlier call does not carry
			// over.
			item.type = Item.TYPE_ITEM;
			if (item.isTreatment()) {
				minutes += item.getMinutes();
				treatmentItems.add(item);
			} else {
				other.add(item);
			}
		}
		
		if (treatmentItems.size() > 0) {
			Item header = new Item();
			header.setName(makeHeadersUpperCase ? "BEHANDLINGER" : "Behandlinger");
			header.type = Item.TYPE_HEADER;
			result.add(header);
			for (Item item : treatmentItems) {
				item.type = Item.TYPE_ITEM_GROUPED;
			}
			result.addAll(treatmentItems);
			
			// The estimated-time footer is added only for appointments not in history.
			if (!getHistory() && minutes > 0) {
				Item sum = new Item();
				sum.setName("Estimert behandlingstid");
				sum.setMinutes(minutes);
				sum.type = Item.TYPE_FOOTER_GROUPED;
				result.add(sum);
			}
		}
		
		if (other.size() > 0) {
			// The "Annet" header and grouped styling are used only when a treatment section comes
			// before them. Otherwise the other items are appended flat.
			if (treatmentItems.size() > 0) {
				Item header = new Item();
				header.setName(makeHeadersUpperCase ? "ANNET" : "Annet");
				header.type = Item.TYPE_HEADER;
				result.add(header);
				for (Item item : other) {
					item.type = Item.TYPE_ITEM_GROUPED;
				}
			}
			result.addAll(other);
		}
		
		return result;
	}
	
	public boolean canMovePickup() {
		return false;
	}
	
	public boolean canPhotoBeforeImage() {
		return !getHistory();
	}
	
	/**
	 * Allowed only for history appointments, up to 48 whole hours after the appointment time.
	 * Integer division truncates, so 48 h 59 min gives 48 and returns true, while 49 h returns
	 * false. A date in the future gives negative hours and also returns true.
	 */
	public boolean canPhotoAfterImage() {
		if (!getHistory()) {
			return false;
		}
		
		Date now = new Date();
		long msecs = now.getTime() - getDate().getTime();
		int hours = (int)(msecs/1000/3600);
		
		return hours < 49;
	}
	
	public String getSharingSiteURL() {
		if (site != null) {
			return site.getSharingURL();
		} else {
			return null;
		}
	}
	
	/**
	 * Builds an ACTION_EDIT intent typed with the calendar event MIME type, carrying the same
	 * extras as the ICS variant plus an explicit all-day false flag.
	 */
	protected Intent getCalendarIntentPreICS(Calendar start, Calendar end, String title, String description, String location) {
		Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
		calendarIntent.setType("vnd.android.cursor.item/event");
		calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis());
		calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
		calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		calendarIntent.putExtra(CalendarContract.Events.TITLE, title);
		calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		return calendarIntent;
	}
	
	/**
	 * Builds an ACTION_INSERT intent on the calendar Events content URI, so the calendar app opens
	 * a prefilled new event.
	 */
	protected Intent getCalendarIntentICS(Calendar start, Calendar end, String title, String description, String location) {
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		return intent;
	}
	
	/**
	 * Sums the minutes of every item. Non-treatment items have minutes of zero or less by the
	 * isTreatment rule.
	 */
	public int getTotalTime() {
		int minutes = 0;
		for (Item item : getItems()) {
			minutes += item.getMinutes();
		}
		return minutes;
	}
	
	/**
	 * The event runs from the appointment time for the total item minutes. Example: 10:00 with 30
	 * + 15 minutes ends at 10:45. Needs date and site to be non-null.
	 */
	public Intent getCalendarIntent() {
		Calendar start = DateUtil.getCalendar();
		start.setTime(getDate());
		Calendar end = DateUtil.getCalendar();
		end.setTime(getDate());
		end.add(Calendar.MINUTE, getTotalTime());
		return getCalendarIntentICS(start, end, getCalendarTitle(), getCalendarDescription(), getCalendarLocation());
	}
	
	private String getCalendarTitle() {
		return "Time hos " + this.site.getName();
	}
	/**
	 * The employee is named only when the appointment is locked on that employee; otherwise the
	 * description is empty.
	 */
	private String getCalendarDescription() {
		return lockedOnEmployee ? "Ansatt: " + employeeFirstName : "";
	}
	
	private String getCalendarLocation() {
		return site.getName();
	}
	
	/**
	 * Returns false when no accessor is available, when no event id was stored by addToCalendar
	 * (the default -1), or when no row was updated. The duration is passed in seconds, so 45
	 * minutes becomes 2700.
	 */
	public boolean updateToCalendar(Context context) {
		boolean result = false;
		
		CalendarAccessor calendar = CalendarAccessor.Get.instance(context.getContentResolver());
		if (calendar != null) {
			long calendarEventID = FixITCoreApplication.getSettings().getLong(
	        		"CalendarEvent_" + getAppointmentID(), -1);
			if (calendarEventID != -1) {
				int updated = calendar.updateEntry(calendarEventID, 
						getDate(),
						getTotalTime() * 60, // in seconds
						getCalendarTitle(),
						getCalendarDescription(),
						getCalendarLocation()
				);
				result = updated > 0;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true and remembers the event id only when addEntry returns something other than -1,
	 * its failure value here.
	 */
	public boolean addToCalendar(Context context, long calendarId) {
		boolean result = false;
		CalendarAccessor calendar = CalendarAccessor.Get.instance(context.getContentResolver());
		if (calendar != null) {
			long calendarEventID = calendar.addEntry(calendarId,
					getDate(),
					getTotalTime() * 60, // in seconds
					getCalendarTitle(),
					getCalendarDescription(),
					getCalendarLocation()
			);
			result = calendarEventID != -1;
			if (result) {
				// Remember the event id so the entry can be updated or removed later
				FixITCoreApplication.getSettings().edit().putLong(
						"CalendarEvent_" + getAppointmentID(), 
						calendarEventID).commit();
			}
		}
		
		return result;
	}
	
	/**
	 * Clears the stored event id only when at least one row was deleted. If the event is already
	 * gone from the calendar, the key stays and false is returned.
	 */
	public boolean removeFromCalendar(Context context) {
		boolean result = false;
		
		CalendarAccessor calendar = CalendarAccessor.Get.instance(context.getContentResolver());
		if (calendar != null) {
			String prefKey = "CalendarEvent_" + getAppointmentID();
			long calendarEventID = FixITCoreApplication.getSettings().getLong(
					prefKey, -1);
			if (calendarEventID != -1) {
				int deleted = calendar.deleteEntry(calendarEventID);
				result = deleted > 0;
				if (result) {
					FixITCoreApplication.getSettings().edit().remove(prefKey).commit();
				}
				
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a fresh Booking from this appointment's site, employee, date, items and comment, with
	 * bookingStarted set to now. Items that are neither treatment, product nor donation are
	 * dropped.
	 */
	public Booking getBooking() {
		Booking booking = new Booking();
		booking.setAppointmentID(getAppointmentID());
		booking.setCustomerID(FixITCoreApplication.getCustomerID());
		booking.setSiteID(getSiteID());
		booking.site = site;
		// The booking is locked on the employee whenever an employee id is present, whatever this
		// appointment's lockedOnEmployee says.
		if (!TextUtils.isEmpty(getEmployeeID())) {
			ArrayList<String> employeeIDs = new ArrayList<>();
			employeeIDs.add(getEmployeeID());
			booking.setEmployeeIDs(employeeIDs);
			booking.setLockedOnEmployee(true);
		}
		
		booking.bookingStarted = new Date();
		booking.selectedDate = getDate();
		booking.setDate(getDate());
		ArrayList<String> treatmentIds = new ArrayList<>();
		for (Appointment.Item item : getItems()) {
			if (item.isTreatment()) {
				// Treatments without an id are skipped, so they do not appear among the booking's
				// treatment ids.
				if (!TextUtils.isEmpty(item.getID())) {
					treatmentIds.add(item.getID());
				}
			} else if (item.isProduct()) {
				ShopItem shopItem;
				int campaignId = -1;
				// A numeric id marks a campaign. Example: "42" becomes campaign 42, while "A12"
				// throws NumberFormatException and becomes a product. An id of "-1" also parses to
				// the sentinel and is treated as a product.
				try {
					campaignId = Integer.parseInt(item.id);
				} catch (NumberFormatException e) {
					campaignId = -1;
				}
				if (campaignId != -1) { // Numeric ids are campaigns
					Campaign campaign = new Campaign();
					campaign.setCampaignId(campaignId);
					
					// The appointment has no campaign price, so use the item price as normal sale price
					campaign.setNormalSalePrice(item.price);
					
					campaign.setCampaignName(item.name);
					shopItem = campaign;
				} else {
					Product product = new Product();
					product.setProductID(item.id);
					// The product price is the line total, amount times the unit price. For
					// example, 2 × 99.5 gives 199.0.
					product.setPrice(item.price.multiply(BigDecimal.valueOf(item.amount)));
					product.setName(item.name);
					shopItem = product;
				}
				booking.setShopItemAmount(shopItem, item.amount);
			} else if (item.isDonation) {
				String id = item.id.trim();
				DonationCampaign campaign = new DonationCampaign(null, id, item.name, null, null);
				DonationCampaignItem donationItem = new DonationCampaignItem(campaign, item.price.intValue());
				
				booking.donationCampaignItems.put(id, donationItem);
			}
		}
		// Always set, even as an empty list when there are no treatment ids.
		booking.setTreatmentIDs(treatmentIds);
		booking.setComment(getComment());
		return booking;
	}
	
	/**
	 * Maps the status to a Norwegian label. Status 0 gets a label only in history: "Fullført" with
	 * treatments, "Hentet" without. STATUS_TREATMENT_PICKED and unknown codes return null, so
	 * callers must handle null.
	 */
	public String getStatusText() {
		
		switch (getStatus()) {
		case Appointment.STATUS_NORMAL:
			if (getHistory()) {
				if (hasTreatments()) {
					return "Fullført";
				} else {
					return "Hentet";
				}
			}
			return null;
		case Appointment.STATUS_PRODUCT_BOOKED:
			return "Ordre klargjøres";
		case Appointment.STATUS_PRODUCT_READY:
			return "Klar for henting";
		case Appointment.STATUS_PRODUCT_NOT_PICKED_UP:
			return "Vare uavhentet";
		case Appointment.STATUS_PRODUCT_SOLD:
			return "Hentet";
		case Appointment.STATUS_TREATMENT_BOOKED:
			return "Time bestilt";
		case Appointment.STATUS_TREATMENT_DONE:
			return "Fullført";
		case Appointment.STATUS_TREATMENT_NOT_MET:
			return "Kansellert - ikke møtt";
		case Appointment.STATUS_TREATMENT_CANCELLED:
		case Appointment.STATUS_PRODUCT_CANCELLED:
			return "Avbestilt";
		default:
			return null;
		}
	}
	
	/**
	 * Booked treatments share the "ready" background. Normal, picked, done, sold and unknown codes
	 * all fall back to bonus_background.
	 */
	public int getStatusBackgroundResource() {
		switch (getStatus()) {
		case STATUS_PRODUCT_BOOKED:
			return R.drawable.status_background_booked;
		case STATUS_PRODUCT_READY:
			return R.drawable.status_background_ready;
		case STATUS_PRODUCT_NOT_PICKED_UP:
			return R.drawable.status_background_not_picked_up;
		case STATUS_TREATMENT_BOOKED:
			return R.drawable.status_background_ready;
		case STATUS_PRODUCT_CANCELLED:
		case STATUS_TREATMENT_NOT_MET:
		case STATUS_TREATMENT_CANCELLED:
			return R.drawable.status_background_cancelled;
		default:
			return R.drawable.bonus_background;
		}
	}

	/**
	 * True when the status equals any of the given codes. An empty argument list gives false.
	 */
	public boolean hasStatus(int... statuses) {
		boolean result = false;
		for (int status : statuses) {
			if (getStatus() == status) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Checks if appointment may be cancelled now.
	 */
	public boolean canCancel() {
		// Appointments without treatments can always be cancelled. Otherwise the deadline is the
		// appointment time minus the site's configured hours. Example: 14:00 with 24 hours gives
		// 14:00 the day before, and cancelling is allowed only while now is before that instant.
		if (!hasTreatments()) {
			return true;
		} else {
			int hoursRequiredWithoutCancellationFee = site.getCancellationConfig();
			Calendar lastInstantOfFullPayment = DateUtil.getCalendar();
			lastInstantOfFullPayment.setTime(date);
			lastInstantOfFullPayment.add(Calendar.HOUR_OF_DAY, -hoursRequiredWithoutCancellationFee);
			return lastInstantOfFullPayment.after(DateUtil.getCalendar());
		}
	}
	
	public boolean isCancelled() {
		return status == STATUS_TREATMENT_CANCELLED || 
				status == STATUS_PRODUCT_CANCELLED;
	}
	
	/**
	 * Only history appointments qualify, and only with status normal, treatment done or product
	 * sold.
	 */
	public boolean isSuccessfullyCompleted() {
		boolean result = false;
		if (history) {
			switch (status) {
			case STATUS_NORMAL:
			case STATUS_TREATMENT_DONE:
			case STATUS_PRODUCT_SOLD:
				result = true;
			}
		}
		return result;
	}

	/**
	 * Both dates are cut to midnight before comparing, so an appointment earlier today still
	 * counts as future. It must also be upcoming, at the given non-null site, contain treatments,
	 * and have status treatment booked.
	 */
	public boolean isFutureTreatmentAppointment(String siteID) {
		Calendar startOfToday = DateUtil.getCalendar();
		startOfToday.setTime(new Date());
		startOfToday.set(Calendar.HOUR_OF_DAY,  0);
		startOfToday.set(Calendar.MINUTE,  0);
		startOfToday.set(Calendar.SECOND,  0);
		startOfToday.set(Calendar.MILLISECOND,  0);
		
		Calendar cApptDate = DateUtil.getCalendar();
		cApptDate.setTime(getDate());
		cApptDate.set(Calendar.HOUR_OF_DAY,  0);
		cApptDate.set(Calendar.MINUTE,  0);
		cApptDate.set(Calendar.SECOND,  0);
		cApptDate.set(Calendar.MILLISECOND,  0);
		
		return cApptDate.compareTo(startOfToday) >= 0 
			&& !getHistory()
			&& getSiteID() != null
			&& getSiteID().equals(siteID)
			&& hasTreatments()
			&& getStatus() == STATUS_TREATMENT_BOOKED;
	}
	
	public String getAppointmentID() {
		return appointmentID;
	}
	@JsonProperty("AppointmentID")
	public void setAppointmentID(String appointmentID) {
		this.appointmentID = appointmentID;
	}

	public String getSiteID() {
		return siteID;
	}
	/**
	 * The JSON key "Site" carries the site id string, not a Site object; the transient site field
	 * is set separately.
	 */
	@JsonProperty("Site")
	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}
	
	public String getEmployeeID() {
		return employeeID;
	}
	@JsonProperty("EmployeeID")
	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public String getEmployeeFirstName() {
		return employeeFirstName;
	}
	@JsonProperty("EmployeeFirstName")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setEmployeeFirstName(String employeeFirstName) {
		this.employeeFirstName = employeeFirstName;
	}

	public Date getDate() {
		return date;
	}
	@JsonProperty("Date")
	@JsonDeserialize(using = CustomSerializers.NorwegianDateTimeDeserializer.class)
	public void setDate(Date date) {
		this.date = date;
	}
	
	public ArrayList<Item> getItems() {
		return items;
	}
	@JsonProperty("Items")
	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public BigDecimal getPrice() {
		return price;
	}
	@JsonProperty("Price")
	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * Named get rather than is, and read by most of the branching methods above.
	 */
	public boolean getHistory() {
		return history;
	}
	@JsonProperty("History")
	public void setHistory(boolean history) {
		this.history = history;
	}
	
	public boolean isLockedOnEmployee() {
		return lockedOnEmployee;
	}
	@JsonProperty("LockedOnEmployee")
	public void setLockedOnEmployee(boolean lockedOnEmployee) {
		this.lockedOnEmployee = lockedOnEmployee;
	}

	public int getBonusEarned() {
		return bonusEarned;
	}
	@JsonProperty("BonusEarned")
	public void setBonusEarned(int bonusEarned) {
		this.bonusEarned = bonusEarned;
	}
	
	public int getBonusUsed() {
		return bonusUsed;
	}
	@JsonProperty("BonusUsed")
	public void setBonusUsed(int bonusUsed) {
		this.bonusUsed = bonusUsed;
	}

	public String getTimebokBesokID() {
		return timebokBesokID;
	}
	@JsonProperty("TimebokBesokID")
	public void setTimebokBesokID(String timebokBesokID) {
		this.timebokBesokID = timebokBesokID;
	}

	public int getPointsLeft() {
		return pointsLeft;
	}
	@JsonProperty("PointsLeft")
	public void setPointsLeft(int pointsLeft) {
		this.pointsLeft = pointsLeft;
	}

	public String getReferenceID() {
		return referenceID;
	}
	@JsonProperty("ReferenceId")
	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}

	public int getStatus() {
		return status;
	}
	@JsonProperty("Status")
	public void setStatus(int status) {
		this.status = status;
	}

	public Date getPickUpDeadline() {
		return pickUpDeadline;
	}
	@JsonProperty("PickUpDeadline")
	@JsonDeserialize(using = CustomSerializers.NorwegianDateDeserializer.class)
	public void setPickUpDeadline(Date pickUpDeadline) {
		this.pickUpDeadline = pickUpDeadline;
	}
	
	public HashMap<String, Integer> getCampaigns() {
		return campaigns;
	}
	@JsonProperty("Campaigns")
	public void setCampaigns(HashMap<String, Integer> campaigns) {
		this.campaigns = campaigns;
	}
	
	public String getComment() {
		return comment;
	}
	@JsonProperty("Comment")
	public void setComment(String comment) {
		this.comment = comment;
	}

	
	public boolean isPickupMoved() {
		return pickupMoved;
	}
	@JsonProperty("PickupMoved")
	public void setPickupMoved(boolean pickupMoved) {
		this.pickupMoved = pickupMoved;
	}

	
	public boolean isCanRate() {
		return canRate;
	}
	@JsonProperty("CanRate")
	public void setCanRate(boolean canRate) {
		this.canRate = canRate;
	}

	
	public int getRating() {
		return rating;
	}
	@JsonProperty("Rating")
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	/**
	 * A customer's rating of an appointment, moved through a Parcel in a fixed field order. The
	 * date stays a raw string, unlike the appointment date.
	 */
	@JsonAutoDetect(getterVisibility= JsonAutoDetect.Visibility.NONE)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Rating implements Parcelable {
		
		private int rating;
		private String date;
		private String comment;
		private String answer;
		private boolean isPublic;
		private boolean isHidden;
		
		public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
			@Override
			public Rating createFromParcel(Parcel source) {
				return new Rating(source);
			}
			@Override
			public Rating[] newArray(int size) {
				return new Rating[size];
			}
		};
		
		public Rating() {}
		
		/**
		 * The read order here must match writeToParcel below. Booleans are stored as ints, and any
		 * non-zero value reads as true.
		 */
		private Rating(Parcel parcel) {
			this();
			this.rating = parcel.readInt();
			this.date = parcel.readString();
			this.comment = parcel.readString();
			this.answer = parcel.readString();
			this.isPublic = parcel.readInt() != 0;
			this.isHidden = parcel.readInt() != 0;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(rating);
			out.writeString(date);
			out.writeString(comment);
			out.writeString(answer);
			out.writeInt(isPublic ? 1 : 0);
			out.writeInt(isHidden ? 1 : 0);
		}
		
		public int getRating() {
			return rating;
		}
		@JsonProperty("Rating")
		public void setRating(int rating) {
			this.rating = rating;
		}
		
		public String getDate() {
			return date;
		}
		@JsonProperty("Date")
		public void setDate(String date) {
			this.date = date;
		}
		
		public String getComment() {
			return comment;
		}
		@JsonProperty("Comment")
		public void setComment(String comment) {
			this.comment = comment;
		}
		
		public String getAnswer() {
			return answer;
		}
		@JsonProperty("Answer")
		public void setAnswer(String answer) {
			this.answer = answer;
		}
		
		public boolean isPublic() {
			return isPublic;
		}
		@JsonProperty("IsPublic")
		public void setPublic(boolean isPublic) {
			this.isPublic = isPublic;
		}
		
		public boolean isHidden() {
			return isHidden;
		}
		@JsonProperty("IsHidden")
		public void setHidden(boolean isHidden) {
			this.isHidden = isHidden;
		}
	}
	
	/**
	 * One appointment line. Its kind is decided by its data: minutes above zero make a treatment,
	 * the donation flag a donation, and a non-empty id with neither makes a product. The transient
	 * fields hold display state for the grouped list.
	 */
	@JsonAutoDetect(getterVisibility= JsonAutoDetect.Visibility.NONE)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Item implements Parcelable {
		
		private String id;
		private String name;
		private int minutes;
		private int amount;
		private BigDecimal price;
		private int bonusEarned;
		private int bonusUsed;
		public boolean isDonation;
		
		/**
		 * Display flag; it is not written to the Parcel.
		 */
		public transient boolean isBonus;
		
		public static final int TYPE_ITEM = 0;
		public static final int TYPE_HEADER = 1;
		public static final int TYPE_FOOTER = 2;
		public static final int TYPE_ITEM_GROUPED = 3;
		public static final int TYPE_FOOTER_GROUPED = 4;
		
		public transient boolean isSum;
		/**
		 * Set by getGroupedItems. Unlike the other transient display fields, it is written to the
		 * Parcel, so grouping survives a round trip.
		 */
		public transient int type = TYPE_ITEM;
		public transient String value;
		public transient Object object;
				
		
		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
			@Override
			public Item createFromParcel(Parcel source) {
				return new Item(source);
			}
			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};
		
		public Item() {}
		
		private Item(Parcel parcel) {
			this.id = parcel.readString();
			this.name = parcel.readString();
			this.minutes = parcel.readInt();
			this.amount = parcel.readInt();
			String price = parcel.readString();
			this.price = price == null ? null : new BigDecimal(price);
			this.bonusEarned = parcel.readInt();
			this.bonusUsed = parcel.readInt();
			// Writing and reading branch on the same SDK check, so the boolean layout matches on
			// one runtime.
			if (Build.VERSION.SDK_INT >= 29) {
				this.isDonation = parcel.readBoolean();
			} else {
				this.isDonation = parcel.readByte() != 0;
			}
			this.type = parcel.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(id);
			out.writeString(name);
			out.writeInt(minutes);
			out.writeInt(amount);
			out.writeString(price == null ? null : price.toString());
			out.writeInt(bonusEarned);
			out.writeInt(bonusUsed);
			if (Build.VERSION.SDK_INT >= 29) {
				out.writeBoolean(isDonation);
			} else {
				out.writeByte((byte)(isDonation ? 1 : 0));
			}
			out.writeInt(type);
		}
		
		public int getBonusBalance() {
			return bonusEarned - bonusUsed;
		}
		
		/**
		 * True when a price is present, equals zero numerically, and bonus was used. Example:
		 * price 0.00 with bonusUsed 50 gives true, and a null price gives false. Comparing through
		 * doubleValue makes 0.00 match 0 regardless of scale.
		 */
		public boolean isBonusWithdrawal() {
			double priceValue = price == null ? 0 : price.doubleValue();
			return price != null && priceValue == 0 && bonusUsed != 0;
		}
		
		public boolean isTreatment() {
			return minutes > 0;
		}
		
		/**
		 * Example: 0 minutes, not a donation and id "123" gives a product. The same item with an
		 * empty id is none of the three kinds.
		 */
		public boolean isProduct() {
			return !isDonation && !isTreatment() && !TextUtils.isEmpty(getID());
		}
		
		public String getFormattedMinutes() {
			return DateUtil.formatMinutesAsHours(getMinutes());
		}
		
		public String getID() {
			return id;
		}

		@JsonProperty("Id")
		public void setID(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		@JsonProperty("Name")
		public void setName(String name) {
			this.name = name;
		}

		public int getMinutes() {
			return minutes;
		}

		/**
		 * The JSON key "Time" fills minutes, which drives isTreatment and every time total.
		 */
		@JsonProperty("Time")
		public void setMinutes(int minutes) {
			this.minutes = minutes;
		}

		public int getAmount() {
			return amount;
		}

		@JsonProperty("Amount")
		public void setAmount(int amount) {
			this.amount = amount;
		}

		public BigDecimal getPrice() {
			return price;
		}

		@JsonProperty("Price")
		public void setPrice(BigDecimal price) {
			this.price = price;
		}
		
		public int getBonusEarned() {
			return bonusEarned;
		}
		@JsonProperty("BonusEarned")
		public void setBonusEarned(int bonusEarned) {
			this.bonusEarned = bonusEarned;
		}
		
		public int getBonusUsed() {
			return bonusUsed;
		}
		@JsonProperty("BonusUsed")
		public void setBonusUsed(int bonusUsed) {
			this.bonusUsed = bonusUsed;
		}
		

		/**
		 * The flag is set from JSON here and read directly through the public field, since it has
		 * no getter.
		 */
		@JsonProperty("IsDonation")
		public void setIsDonation(boolean isDonation) {
			this.isDonation = isDonation;
		}
	}

}
