/*
 * Holds one site's data as received from JSON through Jackson setters, and carries it between
 * Android components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, including the nested opening-hour and employee lists. Lookup helpers
 * find employees and sites by ID. Map and sharing helpers pick between coordinates, URLs and a
 * fixed default. sortByProximityToLocation writes each site's transient distance field, which
 * getFormattedDistance and the sort comparator then read, so distances are only meaningful after
 * that call.
 */
package no.welralor.fixit.model.vo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.util.DateUtil;

/**
 * Represents a site
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Site extends ImageOwner implements Parcelable {
	/**
	 * Not written to the parcel, so a site rebuilt from a parcel gets the initializer value 0
	 * again.
	 */
	public transient int itemType = 0;
	public transient int itemChaineParent = 0;
	/**
	 * Shown by toString in place of the name when siteID is null.
	 */
	public transient String defaultListTitle;
	/**
	 * Distance in metres from the last location passed to sortByProximityToLocation, or -1 when
	 * unknown. It is not written to the parcel, so a parcelled copy comes back as -1. JSON can
	 * still set it through setDistance.
	 */
	public transient double distance = -1;
	public static final int URL_SHARING_TYPE_FACEBOOK = 1;
	public static final int URL_SHARING_TYPE_HOMEPAGE = 2;
	public static final String EXTRA_SITE = "no.welralor.fixit.model.vo.Site.EXTRA_SITE";

	/**
	 * Both the "SiteID" and "SiteId" JSON spellings land here. If a payload carries both, the
	 * setter Jackson calls last wins.
	 */
	private String siteID;
	private int siteIdInt;
	private String name;
	private String description;
	private String phone;
	private String cancelTitle;
	private String cancelText;
	private String cancelTextProduct;
	private String reminderInfoText;

	private int cancellationConfig;
	private int bookingConfig;
	private boolean hideEmployees;
	private boolean showPrice;
	private int hourReminderLimit;
	private int dayReminderLimit;
	/**
	 * Kept as received. The getters swap a decimal comma for a period, so "59,91" is returned as
	 * "59.91" and parses as a double.
	 */
	private String mapLatitude;
	private String mapLongitude;

	private String mapUrl;
	private String facebookUrl;
	private String homepageUrl;
	private String logoImageUrl;
	private int pageUrlForSharing;
	private ArrayList<OpeningHour> openingHours;
	private ArrayList<OpeningHourString> openingHoursStrings;
	/**
	 * Starts empty rather than null, so getEmployeeIDs and getEmployeeWithID can iterate a freshly
	 * constructed site.
	 */
	private ArrayList<Employee> employees = new ArrayList<Employee>();
	private int bonusLifeTime;
	private int chainID;
	private String postArea;

	// Product reservation
	private String productReservationPickUpText;
	private boolean collectAtStoreEnabled;
	private int productReservationPickUpMinutes;
	private int productReservationGraceDays;
	private boolean sendSmsConfirmation;
	private boolean sendEmailConfirmation;
	private String extraTextTreatments;

	/**
	 * Jackson needs this no-argument constructor. The opening-hour lists start empty so display
	 * code can iterate before any JSON sets them.
	 */
	public Site() {
		super();
		openingHours = new ArrayList<Site.OpeningHour>();
		openingHoursStrings = new ArrayList<Site.OpeningHourString>();
	}

	/**
	 * Reads every field in the same order writeToParcel writes it. Adding, removing or reordering
	 * a field on one side only would shift every later read and corrupt the rest of the object.
	 * Booleans travel as ints, where any nonzero value reads back as true.
	 */
	private Site(Parcel in) {
		super(in);
		// These empty lists are replaced by the createTypedArrayList results further down.
		openingHours = new ArrayList<Site.OpeningHour>();
		openingHoursStrings = new ArrayList<Site.OpeningHourString>();
		siteID = in.readString();
		siteIdInt = in.readInt();
		name = in.readString();
		description = in.readString();
		cancellationConfig = in.readInt();
		bookingConfig = in.readInt();
		employees = in.createTypedArrayList(Employee.CREATOR);
		phone = in.readString();
		cancelTitle = in.readString();
		cancelText = in.readString();
		cancelTextProduct = in.readString();
		reminderInfoText = in.readString();
		hourReminderLimit = in.readInt();
		dayReminderLimit = in.readInt();
		hideEmployees = in.readInt() == 0 ? false : true;
		showPrice = in.readInt() == 0 ? false : true;
		mapUrl = in.readString();
		mapLatitude = in.readString();
		mapLongitude = in.readString();
		bonusLifeTime = in.readInt();
		openingHours = in.createTypedArrayList(OpeningHour.CREATOR);
		openingHoursStrings = in.createTypedArrayList(OpeningHourString.CREATOR);
		facebookUrl = in.readString();
		homepageUrl = in.readString();
		logoImageUrl = in.readString();
		pageUrlForSharing = in.readInt();
		chainID = in.readInt();
		postArea = in.readString();
		productReservationPickUpText = in.readString();
		collectAtStoreEnabled = in.readInt() == 0 ? false : true;
		productReservationPickUpMinutes = in.readInt();
		productReservationGraceDays = in.readInt();
		sendSmsConfirmation = in.readInt() == 0 ? false : true;
		sendEmailConfirmation = in.readInt() == 0 ? false : true;
		extraTextTreatments = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The superclass writes first, matching the super(in) call that the parcel constructor
		// makes first.
		super.writeToParcel(out, flags);
		out.writeString(siteID);
		out.writeInt(siteIdInt);
		out.writeString(name);
		out.writeString(description);
		out.writeInt(cancellationConfig);
		out.writeInt(bookingConfig);
		out.writeTypedList(employees);
		out.writeString(phone);
		out.writeString(cancelTitle);
		out.writeString(cancelText);
		out.writeString(cancelTextProduct);
		out.writeString(reminderInfoText);
		out.writeInt(hourReminderLimit);
		out.writeInt(dayReminderLimit);
		out.writeInt(hideEmployees ? 1 : 0);
		out.writeInt(showPrice ? 1 : 0);
		out.writeString(mapUrl);
		out.writeString(mapLatitude);
		out.writeString(mapLongitude);
		out.writeInt(bonusLifeTime);
		out.writeTypedList(openingHours);
		out.writeTypedList(openingHoursStrings);
		out.writeString(facebookUrl);
		out.writeString(homepageUrl);
		out.writeString(logoImageUrl);
		out.writeInt(pageUrlForSharing);
		out.writeInt(chainID);
		out.writeString(postArea);
		out.writeString(productReservationPickUpText);
		out.writeInt(collectAtStoreEnabled ? 1 : 0);
		out.writeInt(productReservationPickUpMinutes);
		out.writeInt(productReservationGraceDays);
		out.writeInt(sendSmsConfirmation ? 1 : 0);
		out.writeInt(sendEmailConfirmation ? 1 : 0);
		out.writeString(extraTextTreatments);
	}

	public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator<Site>() {
		public Site createFromParcel(Parcel in) {
			return new Site(in);
		}

		public Site[] newArray(int size) {
			return new Site[size];
		}
	};

	/**
	 * One opening-hours rule: a from/to time string pair that applies to a list of day numbers.
	 */
	public static class OpeningHour implements Parcelable, DisplayOpeningHour {
		private String fromTime;
		private String toTime;
		private ArrayList<Integer> days;

		public OpeningHour() {
			super();
			days = new ArrayList<Integer>();

		}

		/**
		 * Calls this() first so that days is a non-null list for readList to fill.
		 */
		private OpeningHour(Parcel in) {
			this();
			fromTime = in.readString();
			toTime = in.readString();
			// Must mirror writeList(days) in writeToParcel. The Integer class loader is used to
			// rebuild the boxed values.
			in.readList(days, Integer.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(fromTime);
			out.writeString(toTime);
			out.writeList(days);
		}

		public static final Parcelable.Creator<OpeningHour> CREATOR = new Parcelable.Creator<OpeningHour>() {
			public OpeningHour createFromParcel(Parcel in) {
				return new OpeningHour(in);
			}

			public OpeningHour[] newArray(int size) {
				return new OpeningHour[size];
			}
		};

		/**
		 * Only the first and last entries of days are used, so [1, 3, 5] renders as a range from
		 * the first day to the last. A single day, or equal first and last codes, gives one full
		 * day name. An empty or null list, or a first day that DateUtil maps to -1, gives "". If
		 * only the last day maps to -1, the first name is shown alone.
		 */
		@Override
		public String getDisplayDays() {
			if (getDays() != null && !getDays().isEmpty()) {
				int firstDayCode = DateUtil.getDayOfWeekFromDayNumber(getDays().get(0));
				int lastDayCode = DateUtil.getDayOfWeekFromDayNumber(getDays().get(getDays().size() - 1));
				if (firstDayCode != -1) {
					SimpleDateFormat fullDayDateFormat = DateUtil.getDateShortFormat("EEEE");

					Calendar cal = DateUtil.getCalendar();
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					cal.set(Calendar.HOUR, 0);
					// Only the weekday matters here, because the "EEEE" pattern prints just the
					// full day name of the resulting date.
					cal.set(Calendar.DAY_OF_WEEK, firstDayCode);
					String retStr = fullDayDateFormat.format(cal.getTime());
					if ((firstDayCode != lastDayCode) && (lastDayCode != -1)) {
						cal.set(Calendar.DAY_OF_WEEK, lastDayCode);
						retStr += " - " + fullDayDateFormat.format(cal.getTime());
					}
					return retStr;
				}
			}
			return "";
		}

		@Override
		public String getDisplayTimes() {
			if (getFromTime() != null) {
				return "kl " + getFromTime() + (getToTime() == null ? "" : " - " + getToTime());
			} else {
				return "stengt";
			}
		}

		public ArrayList<Integer> getDays() {
			return days;
		}

		@JsonProperty("Days")
		public void setDays(ArrayList<Integer> days) {
			this.days = days;
		}

		public String getFromTime() {
			return fromTime;
		}

		@JsonProperty("FromTime")
		public void setFromTime(String fromTime) {
			this.fromTime = fromTime;
		}

		public String getToTime() {
			return toTime;
		}

		@JsonProperty("ToTime")
		public void setToTime(String toTime) {
			this.toTime = toTime;
		}
	}

	/**
	 * A ready-made label pair from the server. key is shown as the days text and value as the
	 * times text, unchanged.
	 */
	public static class OpeningHourString implements Parcelable, DisplayOpeningHour {
		private String key;
		private String value;

		public OpeningHourString() {
			super();

		}

		public OpeningHourString(Parcel in) {
			this();
			key = in.readString();
			value = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(key);
			out.writeString(value);
		}

		public static final Parcelable.Creator<OpeningHourString> CREATOR = new Parcelable.Creator<OpeningHourString>() {
			public OpeningHourString createFromParcel(Parcel in) {
				return new OpeningHourString(in);
			}

			public OpeningHourString[] newArray(int size) {
				return new OpeningHourString[size];
			}
		};

		public String getKey() {
			return key;
		}

		@JsonProperty("Key")
		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		@JsonProperty("Value")
		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String getDisplayDays() {
			return key;
		}

		@Override
		public String getDisplayTimes() {
			return value;
		}
	}

	/**
	 * Lets display code treat OpeningHour and OpeningHourString alike, asking each for a days
	 * label and a times label.
	 */
	public interface DisplayOpeningHour {
		public String getDisplayDays();

		public String getDisplayTimes();
	}

	/**
	 * One ID per employee, in list order. Employees whose ID is null contribute null entries.
	 */
	public ArrayList<String> getEmployeeIDs() {
		ArrayList<String> retList = new ArrayList<String>();
		for (Employee e : getEmployees()) {
			retList.add(e.getEmployeeID());
		}
		return retList;
	}

	/**
	 * Returns the first employee whose ID equals the argument. A null argument or no match returns
	 * null.
	 */
	public Employee getEmployeeWithID(String employeeID) {
		if (employeeID != null) {
			for (Employee e : getEmployees()) {
				if (employeeID.equals(e.getEmployeeID())) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the current time plus bookingConfig hours, then rounds up to the next quarter
	 * hour. A time already on a quarter moves a full 15 minutes. For example, 10:07 with
	 * bookingConfig 2 gives 12:07, plus 8 minutes, so 12:15. 10:30 gives 12:30, plus 15 minutes,
	 * so 12:45. Seconds and milliseconds are then zeroed.
	 */
	public Date getFirstBookingDate() {
		Calendar cal = DateUtil.getCalendar();
		int addHours = getBookingConfig();
		cal.add(Calendar.HOUR, addHours);
		int minute = cal.get(Calendar.MINUTE);
		cal.add(Calendar.MINUTE, 15 - (minute % 15));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@Override
	@JsonIgnore
	public int getImageOwnerType() {
		return 5;
	}

	@Override
	@JsonIgnore
	public String getImageOwnerID() {
		return getSiteID();
	}

	/**
	 * Linear search returning the first index whose siteID matches. It returns -1 if either
	 * argument is null or nothing matches.
	 */
	public static int indexOfSiteWithSiteID(String siteID, ArrayList<Site> siteList) {
		if (siteID != null && siteList != null) {
			for (int i = 0; i < siteList.size(); i++) {
				Site s = siteList.get(i);
				if (siteID.equals(s.getSiteID())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Relies on the -1 result from indexOfSiteWithSiteID to return null instead of indexing the
	 * list.
	 */
	public static Site siteWithSiteID(String siteID, ArrayList<Site> siteList) {
		int i = indexOfSiteWithSiteID(siteID, siteList);
		return (i == -1 ? null : siteList.get(i));
	}

	@Override
	public String toString() {
		if (siteID != null) {
			return getName();
		} else {
			return defaultListTitle;
		}
	}

	/**
	 * Builds one line per OpeningHour that has at least one day, in the form "<days> <times>\n",
	 * so the result ends with a newline. Only openingHours is used here; openingHoursStrings is
	 * ignored. With no usable entries it returns "".
	 */
	public String getDisplayOpeningHours() {
		String retStr = "";
		if (openingHours != null) {
			for (OpeningHour oh : openingHours) {
				if (oh.getDays() != null && !oh.getDays().isEmpty()) {
					retStr += oh.getDisplayDays() + " " + oh.getDisplayTimes() + "\n";
				}
			}
		}
		return retStr;
	}

	/**
	 * Both coordinates must be non-null and non-empty. Whether they parse as numbers is not
	 * checked here.
	 */
	public boolean hasMapCoordinates() {
		return ((getMapLatitude() != null) && (getMapLatitude().length() > 0) && (getMapLongitude() != null) && (getMapLongitude()
				.length() > 0));
	}

	public boolean hasMapUrl() {
		return ((getMapUrl() != null) && (getMapUrl().length() > 0));
	}

	/**
	 * Builds a geo query URI whose label is the site name, for example "geo:0,0?q=59.91,10.75
	 * (Name)". The getters supply period decimals. Null values would appear as the text "null", so
	 * callers check hasMapCoordinates first.
	 */
	public Uri getMapCoordinateUri() {
		Uri retUri = Uri.parse("geo:0,0?q=" + getMapLatitude() + "," + getMapLongitude() + " (" + getName() + ")");
		return retUri;
	}

	public boolean hasMap() {
		return hasMapCoordinates() || hasMapUrl();
	}

	/**
	 * Tries the coordinates first with an intent aimed at one map app by explicit class name. Any
	 * exception, such as that app being absent, is swallowed and the code falls back to mapUrl
	 * with a generic view intent. Returns true only if one of the two startActivity calls returned
	 * normally.
	 */
	public boolean startMapActivity(Context context) {
		boolean mapStarted = false;
		if (hasMapCoordinates()) {
			try {
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, getMapCoordinateUri());
				mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				context.startActivity(mapIntent);
				mapStarted = true;
			} catch (Exception e) {

			}
		}
		if (!mapStarted && hasMapUrl()) {
			try {
				Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMapUrl()));
				context.startActivity(urlIntent);
				mapStarted = true;
			} catch (Exception e) {

			}
		}
		return mapStarted;
	}

	/**
	 * Returns a new list holding the same Site objects, and overwrites each site's distance field
	 * as a side effect. Distance uses the spherical law of cosines on a sphere of radius 6371000,
	 * so it is in metres. A missing or non-numeric coordinate makes Double.valueOf throw, and the
	 * catch sets distance to -1 for that site.
	 */
	public static ArrayList<Site> sortByProximityToLocation(ArrayList<Site> sites, double targetLatitudeDegrees,
			double targetLongitudeDegrees) {
		ArrayList<Site> retList = new ArrayList<Site>();
		double radius = 6371000;
		for (Site s : sites) {
			try {
				double targetLatitudeRadians = targetLatitudeDegrees * (Math.PI / 180);
				double targetLongitudeRadians = targetLongitudeDegrees * (Math.PI / 180);
				double targetCosLatitudeRadians = Math.cos(targetLatitudeRadians);
				double targetCosLongitudeRadians = Math.cos(targetLongitudeRadians);
				double targetSinLatitudeRadians = Math.sin(targetLatitudeRadians);
				double targetSinLongitudeRadians = Math.sin(targetLongitudeRadians);

				double sourceLatitudeDegrees = Double.valueOf(s.getMapLatitude()).doubleValue();
				double sourceLongitudeDegrees = Double.valueOf(s.getMapLongitude()).doubleValue();
				double sourceLatitudeRadnas = sourceLatitudeDegrees * (Math.PI / 180);
				double sourceCosLatitudeRadians = Math.cos(sourceLatitudeRadnas);
				double sourceSinLatitudeRadians = Math.sin(sourceLatitudeRadnas);
				double sourceLongitudeDegreesRadnas = sourceLongitudeDegrees * (Math.PI / 180);
				double sourceCosLongitudeRadians = Math.cos(sourceLongitudeDegreesRadnas);
				double sourceSinLongitudeRadians = Math.sin(sourceLongitudeDegreesRadnas);

				// The bracketed cosine sum equals cos(sourceLongitude - targetLongitude), which
				// gives acos(cosLat1·cosLat2·cos(Δlon) + sinLat1·sinLat2) times the radius.
				s.distance = radius
						* Math.acos((sourceCosLatitudeRadians * targetCosLatitudeRadians * (sourceCosLongitudeRadians * targetCosLongitudeRadians + sourceSinLongitudeRadians
								* targetSinLongitudeRadians))
								+ (sourceSinLatitudeRadians * targetSinLatitudeRadians));
			} catch (Exception e) {
				s.distance = -1;
			}
			retList.add(s);
		}
		// Order: null names first, then known distances ascending, then unknown (-1) distances.
		// Equal distances, including two unknowns, fall back to name order. For example, A at 500
		// m, B unknown and C at 200 m sort as C, A, B.
		Collections.sort(retList, new Comparator<Site>() {

			@Override
			public int compare(Site s1, Site s2) {
				if (s1.getName() == null) {
					return s2.getName() == null ? 0 : -1;
				}
				if (s2.getName() == null) {
					return 1;
				}
				if (s1.distance == s2.distance) {
					return s1.getName().compareTo(s2.getName());
				} else {
					if (s1.distance == -1) {
						return 1;
					} else if (s2.distance == -1) {
						return -1;
					} else {
						return s1.distance > s2.distance ? 1 : -1;
					}
				}
			}
		});
		return retList;
	}

	/**
	 * Returns null for zero or negative distances, which covers the unknown -1 value. Below 1 km
	 * it shows whole metres, for example 523.4 gives "523 m". Below 10 km it shows one decimal, so
	 * 2345 gives "2.3 km" with a locale-dependent separator. Beyond that it shows whole
	 * kilometres, so 15678 gives "16 km".
	 */
	public String getFormattedDistance() {
		if (distance <= 0) {
			return null;
		} else {
			NumberFormat df = DecimalFormat.getInstance(FixITCoreApplication.LOCALE);
			if (distance < 1000) {
				df.setMaximumFractionDigits(0);
				return String.format("%s m", df.format(Math.round(distance)));
			} else if (distance < 10000) {
				df.setMaximumFractionDigits(1);
				return String.format("%s km", df.format(distance / 1000));
			} else {
				df.setMaximumFractionDigits(0);
				return String.format("%s km", df.format(Math.round(distance / 1000)));
			}
		}
	}

	/**
	 * pageUrlForSharing chooses which URL is preferred, and the other one is used when the
	 * preferred one is null or empty. For example, type 2 with an empty homepage URL and a set
	 * Facebook URL returns the Facebook URL. Any other type value, or both URLs empty, falls
	 * through to the fixed default.
	 */
	public String getSharingURL() {
		String url = null;
		if (getPageUrlForSharing() == URL_SHARING_TYPE_FACEBOOK) {
			url = getFacebookUrl();
			if (url == null || "".equals(url)) {
				url = getHomepageUrl();
			}
		} else if (getPageUrlForSharing() == URL_SHARING_TYPE_HOMEPAGE) {
			url = getHomepageUrl();
			if (url == null || "".equals(url)) {
				url = getFacebookUrl();
			}
		}
		if (url == null || "".equals(url)) {
			url = "http://www.facebook.com/examplepage";
		}
		return url;
	}

	public String getSiteID() {
		return siteID;
	}

	public int getSiteIdInt() {
		return siteIdInt;
	}

	@JsonProperty("SiteID")
	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	@JsonProperty("SiteId")
	public void setSiteId(String siteID) {
		this.siteID = siteID;
	}

	@JsonProperty("SiteIdInt")
	public void setSiteIdInt(int siteIdInt) {
		this.siteIdInt = siteIdInt;
	}

	public String getName() {
		return name;
	}

	/**
	 * The trimming deserializer applies only to JSON input. Values set directly or read from a
	 * parcel are stored as given.
	 */
	@JsonProperty("Name")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	@JsonProperty("Description")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setDescription(String description) {
		this.description = description;
	}

	public int getCancellationConfig() {
		return cancellationConfig;
	}

	@JsonProperty("CancelationHoursConfig")
	public void setCancellationConfig(int cancelationConfig) {
		this.cancellationConfig = cancelationConfig;
	}

	public int getBookingConfig() {
		return bookingConfig;
	}

	@JsonProperty("BookingHoursConfig")
	public void setBookingConfig(int bookingHoursConfig) {
		this.bookingConfig = bookingHoursConfig;
	}

	public ArrayList<Employee> getEmployees() {
		return employees;
	}

	@JsonProperty("Employees")
	public void setEmployees(ArrayList<Employee> employees) {
		this.employees = employees;
	}

	public String getPhone() {
		return phone;
	}

	@JsonProperty("Phone")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCancelTitle() {
		return cancelTitle;
	}

	@JsonProperty("CancelTitle")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setCancelTitle(String cancelTitle) {
		this.cancelTitle = cancelTitle;
	}

	public String getCancelText() {
		return cancelText;
	}

	@JsonProperty("CancelText")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public String getCancelTextProduct() {
		return cancelTextProduct;
	}

	@JsonProperty("CancelTextProduct")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setCancelTextProduct(String cancelTextProduct) {
		this.cancelTextProduct = cancelTextProduct;
	}

	public String getReminderInfoText() {
		return reminderInfoText;
	}

	@JsonProperty("ReminderInfoText")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setReminderInfoText(String reminderInfoText) {
		this.reminderInfoText = reminderInfoText;
	}

	public int getHourReminderLimit() {
		return hourReminderLimit;
	}

	@JsonProperty("HourReminderLimit")
	public void setHourReminderLimit(int hourReminderLimit) {
		this.hourReminderLimit = hourReminderLimit;
	}

	public int getDayReminderLimit() {
		return dayReminderLimit;
	}

	@JsonProperty("DayReminderLimit")
	public void setDayReminderLimit(int dayReminderLimit) {
		this.dayReminderLimit = dayReminderLimit;
	}

	public boolean isHideEmployees() {
		return hideEmployees;
	}

	@JsonProperty("HideEmployees")
	public void setHideEmployees(boolean hideEmployees) {
		this.hideEmployees = hideEmployees;
	}

	public boolean isShowPrice() {
		return showPrice;
	}

	@JsonProperty("ShowPrice")
	public void setShowPrice(boolean showPrice) {
		this.showPrice = showPrice;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	@JsonProperty("MapUrl")
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	/**
	 * Replacing the comma makes locale-formatted values such as "59,91" usable by Double.valueOf
	 * in sortByProximityToLocation and by the geo URI.
	 */
	public String getMapLatitude() {
		if (mapLatitude != null && mapLatitude.contains(",")) {
			return mapLatitude.replace(",", ".");
		}
		return mapLatitude;
	}

	@JsonProperty("MapLatitude")
	public void setMapLatitude(String mapLatitude) {
		this.mapLatitude = mapLatitude;
	}

	public String getMapLongitude() {
		if (mapLongitude != null && mapLongitude.contains(",")) {
			return mapLongitude.replace(",", ".");
		}
		return mapLongitude;
	}

	@JsonProperty("MapLongitude")
	public void setMapLongitude(String mapLongitude) {
		this.mapLongitude = mapLongitude;
	}

	public int getBonusLifeTime() {
		return bonusLifeTime;
	}

	@JsonProperty("BonusLifeTime")
	public void setBonusLifeTime(int bonusLifeTime) {
		this.bonusLifeTime = bonusLifeTime;
	}

	public ArrayList<OpeningHour> getOpeningHours() {
		return openingHours;
	}

	@JsonProperty("OpeningHours")
	public void setOpeningHours(ArrayList<OpeningHour> openingHours) {
		this.openingHours = openingHours;
	}

	public ArrayList<OpeningHourString> getOpeningHoursStrings() {
		return openingHoursStrings;
	}

	@JsonProperty("OpeningHoursStrings")
	public void setOpeningHoursStrings(ArrayList<OpeningHourString> openingHoursStrings) {
		this.openingHoursStrings = openingHoursStrings;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	@JsonProperty("FacebookUrl")
	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getHomepageUrl() {
		return homepageUrl;
	}

	@JsonProperty("HomePageUrl")
	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}

	public int getPageUrlForSharing() {
		return pageUrlForSharing;
	}

	/**
	 * No setter for logoImageUrl appears in this class, so JSON input does not set it here. The
	 * value still travels through the parcel.
	 */
	@JsonProperty("LogoImageUrl")
	public String getLogoImageUrl() {
		return this.logoImageUrl;
	}

	@JsonProperty("PageUrlForSharing")
	public void setPageUrlForSharing(int pageUrlForSharing) {
		this.pageUrlForSharing = pageUrlForSharing;
	}

	public int getChainID() {
		return chainID;
	}

	@JsonProperty("ChainId")
	public void setChainID(int chainID) {
		this.chainID = chainID;
	}

	public String getPostArea() {
		return postArea;
	}

	@JsonProperty("PostArea")
	public void setPostArea(String postArea) {
		this.postArea = postArea;
	}

	public double getDistance() {
		return distance;
	}

	@JsonProperty("DistanceFromLocation")
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getProductReservationPickUpText() {
		return productReservationPickUpText;
	}

	@JsonProperty("ProductReservationPickUpText")
	public void setProductReservationPickUpText(String productReservationPickUpText) {
		this.productReservationPickUpText = productReservationPickUpText;
	}

	public boolean isCollectAtStoreEnabled() {
		return collectAtStoreEnabled;
	}

	@JsonProperty("CollectAtStoreEnabled")
	public void setCollectAtStoreEnabled(boolean collectAtStoreEnabled) {
		this.collectAtStoreEnabled = collectAtStoreEnabled;
	}

	public int getProductReservationPickUpMinutes() {
		return productReservationPickUpMinutes;
	}

	@JsonProperty("ProductReservationPickUpMinutes")
	public void setProductReservationPickUpMinutes(int productReservationPickUpMinutes) {
		this.productReservationPickUpMinutes = productReservationPickUpMinutes;
	}

	public int getProductReservationGraceDays() {
		return productReservationGraceDays;
	}

	@JsonProperty("ProductReservationGraceDays")
	public void setProductReservationGraceDays(int productReservationGraceDays) {
		this.productReservationGraceDays = productReservationGraceDays;
	}

	/**
	 * Always reports false while a debugger is attached, whatever value was received.
	 */
	public boolean isSendSmsConfirmation() {
		if (Debug.isDebuggerConnected()) {
			return false;
		}
		return sendSmsConfirmation;
	}

	/**
	 * Same debugger override as isSendSmsConfirmation: false whenever a debugger is attached.
	 */
	public boolean isSendEmailConfirmation() {
		if (Debug.isDebuggerConnected()) {
			return false;
		}
		return sendEmailConfirmation;
	}

	@JsonProperty("SendSmsConfirmation")
	public void setSendSmsConfirmation(boolean sendSmsConfirmation) {
		this.sendSmsConfirmation = sendSmsConfirmation;
	}

	@JsonProperty("SendEmailConfirmation")
	public void setSendEmailConfirmation(boolean sendEmailConfirmation) {
		this.sendEmailConfirmation = sendEmailConfirmation;
	}

	@JsonProperty("ExtraTextTreatments")
	public void setExtraTextTreatments(String extraTextTreatments) {
		this.extraTextTreatments = extraTextTreatments;
	}

	public String getExtraTextTreatments() {
		return extraTextTreatments;
	}
}
