/*
 * Jackson-bound reply body that adds a Campaigns list to the shared checksum, code and message
 * fields; unknown JSON properties are ignored.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Campaign;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetProductCampaignsResponseHandlerResponse extends RestResponseHandler.DefaultResponse {
    public ArrayList<Campaign> Campaigns;
}
