/*
 * Holds the single Application object in a static field and routes every stored setting through
 * getSettings, which reads one private SharedPreferences file through that instance. onCreate
 * starts StoredImageLoader and BelvoTo with this context and creates the session lists. It then
 * copies chain ID, customer ID, push ID and gift card hashes from the settings into public static
 * mirrors. Setters write the setting and, where a mirror exists, update it at once. Several keys
 * end in a chain, customer or item ID, so one prefix holds many entries. Static calls made before
 * onCreate reach a null instance and throw.
 */
package no.welralor.fixit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belvoto.BelvoTo;
import com.belvoto.data.model.MerchCounter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Chain;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.News;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.modelnew.GiftcardNotification;
import no.welralor.fixit.util.UrlDataParser;
import no.welralor.fixit.widget.StoredImageLoader;

/**
 * The application: the one instance, the settings kept in one SharedPreferences file, and the
 * session state shared by the screens. Everything but getTracker() is static. Some values are
 * both a field (read by Kotlin as a property) and a method of the same name (called by Java).
 */
public class FixITCoreApplication extends Application {

	public static final Locale LOCALE = new Locale("nb", "NO");
	public static final TimeZone DATE_TZ = TimeZone.getTimeZone("Europe/Oslo");

	private static final String SETTINGS_NAME = "FixITSettings";
	private static final int MEMORY_CACHE_TIMEOUT_SECONDS = 300;

	// joined: the analytics tracking id and the gift-card module's key values are not in the
	// code; empty until they are known.
	private static final String TRACKING_ID = "";
	private static final String BELVOTO_APP_KEY = "";
	private static final String BELVOTO_CRYPTO = "";

	private static final String KEY_CHAIN_ID = "ChainID";
	private static final String KEY_CUSTOMER_ID = "CustomerID_"; // + chain ID
	private static final String KEY_REQUEST_TICKET = "RequestTicket";
	private static final String KEY_REQUEST_MOBILE = "RequestMobile";
	private static final String KEY_INSTALLATION_UUID = "InstallationUUID";
	private static final String KEY_FAVORITE_CHAIN_IDS = "FavoriteChainIDs";
	private static final String KEY_APP_CONDITIONS_DATE = "AppConditionsDate";
	private static final String KEY_DECIDED_ON_CUSTOMER_PROGRAM = "DecidedOnCustomerProgram_"; // + customer ID
	private static final String KEY_COMPLETED_REGISTRATIONS = "CompletedRegistrations";
	private static final String KEY_SHOW_TUTORIAL = "ShowTutorial";
	private static final String KEY_PHOTO_SHARE_PACKAGE_NAME = "PhotoSharePackageName";
	private static final String KEY_GIFTCARD_HASHES = "GiftcardHashes";
	private static final String KEY_PUSH_REGISTRATION_ID = "PushRegistrationID";
	private static final String KEY_PUSH_REGISTERED_CHAINS = "PushRegisteredChains";
	/**
	 * This key and the three below it are prefixes. The item ID is appended, so news with ID 12 is
	 * stored under "NewsRead_12".
	 */
	private static final String KEY_NEWS_READ = "NewsRead_";
	private static final String KEY_SHOP_ITEM_VIEWED = "ShopItemViewed_";
	private static final String KEY_RECOMMENDED_PRODUCT_VIEWED = "RecommendedProductViewed_";
	private static final String KEY_RECOMMENDED_TREATMENT_VIEWED = "RecommendedTreatmentViewed_";

	/**
	 * Set first in onCreate; null before that, so getSettings throws a NullPointerException if
	 * called earlier.
	 */
	private static FixITCoreApplication instance;

	private Tracker tracker;

	/* Mirrors of persisted values, for Kotlin callers that read them as properties. */
	public static int chainID;
	/**
	 * Starts as "", the same default getCustomerID returns, so the mirror and the setting agree
	 * before onCreate loads it.
	 */
	public static String customerID = "";
	public static String pushRegistrationID;
	/**
	 * Replaced in onCreate by a copy of the stored set, because the set returned by getStringSet
	 * must not be changed.
	 */
	public static Set<String> giftcardHashes = new HashSet<>();

	/* Session state, not persisted. */
	public static Customer currCustomer;
	public static Site currSite;
	public static String currSalonName = "";
	public static int favouriteSiteIDInt;
	public static Booking currentBooking;
	public static boolean shouldShowSalonChange;
	public static boolean isShowTutorialTime = true;
	public static boolean isShowAllAvailableEmployees;
	public static String analyticLabel;
	public static String otherEmployee;
	public static boolean isDCAuthorized;
	public static int authCount;
	public static UrlDataParser urlDataParser;
	public static CardsCounter currentSalonCardsCounter;
	public static ArrayList<MerchCounter> salonsBage;
	public static List<MerchCounter> chainsBadge;
	public static ArrayList<Chain> myChains;
	private static final Set<GiftcardNotification> giftcardNotifications = new HashSet<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, because getSettings and every static setting method below
		// go through this instance.
		instance = this;

		StoredImageLoader.initialize(this);
		BelvoTo.init(this);
		BelvoTo.setup(BELVOTO_APP_KEY, BELVOTO_CRYPTO);

		// Fresh, empty session objects; resetSettings replaces the lists again and sets the
		// counter back to 0.
		urlDataParser = new UrlDataParser();
		currentSalonCardsCounter = new CardsCounter();
		salonsBage = new ArrayList<>();
		chainsBadge = new ArrayList<>();
		myChains = new ArrayList<>();

		SharedPreferences settings = getSettings();
		chainID = settings.getInt(KEY_CHAIN_ID, 0);
		// Reads the customer ID for the chain just loaded; with chain 5 this is the key
		// "CustomerID_5".
		customerID = getCustomerID(chainID);
		pushRegistrationID = settings.getString(KEY_PUSH_REGISTRATION_ID, null);
		giftcardHashes = new HashSet<>(settings.getStringSet(KEY_GIFTCARD_HASHES, new HashSet<String>()));
		// Called for its side effect: on first launch it creates the installation UUID and stores
		// it.
		getInstallationUUID();
	}

	public static FixITCoreApplication getApp() {
		return instance;
	}

	public synchronized Tracker getTracker() {
		// Created on first use and then kept; synchronized so that callers racing at first use
		// share one tracker.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return tracker;
	}

	public static SharedPreferences getSettings() {
		return instance.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	/* Configuration */

	public static String getWebserviceURL() {
		// A JVM system property of that name, when set, takes the place of the build config URL.
		return System.getProperty("fixit.webservice.url", BuildConfig.FixITWebServiceURL);
	}

	public static String getWebserviceVersion() {
		return BuildConfig.FixITWebServiceVersion;
	}

	public static int getMemoryCacheTimeoutSeconds() {
		return MEMORY_CACHE_TIMEOUT_SECONDS;
	}

	/**
	 * A build bound to one chain has a chain ID above 0 in its resources.
	 */
	public static boolean isCustomApp() {
		// The value comes from a resource, so a resource value of 0 or less means a general build.
		return instance.getResources().getInteger(R.integer.FixITChainID) > 0;
	}

	public static Uri getUriFromFile(Context context, File file) {
		// The authority is the package name plus ".fileprovider" and must match the FileProvider
		// declared for the app, or the call fails.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/* Chain and customer; the customer ID is kept per chain. */

	public static int getChainID() {
		// Reads the setting, not the mirror; 0 means no chain is selected.
		return getSettings().getInt(KEY_CHAIN_ID, 0);
	}

	public static void setChainID(int id) {
		// The setting is written first, then both mirrors. The customer mirror switches to the ID
		// stored for the new chain, which is "" if there is none.
		getSettings().edit().putInt(KEY_CHAIN_ID, id).apply();
		chainID = id;
		customerID = getCustomerID(id);
	}

	/**
	 * The customer ID in the current chain, "" when there is none.
	 */
	public static String getCustomerID() {
		return getCustomerID(getChainID());
	}

	public static String getCustomerID(int chainID) {
		// Each chain has its own key, so switching chains keeps each chain's customer ID.
		return getSettings().getString(KEY_CUSTOMER_ID + chainID, "");
	}

	public static void setCustomerID(String id) {
		// The key uses the chain selected at the time of the call; null removes that chain's ID.
		String key = KEY_CUSTOMER_ID + getChainID();
		if (id == null) {
			getSettings().edit().remove(key).apply();
		} else {
			getSettings().edit().putString(key, id).apply();
		}
		// The mirror is read back from the settings; apply updates the in-memory values at once,
		// so the new ID is seen.
		customerID = getCustomerID();
	}

	/**
	 * Leaves no chain selected and clears what belongs to the chain in this session. The
	 * customer IDs kept per chain stay.
	 */
	public static void resetChain() {
		getSettings().edit().remove(KEY_CHAIN_ID).apply();
		chainID = 0;
		customerID = "";
		currSite = null;
		currSalonName = "";
		favouriteSiteIDInt = 0;
		currentBooking = null;
	}

	public static boolean isRegistered() {
		// Both are needed: a chain other than 0 and a customer ID in it.
		return getChainID() != 0 && getCustomerID().length() > 0;
	}

	public static boolean isVerified() {
		String ticket = getRequestTicket();
		// The default "0" and an empty ticket both count as not verified.
		return ticket.length() > 0 && !ticket.equals("0");
	}

	/**
	 * Clears the user: chains, customer IDs, ticket, mobile, conditions, program answers and push
	 * registrations, and the session state. The installation UUID, the push token, the
	 * registration count and the flags that belong to the device stay.
	 */
	public static void resetSettings() {
		SharedPreferences settings = getSettings();
		SharedPreferences.Editor editor = settings.edit();
		// Matches by prefix, so every per-chain customer ID and every per-customer program answer
		// is removed.
		for (String key : settings.getAll().keySet()) {
			if (key.startsWith(KEY_CUSTOMER_ID) || key.startsWith(KEY_DECIDED_ON_CUSTOMER_PROGRAM)) {
				editor.remove(key);
			}
		}
		editor.remove(KEY_REQUEST_TICKET)
				.remove(KEY_REQUEST_MOBILE)
				.remove(KEY_FAVORITE_CHAIN_IDS)
				.remove(KEY_APP_CONDITIONS_DATE)
				.remove(KEY_PUSH_REGISTERED_CHAINS)
				.apply();
		// Runs after the edits, and also clears the chain key, the mirrors and the chain's session
		// fields.
		resetChain();
		currCustomer = null;
		isDCAuthorized = false;
		authCount = 0;
		salonsBage = new ArrayList<>();
		chainsBadge = new ArrayList<>();
		myChains = new ArrayList<>();
		// The counter exists only once onCreate has run; setting 0 notifies everything that
		// follows it.
		if (currentSalonCardsCounter != null) {
			currentSalonCardsCounter.setValue(0);
		}
	}

	/* Verified mobile and ticket: "0" when unset. */

	public static String getRequestMobile() {
		// "0" when no mobile is stored; hasRequestMobile treats it as none.
		return getSettings().getString(KEY_REQUEST_MOBILE, "0");
	}

	public static void setRequestMobile(String mobile) {
		// Null or empty removes the key, so the getter then returns "0".
		if (mobile == null || mobile.length() == 0) {
			getSettings().edit().remove(KEY_REQUEST_MOBILE).apply();
		} else {
			getSettings().edit().putString(KEY_REQUEST_MOBILE, mobile).apply();
		}
	}

	public static boolean hasRequestMobile() {
		String mobile = getRequestMobile();
		return mobile.length() > 0 && !mobile.equals("0");
	}

	/**
	 * True when the server holds another mobile number than the verified one.
	 */
	public static boolean isMobileChanged(Customer customer) {
		// False when there is no customer, no mobile on the customer or no verified mobile.
		// Otherwise true only when the two numbers differ.
		return customer != null && customer.getMobile() != null && hasRequestMobile()
				&& !customer.getMobile().equals(getRequestMobile());
	}

	public static String getRequestTicket() {
		return getSettings().getString(KEY_REQUEST_TICKET, "0");
	}

	public static void setRequestTicket(String ticket) {
		// Null or empty clears the ticket, so isVerified becomes false.
		if (ticket == null || ticket.length() == 0) {
			resetRequestTicket();
		} else {
			getSettings().edit().putString(KEY_REQUEST_TICKET, ticket).apply();
		}
	}

	public static void resetRequestTicket() {
		getSettings().edit().remove(KEY_REQUEST_TICKET).apply();
	}

	/**
	 * Synchronized on the class, so two first callers cannot create two different UUIDs. Once the
	 * first apply has run, the second caller reads the stored value.
	 */
	public static synchronized String getInstallationUUID() {
		String uuid = getSettings().getString(KEY_INSTALLATION_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			getSettings().edit().putString(KEY_INSTALLATION_UUID, uuid).apply();
		}
		return uuid;
	}

	/**
	 * A new list each call; callers remove from it.
	 */
	public static ArrayList<Integer> getFavoriteChainIDs() {
		ArrayList<Integer> chainIDs = new ArrayList<>();
		String value = getSettings().getString(KEY_FAVORITE_CHAIN_IDS, "");
		// The stored value is a comma-separated list. Blank pieces are skipped, so "3, 7,," gives
		// [3, 7]; a piece that is not a number throws NumberFormatException.
		for (String id : value.split(",")) {
			if (id.trim().length() > 0) {
				chainIDs.add(Integer.valueOf(id.trim()));
			}
		}
		return chainIDs;
	}

	public static void removeFavoriteChains() {
		getSettings().edit().remove(KEY_FAVORITE_CHAIN_IDS).apply();
	}

	public static String getAppConditionsDate() {
		return getSettings().getString(KEY_APP_CONDITIONS_DATE, null);
	}

	public static void setAppConditionsDate(String date) {
		getSettings().edit().putString(KEY_APP_CONDITIONS_DATE, date).apply();
	}

	/* The benefit-program answer, kept per customer. */

	public static boolean isDecidedOnCustomerProgram() {
		// The flag is kept per customer, under the current customer ID of the selected chain.
		return getSettings().getBoolean(KEY_DECIDED_ON_CUSTOMER_PROGRAM + getCustomerID(), false);
	}

	public static void setDecidedOnCustomerProgram(boolean decided) {
		getSettings().edit().putBoolean(KEY_DECIDED_ON_CUSTOMER_PROGRAM + getCustomerID(), decided).apply();
	}

	/**
	 * Either answer, accepted or not, means the customer has decided.
	 */
	public static void setDecidedOnCustomerProgram(boolean accepted, Customer customer) {
		// Uses the given customer's ID when present, otherwise the current customer ID; the
		// accepted value is not stored.
		String id = customer != null && customer.getCustomerID() != null ? customer.getCustomerID() : getCustomerID();
		getSettings().edit().putBoolean(KEY_DECIDED_ON_CUSTOMER_PROGRAM + id, true).apply();
	}

	public static int getCompletedRegistrations() {
		return getSettings().getInt(KEY_COMPLETED_REGISTRATIONS, 0);
	}

	public static void incrementCompletedRegistrations() {
		// Counts from 0, because the getter's default is 0.
		getSettings().edit().putInt(KEY_COMPLETED_REGISTRATIONS, getCompletedRegistrations() + 1).apply();
	}

	public static boolean isShowTutorial() {
		// Defaults to true, so the tutorial shows until it is set to false.
		return getSettings().getBoolean(KEY_SHOW_TUTORIAL, true);
	}

	public static void setShowTutorial(boolean show) {
		getSettings().edit().putBoolean(KEY_SHOW_TUTORIAL, show).apply();
	}

	public static boolean isShowAllAvailableEmployees() {
		// Returns the session field, not a stored setting, so it is false after each start until
		// set.
		return isShowAllAvailableEmployees;
	}

	public static String getPhotoSharePackageName() {
		return getSettings().getString(KEY_PHOTO_SHARE_PACKAGE_NAME, null);
	}

	public static void setPhotoSharePackageName(String packageName) {
		if (packageName == null) {
			getSettings().edit().remove(KEY_PHOTO_SHARE_PACKAGE_NAME).apply();
		} else {
			getSettings().edit().putString(KEY_PHOTO_SHARE_PACKAGE_NAME, packageName).apply();
		}
	}

	/* Gift card links already used; the field and the setting are kept the same. */

	public static Set<String> getGiftcardHashes() {
		return giftcardHashes;
	}

	public static void setGiftcardHashes(Set<String> hashes) {
		giftcardHashes = hashes;
		// Stores a copy, while the field keeps the caller's own set. Changes made to that set
		// later reach the setting only through another call.
		getSettings().edit().putStringSet(KEY_GIFTCARD_HASHES, new HashSet<>(hashes)).apply();
	}

	public static void addGiftcardNotification(GiftcardNotification notification) {
		giftcardNotifications.add(notification);
	}

	/* Push registration */

	public static String getPushRegistrationID() {
		return getSettings().getString(KEY_PUSH_REGISTRATION_ID, null);
	}

	public static void setPushRegistrationID(String id) {
		// A null ID removes the stored value, since SharedPreferences treats a null string as a
		// removal; the mirror is then null as well.
		getSettings().edit().putString(KEY_PUSH_REGISTRATION_ID, id).apply();
		pushRegistrationID = id;
	}

	/**
	 * True once the token has been registered for any chain.
	 */
	public static boolean isPushRegisteredOnServer() {
		// Any chain at all counts, not just the current one.
		return !getPushRegisteredChains().isEmpty();
	}

	/**
	 * Records the registration for the current chain.
	 */
	public static void setPushRegisteredOnServer() {
		Set<String> chains = getPushRegisteredChains();
		// Chain IDs are stored as strings, so chain 5 is "5"; because it is a set, registering
		// twice adds it once.
		chains.add(String.valueOf(getChainID()));
		getSettings().edit().putStringSet(KEY_PUSH_REGISTERED_CHAINS, chains).apply();
	}

	public static boolean isPushRegisteredForChainOnServer() {
		return getPushRegisteredChains().contains(String.valueOf(getChainID()));
	}

	public static void removePushRegisteredForChainOnServer(int chainID) {
		Set<String> chains = getPushRegisteredChains();
		// Removes only the given chain; other chains stay registered.
		chains.remove(String.valueOf(chainID));
		getSettings().edit().putStringSet(KEY_PUSH_REGISTERED_CHAINS, chains).apply();
	}

	/**
	 * For every chain, as when the token has changed.
	 */
	public static void removePushRegisteredForChainOnServer() {
		// Removes the whole set, so every chain reads as not registered.
		getSettings().edit().remove(KEY_PUSH_REGISTERED_CHAINS).apply();
	}

	private static Set<String> getPushRegisteredChains() {
		// A copy, because callers change the result and the set returned by getStringSet must not
		// be changed.
		return new HashSet<>(getSettings().getStringSet(KEY_PUSH_REGISTERED_CHAINS, new HashSet<String>()));
	}

	/* Read and viewed flags, by item ID */

	public static boolean isNewsRead(News news) {
		return getSettings().getBoolean(KEY_NEWS_READ + news.getNewsID(), false);
	}

	public static void setNewsRead(News news) {
		getSettings().edit().putBoolean(KEY_NEWS_READ + news.getNewsID(), true).apply();
	}

	public static boolean isCampaignProductViewed(Product product) {
		// Reads the same key that setShopItemViewed writes, so a shop item with the same item ID
		// marks this product as viewed.
		return getSettings().getBoolean(KEY_SHOP_ITEM_VIEWED + product.getItemId(), false);
	}

	public static void setShopItemViewed(ShopItem shopItem) {
		getSettings().edit().putBoolean(KEY_SHOP_ITEM_VIEWED + shopItem.getItemId(), true).apply();
	}

	public static boolean isRecommendedProductViewed(Product product) {
		return getSettings().getBoolean(KEY_RECOMMENDED_PRODUCT_VIEWED + product.getItemId(), false);
	}

	public static void setRecommendedProductViewed(Product product) {
		getSettings().edit().putBoolean(KEY_RECOMMENDED_PRODUCT_VIEWED + product.getItemId(), true).apply();
	}

	public static boolean isRecommendedTreatmentViewed(Treatment treatment) {
		return getSettings().getBoolean(KEY_RECOMMENDED_TREATMENT_VIEWED + treatment.getTreatmentID(), false);
	}

	public static void setRecommendedTreatmentViewed(Treatment treatment) {
		getSettings().edit().putBoolean(KEY_RECOMMENDED_TREATMENT_VIEWED + treatment.getTreatmentID(), true).apply();
	}

	/* Session setters */

	public static void setCurrCustomer(Customer customer) {
		currCustomer = customer;
	}

	public static void setCurrSite(Site site) {
		currSite = site;
	}

	/**
	 * The number of new gift cards for the current salon, for the badges to follow.
	 */
	public static class CardsCounter {
		/**
		 * Starts at 0 and keeps the latest value, so each new subscriber gets the current count at
		 * once.
		 */
		private final BehaviorSubject<Integer> subject = BehaviorSubject.createDefault(0);

		public int getValue() {
			// Never null, because the subject starts with a default and only int values are
			// pushed.
			return subject.getValue();
		}

		public void setValue(int value) {
			// Every current subscriber receives the new count.
			subject.onNext(value);
		}

		public Observable<Integer> getObservable() {
			return subject;
		}
	}
}
