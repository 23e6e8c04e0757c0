/*
 * Holds a county read from JSON, with a trimmed name and a salon count from Count. It also keeps a
 * transient list of checked chain ids that callers toggle with check and query with isChecked.
 */
package no.welralor.fixit.model.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class County {

	private int countyID;
	private String name;
	private int salonCount;

	public transient ArrayList<Chain> chains = new ArrayList<Chain>();

	public transient ArrayList<Integer> checked = new ArrayList<Integer>();

	/**
	 * Adds the id at most once when checkState is true and removes it when false, so checking 5
	 * twice leaves one 5. Because chainID is an Integer, remove matches the value rather than
	 * treating it as an index.
	 */
	public void check(Integer chainID, boolean checkState) {
		if (!checkState) {
			checked.remove(chainID);
		} else {
			if (!checked.contains(chainID))
				checked.add(chainID);
		}
	}

	public boolean isChecked(Integer chainID) {
		return checked.contains(chainID);
	}

	@Override
	public String toString() {
		return getName();
	}

	public int getCountyID() {
		return countyID;
	}

	@JsonProperty("CountyID")
	public void setCountyID(int countyID) {
		this.countyID = countyID;
	}

	public String getName() {
		return name;
	}

	@JsonProperty("CountyName")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setName(String name) {
		this.name = name;
	}

	public int getSalonCount() {
		return salonCount;
	}

	@JsonProperty("Count")
	public void setSalonCount(int salonCount) {
		this.salonCount = salonCount;
	}

}
