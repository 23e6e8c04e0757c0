/*
 * Passes the Campaigns list of a campaigns reply, typed as Product items, to the list overload,
 * which callers override.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Product;

@SuppressWarnings("unused")
public class GetCampaignsResponseHandler extends RestResponseHandler<GetCampaignsResponseHandler.Response> {

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        onSuccess(responseHandlerResponse.Campaigns);
	}

    public void onSuccess(ArrayList<Product> campaigns) { }

    /**
     * Unknown JSON properties are ignored, so extra server fields do not make parsing fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public ArrayList<Product> Campaigns;
	}
}
