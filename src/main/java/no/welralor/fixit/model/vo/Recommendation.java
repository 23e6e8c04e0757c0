/*
 * Holds a recommendation text with employee and department details, filled by Jackson through
 * annotated setters and passed between components as a Parcelable. It uses the image owner base
 * only for the image URL: its owner ID is null and its type is 0. So without a URL its tag is
 * "ImageOwner_null_0", and its Impl copy carries a null ID. Parcel order starts with the base URL
 * and matches between the Parcel constructor and writeToParcel.
 */
package no.welralor.fixit.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendation extends ImageOwner implements Parcelable {

  private String employeeId;
  private String employeeFirstName;
  private String departmentName;
  private Date registeredDate;
  private String recommendationText;
  
  public Recommendation() { }

  @Override
  public String getImageOwnerID() {
    return null;
  }
  
  @Override
  public int getImageOwnerType() {
    return 0;
  }
  
  /* Parcelable */
  private Recommendation(Parcel in){
    super(in);
    employeeId = in.readString();
    employeeFirstName = in.readString();
    departmentName = in.readString();
    // The date travels as epoch milliseconds, and -1 stands for a missing date.
    long date = in.readLong();
    registeredDate = date == -1 ? null : new Date(date);
    recommendationText = in.readString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
    parcel.writeString(employeeId);
    parcel.writeString(employeeFirstName);
    parcel.writeString(departmentName);
    // A null date is written as -1 so that the Parcel constructor can restore it as null.
    parcel.writeLong(registeredDate != null ? registeredDate.getTime() : -1);
    parcel.writeString(recommendationText);
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Recommendation> CREATOR = new Parcelable.Creator<Recommendation>() {
    public Recommendation createFromParcel(Parcel in) {
      return new Recommendation(in);
    }

    public Recommendation[] newArray(int size) {
      return new Recommendation[size];
    }
  };

  public String getEmployeeId() {
    return employeeId;
  }

  @JsonProperty("EmployeeId")
  public void setEmployeeId(String employeeId) {
    this.employeeId = employeeId;
  }

  public String getEmployeeFirstName() {
    return employeeFirstName;
  }

  @JsonProperty("EmployeeFirstName")
  public void setEmployeeFirstName(String employeeFirstName) {
    this.employeeFirstName = employeeFirstName;
  }

  public String getDepartmentName() {
    return departmentName;
  }

  @JsonProperty("DepartmentName")
  public void setDepartmentName(String departmentName) {
    this.departmentName = departmentName;
  }

  public Date getRegisteredDate() {
    return registeredDate;
  }

  /**
   * The custom deserializer parses this date instead of Jackson's default date handling.
   */
  @JsonDeserialize(using = CustomSerializers.NorwegianDateDeserializer.class)
  @JsonProperty("RegisteredDate")
  public void setRegisteredDate(Date registeredDate) {
    this.registeredDate = registeredDate;
  }

  public String getRecommendationText() {
    return recommendationText;
  }

  /**
   * Bound to the JSON key RecomendationText exactly as it is spelled there.
   */
  @JsonProperty("RecomendationText")
  public void setRecommendationText(String recommendationText) {
    this.recommendationText = recommendationText;
  }
}
