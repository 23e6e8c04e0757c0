/*
 * Holds one employee's availability for one date, filled by Jackson from the JSON keys ID,
 * AvailableTimeString and DateString; unknown keys are ignored and getters are not auto-detected.
 * availableTimeString is read one character per time column, with '1' meaning available. The query
 * methods return false instead of throwing on a null string or an index outside it.
 */
package no.welralor.fixit.model.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
public class AvailableTime
{
    private String employeeID;
    private String availableTimeString;
    private String dateString;
    
    public boolean isAvailableAtTimeColumnIndex(int index) {
    	boolean available = false;
    	try {
	    	// For "0110", index 1 gives true, while index 0 gives false and index 4 throws and
	    	// also gives false.
	    	char availableChar = availableTimeString.charAt(index);
	    	available = '1' == availableChar;
		}
		catch (Exception e) {}
		return available;
    }
    
    public boolean hasAvailableTime() {
    	boolean hasAvailabletime = false;
    	try {
	    	hasAvailabletime = availableTimeString.contains("1");
		}
		catch (Exception e) {}
		return hasAvailabletime;
    }
    
    public boolean hasAvailableTimeAfterColumnIndex(int index) {
    	boolean hasAvailabletime = false;
    	try {
	    	// substring(index) includes the column at index itself: for "0010", index 2 gives true
	    	// and index 3 false. An index equal to the length gives an empty string, so false.
	    	String substring = availableTimeString.substring(index);
	        hasAvailabletime = substring.contains("1");
		}
		catch (Exception e) {}
		return hasAvailabletime;
    }

	public String getEmployeeID()
	{
		return employeeID;
	}

    @JsonProperty("ID")
	public void setEmployeeID(String employeeId)
	{
		this.employeeID = employeeId;
	}

	public String getAvailableTimeString()
	{
		return availableTimeString;
	}

    @JsonProperty("AvailableTimeString")
	public void setAvailableTimeString(String availableTime)
	{
		this.availableTimeString = availableTime;
	}

	public String getDateString()
	{
		return dateString;
	}

    @JsonProperty("DateString")
	public void setDateString(String date)
	{
		this.dateString = date;
	}
}
