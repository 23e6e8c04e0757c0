/*
 * Describes a customer program that is read from JSON by capitalised keys and passed between
 * Android components as a Parcelable. The static lookups find a program by its numeric ID in a
 * list, treating ID 0 as no program. Parcel writing and reading must keep the same field order,
 * with booleans sent as 1 or 0.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Plain getters are hidden from Jackson, so JSON input fills only the annotated setters, and
 * unknown keys are ignored.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerProgram implements Parcelable {

    public static final Creator<CustomerProgram> CREATOR = new Creator<CustomerProgram>() {
        public CustomerProgram createFromParcel(Parcel source) {
            return new CustomerProgram(source);
        }

        public CustomerProgram[] newArray(int size) {
            return new CustomerProgram[size];
        }
    };

    /**
     * Delegates to the index search and turns -1 into null, so a caller gets either the matching
     * program or null, never an exception for a missing ID.
     */
    public static CustomerProgram customerProgramWithCustomerProgramID(int customerProgramID, ArrayList<CustomerProgram> customerPrograms) {
        int index = indexOfCustomerProgramWithCustomerProgramID(customerProgramID, customerPrograms);
        return (index != -1) ? customerPrograms.get(index) : null;
    }

    /**
     * Linear scan that returns the first index whose program ID matches; ID 0, a null list or no
     * match give -1. For example, with programs [4, 7], ID 7 gives 1 and ID 0 gives -1 even if a
     * program with ID 0 exists.
     */
    public static int indexOfCustomerProgramWithCustomerProgramID(int customerProgramID, ArrayList<CustomerProgram> customerPrograms) {
        if (customerProgramID != 0 && customerPrograms != null) {
            for (int i = 0; i < customerPrograms.size(); i++) {
                if (customerProgramID == customerPrograms.get(i).getCustomerProgramID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int customerProgramID;
    private String name;
    private String info;
    private String conditions;
    private String defaultCustomerCategoryID;
    private boolean useCategoryAsDisplayName;
    private boolean showTeaser;
    private boolean allowSignUp;

    public CustomerProgram() {
        super();
    }

    /**
     * Reads fields in the order writeToParcel writes them; there is no parent state, so reading
     * starts with the ID.
     */
    private CustomerProgram(Parcel source) {
        this();
        customerProgramID = source.readInt();
        name = source.readString();
        info = source.readString();
        conditions = source.readString();
        defaultCustomerCategoryID = source.readString();
        // Only 1 reads as true; any other int reads as false.
        useCategoryAsDisplayName = (source.readInt() == 1) ? true : false;
        showTeaser = (source.readInt() == 1) ? true : false;
        allowSignUp = (source.readInt() == 1) ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay in step with the Parcel constructor, or every later field
        // is read into the wrong slot.
        dest.writeInt(customerProgramID);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(conditions);
        dest.writeString(defaultCustomerCategoryID);
        dest.writeInt(useCategoryAsDisplayName ? 1 : 0);
        dest.writeInt(showTeaser ? 1 : 0);
        dest.writeInt(allowSignUp ? 1 : 0);
    }

    public int getCustomerProgramID() {
        return customerProgramID;
    }

    @JsonProperty("Id")
    public void setCustomerProgramID(int customerProgramID) {
        this.customerProgramID = customerProgramID;
    }

    public String getInfo() {
        return info;
    }

    @JsonProperty("Info")
    public void setInfo(String info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    public String getConditions() {
        return conditions;
    }

    @JsonProperty("Conditions")
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getDefaultCustomerCategoryID() {
        return defaultCustomerCategoryID;
    }

    @JsonProperty("DefaultCustomerCategoryId")
    public void setDefaultCustomerCategoryID(String defaultCustomerCategoryID) {
        this.defaultCustomerCategoryID = defaultCustomerCategoryID;
    }

    public boolean isUseCategoryAsDisplayName() {
        return useCategoryAsDisplayName;
    }

    @JsonProperty("UseCategoryAsDisplayName")
    public void setUseCategoryAsDisplayName(boolean showcategory) {
        this.useCategoryAsDisplayName = showcategory;
    }

    public boolean isShowTeaser() {
        return showTeaser;
    }

    @JsonProperty("ShowTeaser")
    public void setShowTeaser(boolean showteaser) {
        this.showTeaser = showteaser;
    }

    public boolean isAllowSignUp() {
        return allowSignUp;
    }

    @JsonProperty("AllowSignUp")
    public void setAllowSignUp(boolean allowSignUp) {
        this.allowSignUp = allowSignUp;
    }
}
