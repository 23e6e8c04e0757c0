/*
 * Passes the CountyChains list of a chains-by-county reply to the list overload, which does
 * nothing unless a caller overrides it.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Chain;

@SuppressWarnings("unused")
public class GetChainsByCountyResponseHandler extends RestResponseHandler<GetChainsByCountyResponseHandler.Response> {

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        onSuccess(responseHandlerResponse.CountyChains);
	}

    public void onSuccess(ArrayList<Chain> chains) { }

    /**
     * Jackson skips unknown properties; a missing CountyChains stays null and is passed on as
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public ArrayList<Chain> CountyChains;
	}
}
