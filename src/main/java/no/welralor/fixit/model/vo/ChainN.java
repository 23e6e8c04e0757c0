/*
 * A lightweight chain record that Jackson maps straight onto public fields from ChainId, ChainName
 * and ChainSites, ignoring any other keys.
 */
package no.welralor.fixit.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChainN {

	@JsonProperty("ChainId")
	public int ChainID;
	@JsonProperty("ChainName")
	public String ChainName;
	@JsonProperty("ChainSites")
	public ArrayList<Site> chainSites = new ArrayList<Site>();

	public ChainN() {
		super();
	}
}
