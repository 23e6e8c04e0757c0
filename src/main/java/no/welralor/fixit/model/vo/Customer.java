/*
 * Holds a customer record that moves between the app and a JSON service through Jackson, and
 * between Android components through Parcel. Jackson reads capitalised keys through the annotated
 * setters and writes mostly lowercase keys through the underscore-prefixed getters, because the
 * class annotation hides plain getters. The favourite site, employee and treatments are linked:
 * changing the site clears the employee, and the employee and treatments are only sent while a
 * site is set. Parcel reading and writing must keep one identical field order, with the parent's
 * data first.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

/**
 * Plain and is-getters are hidden from Jackson, so only members with an explicit JsonProperty are
 * written, and unknown input keys are skipped instead of failing the parse.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer extends ImageOwner implements Parcelable {

    /**
     * Allowed values of receiveMarketing; UNSET is what a new customer holds until a choice is
     * set.
     */
    public static final int CUSTOMER_RECEIVE_MARKETING_NO = 0;
    public static final int CUSTOMER_RECEIVE_MARKETING_UNSET = -1;
    public static final int CUSTOMER_RECEIVE_MARKETING_YES = 1;
    public static final int CUSTOMER_SEX_FEMALE = 0;
    public static final int CUSTOMER_SEX_MALE = 1;
    public static final String EXTRA_CUSTOMER = "no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER";

    /**
     * Android calls this to rebuild customers from a parcel through the private Parcel
     * constructor.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    private String customerID;
    private String siteID;
    private String firstName;
    private String lastName;
    private int sex;
    private String email;
    private String address;
    private String postalCode;
    private String postArea;
    private String mobile;
    private int receiveMarketing = -1;
    private String favouriteSiteID;
    private String favouriteEmployeeID;
    /**
     * Created up front so the Parcel constructor can fill it with readStringList and a fresh
     * customer reports no favourites; the setter may later replace it with the caller's list or
     * with null.
     */
    private ArrayList<String> favouriteTreatmentIDs = new ArrayList<>();
    private int customerProgramID;
    private String customerCategoryID;
    private String customerCategoryName;
    private int bonusBalance;
    private int bookingFlowVersion;
    private int chainID;

    public Customer() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent's data;
     * moving, adding or removing one read without the matching write shifts every later value. The
     * transient working fields are read last, so they survive parcelling even though the Java
     * transient modifier does not affect Parcel.
     */
    private Customer(Parcel source) {
        super(source);
        customerID = source.readString();
        siteID = source.readString();
        firstName = source.readString();
        lastName = source.readString();
        sex = source.readInt();
        email = source.readString();
        address = source.readString();
        postalCode = source.readString();
        postArea = source.readString();
        mobile = source.readString();
        receiveMarketing = source.readInt();
        favouriteSiteID = source.readString();
        favouriteEmployeeID = source.readString();
        source.readStringList(favouriteTreatmentIDs);
        customerProgramID = source.readInt();
        customerCategoryID = source.readString();
        customerCategoryName = source.readString();
        bonusBalance = source.readInt();
        bookingFlowVersion = source.readInt();
        chainID = source.readInt();
        currSalonName = source.readString();
        // Booleans travel as ints: 1 reads as true, any other value as false.
        hasChangedCustomerImage = source.readInt() == 1;
        shouldPreselectBoughtTreatments = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state is written first to match super(source) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(customerID);
        dest.writeString(siteID);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(sex);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(postalCode);
        dest.writeString(postArea);
        dest.writeString(mobile);
        dest.writeInt(receiveMarketing);
        dest.writeString(favouriteSiteID);
        dest.writeString(favouriteEmployeeID);
        dest.writeStringList(favouriteTreatmentIDs);
        dest.writeInt(customerProgramID);
        dest.writeString(customerCategoryID);
        dest.writeString(customerCategoryName);
        dest.writeInt(bonusBalance);
        dest.writeInt(bookingFlowVersion);
        dest.writeInt(chainID);
        dest.writeString(currSalonName);
        dest.writeInt(hasChangedCustomerImage ? 1 : 0);
        dest.writeInt(shouldPreselectBoughtTreatments ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @JsonIgnore
    public int getImageOwnerType() {
        // Fixed owner type code for customers; Employee returns 3 instead.
        return 2;
    }

    /**
     * Working values that no JSON setter here fills; they are carried through parcels only.
     */
    public transient String currSalonName;
    public transient boolean hasChangedCustomerImage;
    public transient boolean shouldPreselectBoughtTreatments;
    public transient String defaultListTitle;

    /**
     * A customer with an ID shows its full name; one without an ID, such as a placeholder entry,
     * shows defaultListTitle, which may be null.
     */
    @Override
    public String toString() {
        if (customerID != null) {
            return getFullName();
        }
        return defaultListTitle;
    }

    public String getFullName() {
        // Joins with one space; a missing part becomes the text null, so first name "A" with no
        // last name gives "A null".
        return firstName + " " + lastName;
    }

    public boolean hasFavouriteTreatments() {
        return favouriteTreatmentIDs != null && favouriteTreatmentIDs.size() > 0;
    }

    public boolean hasFavouriteTreatmentID(String treatmentID) {
        return favouriteTreatmentIDs != null && favouriteTreatmentIDs.contains(treatmentID);
    }

    /**
     * Wraps the single favourite employee in a list for list-based callers; with no favourite the
     * list is empty, never null.
     */
    public ArrayList<String> getFavouriteEmployeeIDInArrayList() {
        ArrayList<String> favouriteEmployeeIDs = new ArrayList<>();
        if (getFavouriteEmployeeID() != null) {
            favouriteEmployeeIDs.add(getFavouriteEmployeeID());
        }
        return favouriteEmployeeIDs;
    }

    public boolean isMobileValid() {
        return isMobileValid(mobile);
    }
    /**
     * Valid when the text starts with '0' or '+' at any length, or starts with '4' or '9' and is
     * exactly 8 characters. For example, "0" and "41234567" pass, while "4123456" (7 characters)
     * and "81234567" fail; null or empty text fails.
     */
    public static boolean isMobileValid(String mobileText) {
        boolean mobileValid = false;
        if (mobileText != null) {
            if (mobileText.length() > 0) {
                char firstChar = mobileText.charAt(0);
                if ((firstChar == '0') || (firstChar == '+')
                    || ((firstChar == '4' || firstChar == '9') && mobileText.length() == 8)) {
                        mobileValid = true;
                }
            }
        }
        return mobileValid;
    }

    public boolean hasCustomerProgram() {
        // Zero means no program, the same sentinel that CustomerProgram lookups treat as no match.
        return customerProgramID != 0;
    }

    /**
     * Linear scan that returns the first customer whose ID equals the given one; a null or empty
     * ID, a null list or no match all give null.
     */
    public static Customer customerWithCustomerID(String customerID, ArrayList<Customer> customers) {
        if (customerID != null && customerID.length() > 0 && customers != null) {
            for (Customer customer : customers) {
                if (customerID.equals(customer.getCustomerID())) {
                    return customer;
                }
            }
        }
        return null;
    }

    public String getPreferredSiteID() {
        // The favourite setter stores blank input as null, so TextUtils.isEmpty covers every unset
        // form before falling back to the current site.
        if (!TextUtils.isEmpty(getFavouriteSiteID())) {
            return getFavouriteSiteID();
        } else {
            // Use the customer current site
            return getSiteID();
        }
    }

    @Override
    @JsonIgnore
    public String getImageOwnerID() {
        // The customer ID and chain ID together identify this object in the ImageOwner contract.
        return getCustomerID();
    }

    @Override
    @JsonIgnore
    public int getImageOwnerChainID() {
        return getChainID();
    }

    public String getCustomerID() {
        return customerID;
    }

    /**
     * Output uses lowercase keys on these getters while input reads the capitalised keys on the
     * setters, so a round trip changes key case.
     */
    @JsonProperty("customerID")
    public String _getCustomerID() {
        return customerID;
    }

    @JsonProperty("CustomerID")
    public void setCustomerID(String id) {
        customerID = id;
    }

    public String getSiteID() {
        return siteID;
    }

    /**
     * Output key is site, while input reads SiteID.
     */
    @JsonProperty("site")
    public String _getSiteID() {
        return siteID;
    }

    @JsonProperty("SiteID")
    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("firstname")
    public String _getFirstName() {
        return firstName;
    }

    /**
     * Input text passes through the named trimmed-string deserializer, as on the other setters
     * that carry it.
     */
    @JsonProperty("FirstName")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @JsonProperty("lastname")
    public String _getLastName() {
        return lastName;
    }

    @JsonProperty("LastName")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getSex() {
        return sex;
    }

    @JsonProperty("sex")
    public int _getSex() {
        return sex;
    }

    @JsonProperty("Sex")
    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public String _getEmail() {
        return email;
    }

    @JsonProperty("Email")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * JsonIgnore keeps address, postal code and post area out of output; input still reaches the
     * setters under their capitalised keys.
     */
    @JsonIgnore
    @JsonProperty("address")
    public String getAddress() {
        return address;
    }

    @JsonProperty("Address")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setAddress(String address) {
        this.address = address;
    }

    @JsonIgnore
    @JsonProperty("postalCode")
    public String getPostalCode() {
        return postalCode;
    }

    @JsonProperty("PostalCode")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @JsonIgnore
    @JsonProperty("postArea")
    public String getPostArea() {
        return postArea;
    }

    @JsonProperty("PostArea")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setPostArea(String postArea) {
        this.postArea = postArea;
    }

    public String getMobile() {
        return mobile;
    }

    @JsonProperty("mobile")
    public String _getMobile() {
        return mobile;
    }

    @JsonProperty("Mobile")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getReceiveMarketing() {
        return receiveMarketing;
    }

    @JsonProperty("receiveMarketing")
    public int _getReceiveMarketing() {
        return receiveMarketing;
    }

    @JsonProperty("ReceiveMarketing")
    public void setReceiveMarketing(int receiveMarketing) {
        this.receiveMarketing = receiveMarketing;
    }

    public String getFavouriteSiteID() {
        return favouriteSiteID;
    }

    /**
     * An unset favourite site is sent as an empty string, so the key always carries a string.
     */
    @JsonProperty("favouriteSite")
    @JsonSerialize(using = CustomSerializers.NonNullStringSerializer.class)
    public String _getFavouriteSiteID() {
        return (favouriteSiteID == null) ? "" : favouriteSiteID;
    }

    /**
     * Blank or whitespace input is stored as null. If the result is null or differs from the
     * current site, the favourite employee is cleared: from site "5", setting "5" keeps the
     * employee, while "7" or "  " clears it. Set the site before the employee, or a changed site
     * wipes the employee just set.
     */
    @JsonProperty("FavouriteSite")
    public void setFavouriteSiteID(String favouriteSiteID) {
        String newFavouriteSiteID = (favouriteSiteID != null && favouriteSiteID.trim().length() == 0) ? null : favouriteSiteID;
        // Compares against the old value, which is why the assignment comes after this check.
        if (newFavouriteSiteID == null || !newFavouriteSiteID.equals(this.favouriteSiteID)) {
            setFavouriteEmployeeID(null);
        }
        this.favouriteSiteID = newFavouriteSiteID;
    }

    public String getFavouriteEmployeeID() {
        return favouriteEmployeeID;
    }

    @JsonProperty("FavouriteSiteInt")
    public transient int FavouriteSiteInt;

    @JsonProperty("favouriteEmployee")
    @JsonSerialize(using = CustomSerializers.NonNullStringSerializer.class)
    public String _getFavouriteEmployeeID() {
        // The employee is only sent while a favourite site is set; if either is missing, an empty
        // string goes out instead.
        return (favouriteEmployeeID == null || favouriteSiteID == null) ? "" : favouriteEmployeeID;
    }

    @JsonProperty("FavouriteEmployee")
    public void setFavouriteEmployeeID(String favouriteEmployeeID) {
        // Blank or whitespace input is stored as null, the same rule as the site setter.
        this.favouriteEmployeeID = (favouriteEmployeeID != null && favouriteEmployeeID.trim().length() == 0) ? null : favouriteEmployeeID;
    }

    public ArrayList<String> getFavouriteTreatmentIDs() {
        return favouriteTreatmentIDs;
    }

    @JsonProperty("favouriteTreatments")
    @JsonSerialize(using = CustomSerializers.CommaSeparatedListSerializer.class)
    public ArrayList<String> _getFavouriteTreatmentIDs() {
        // Without a favourite site, output is an empty list while the stored list stays untouched.
        return (favouriteSiteID != null) ? favouriteTreatmentIDs : new ArrayList<String>();
    }

    @JsonProperty("FavouriteTreatments")
    public void setFavouriteTreatmentIDs(ArrayList<String> favouriteTreatmentIDs) {
        // A list holding one blank entry has that entry removed from the given list itself, so it
        // becomes empty; the caller's list is stored, not copied, and null is stored as null.
        if (favouriteTreatmentIDs != null
        && favouriteTreatmentIDs.size() == 1
        && favouriteTreatmentIDs.get(0).trim().length() == 0) {
            favouriteTreatmentIDs.remove(0);
        }
        this.favouriteTreatmentIDs = favouriteTreatmentIDs;
    }

    public int getCustomerProgramID() {
        return customerProgramID;
    }

    /**
     * There is no JSON getter, so the program ID is read from input but never written; the same
     * holds for category name and bonus balance.
     */
    @JsonProperty("CustomerProgramId")
    public void setCustomerProgramID(int customerProgramID) {
        this.customerProgramID = customerProgramID;
    }

    public String getCustomerCategoryID() {
        return customerCategoryID;
    }

    @JsonProperty("customerCategoryId")
    @JsonSerialize(using = CustomSerializers.NonNullStringSerializer.class)
    public String _getCustomerCategoryID() {
        return (customerCategoryID == null) ? "" : customerCategoryID;
    }

    @JsonProperty("CustomerCategoryId")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setCustomerCategoryID(String customerCategoryID) {
        this.customerCategoryID = customerCategoryID;
    }

    public String getCustomerCategoryName() {
        return customerCategoryName;
    }

    @JsonProperty("CustomerCategoryName")
    public void setCustomerCategoryName(String customerCategoryName) {
        this.customerCategoryName = customerCategoryName;
    }

    public int getBonusBalance() {
        return bonusBalance;
    }

    @JsonProperty("BonusBalance")
    public void setBonusBalance(int bonusBalance) {
        this.bonusBalance = bonusBalance;
    }

    /**
     * Unlike most fields, input and output use the same key here.
     */
    @JsonProperty("BookingFlowVersion")
    public int getBookingFlowVersion() {
        return bookingFlowVersion;
    }

    @JsonProperty("BookingFlowVersion")
    public void setBookingFlowVersion(int bookingFlowVersion) {
        this.bookingFlowVersion = bookingFlowVersion;
    }

    public int getChainID() {
        return chainID;
    }

    /**
     * Without JsonProperty, chainID never comes from or goes to JSON; it is only set here or from
     * a parcel.
     */
    public void setChainID(int chainID) {
        this.chainID = chainID;
    }
}
