/*
 * Holds one chain record read from JSON: a trimmed name, a description, theme fields, a salon
 * count taken from the Count key, and sites from ChainSites. Getters are hidden from Jackson's
 * auto-detection and unknown keys are ignored, so only the annotated setters and the ChainSites
 * field take part in mapping. The transient fields hold state set by callers: sites, a selected
 * site id and a customer. The ImageOwner overrides key images by chain id.
 */
package no.welralor.fixit.model.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chain extends ImageOwner {

	private int chainID;
	private String name;
	private String description;
	private String themeName;
	private String themeVersion; 
	private int salonCount;

	public transient ArrayList<Site> sites = new ArrayList<Site>();
	@JsonProperty("ChainSites")
	public ArrayList<Site> chainSites = new ArrayList<Site>();

	public transient String selectedSiteID;

	@Override
	@JsonIgnore
	public String getImageOwnerID() {
		// The image owner id is the chain id as text, so chain 12 gives "12".
		return Integer.toString(getChainID());
	}

	public transient Customer customer;

	public Chain() {
		super();
	}

	@Override
	public String toString() {
		return getName();
	}

	public int getChainID() {
		return chainID;
	}

	@JsonProperty("ChainID")
	public void setChainID(int chainID) {
		this.chainID = chainID;
	}

	public String getName() {
		return name;
	}

	/**
	 * Surrounding whitespace is stripped on read, so " Name " is stored as "Name".
	 */
	@JsonProperty("ChainName")
	@JsonDeserialize(using = CustomSerializers.TrimmedStringDeserializer.class)
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}

	public int getSalonCount() {
		return salonCount;
	}

	@JsonProperty("Count")
	public void setSalonCount(int salonCount) {
		this.salonCount = salonCount;
	}

	public String getThemeName() {
		return themeName;
	}

	@JsonProperty("ThemeName")
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getThemeVersion() {
		return themeVersion;
	}

	@JsonProperty("ThemeVersion")
	public void setThemeVersion(String themeVersion) {
		this.themeVersion = themeVersion;
	}
	
	@Override
	@JsonIgnore
	public int getImageOwnerType() {
		return 6;
	}
}
