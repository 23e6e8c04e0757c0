/*
 * Describes a staff member read from JSON by capitalised keys and passed between Android
 * components as a Parcelable, on top of the ImageOwner parent's parcel data. The static lookups
 * find an employee by ID in a list. The image URL setter turns scheme-less URLs into http ones,
 * and toString lets an entry without an ID act as a titled placeholder.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

/**
 * Plain getters are hidden from Jackson, so input fills only the annotated setters, and unknown
 * keys are skipped.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Employee extends ImageOwner implements Parcelable {

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        public Employee createFromParcel(Parcel source) {
            return new Employee(source);
        }

        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };

    /**
     * Uses the index search and maps -1 to null, so a missing or null ID yields null, not an
     * exception.
     */
    public static Employee employeeWithEmployeeID(String employeeID, ArrayList<Employee> employees) {
        int employeeIndex = indexOfEmployeeWithEmployeeID(employeeID, employees);
        return (employeeIndex != -1) ? employees.get(employeeIndex) : null;
    }

    /**
     * Linear scan for the first employee whose ID equals the given one; a null ID or list, or no
     * match, gives -1.
     */
    public static int indexOfEmployeeWithEmployeeID(String employeeID, ArrayList<Employee> employees) {
        if (employeeID != null && employees != null) {
            for (int i = 0; i < employees.size(); i++) {
                if (employeeID.equals(employees.get(i).getEmployeeID())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private String employeeID;
    private String siteID;
    private String firstName;
    private String lastName;
    private String title;
    private String description;
    private String imageUrlRounded;

    public Employee() {
        super();
    }

    /**
     * Parent data is read first, then the fields in exactly the order writeToParcel writes them;
     * any mismatch shifts every later value.
     */
    private Employee(Parcel source) {
        super(source);
        employeeID = source.readString();
        siteID = source.readString();
        firstName = source.readString();
        lastName = source.readString();
        title = source.readString();
        description = source.readString();
        imageUrlRounded = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent first mirrors super(source) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(employeeID);
        dest.writeString(siteID);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrlRounded);
    }

    @Override
    @JsonIgnore
    public int getImageOwnerType() {
        // Fixed owner type code for employees, distinct from Customer's 2.
        return 3;
    }

    /**
     * Text shown by toString for an entry without an employee ID.
     */
    public transient String defaultListTitle;

    @Override
    public String toString() {
        // An employee with an ID shows only the first name; without an ID, defaultListTitle is
        // shown, which may be null.
        if (employeeID != null) {
            return getFirstName();
        }
        return defaultListTitle;
    }

    @Override
    @JsonIgnore
    public String getImageOwnerID() {
        // The employee ID serves as this object's ID in the ImageOwner contract.
        return getEmployeeID();
    }

    public String getEmployeeID() {
        return employeeID;
    }

    @JsonProperty("EmployeeID")
    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public String getSiteID() {
        return siteID;
    }

    @JsonProperty("SiteID")
    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("FirstName")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @JsonProperty("LastName")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("Title")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("Description")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrlRounded() {
        return imageUrlRounded;
    }

    @JsonProperty("ImageUrlRounded")
    @JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
    public void setImageUrlRounded(String imageUrlRounded) {
        this.imageUrlRounded = (imageUrlRounded != null && imageUrlRounded.startsWith("//")) ? "http:" + imageUrlRounded : imageUrlRounded;
    }
}
