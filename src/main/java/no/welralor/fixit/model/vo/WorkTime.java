/*
 * Holds one site's working slot range for a date, read from JSON by Jackson through the annotated
 * setters, with the "Site" key mapped to siteID. Slots are compared against column indexes, and
 * both ends of the range are inclusive.
 */
package no.welralor.fixit.model.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkTime {
	
	private String 		siteID;
	private String 		dateString;
	private int 		timeSlotFrom;
	private int 		timeSlotTo;
	
	public boolean isAvailableAtTimeColumnIndex(int index) {
		return index >= timeSlotFrom && index <= timeSlotTo;
	}
	/**
	 * This needs a strictly larger end: from 4 to 4 reports no work time, even though column 4
	 * counts as available above.
	 */
	public boolean hasWorkTime() {
		return timeSlotTo > timeSlotFrom;
	}
	/**
	 * True only when the range ends past index, so an index equal to timeSlotTo gives false.
	 */
	public boolean hasWorkTimeAfterColumnIndex(int index) {
		return timeSlotTo > index;
	}
	public String getSiteID() {
		return siteID;
	}
	@JsonProperty("Site")
	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}
	public String getDateString() {
		return dateString;
	}
	@JsonProperty("DateString")
	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
	public int getTimeSlotFrom() {
		return timeSlotFrom;
	}
	@JsonProperty("TimeSlotFrom")
	public void setTimeSlotFrom(int timeSlotFrom) {
		this.timeSlotFrom = timeSlotFrom;
	}
	public int getTimeSlotTo() {
		return timeSlotTo;
	}
	@JsonProperty("TimeSlotTo")
	public void setTimeSlotTo(int timeSlotTo) {
		this.timeSlotTo = timeSlotTo;
	}
}
