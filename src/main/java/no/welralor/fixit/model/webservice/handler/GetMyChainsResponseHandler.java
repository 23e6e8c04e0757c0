/*
 * Passes the Chains list of a my-chains reply, typed as ChainN items, to the list overload, which
 * callers override.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.ChainN;

@SuppressWarnings("unused")
public class GetMyChainsResponseHandler extends RestResponseHandler<GetMyChainsResponseHandler.Response> {

	@Override
	public void onSuccess(Response response) {
        onSuccess(response.Chains);
	}

    public void onSuccess(ArrayList<ChainN> chains) { }

	/**
	 * Unknown JSON properties are ignored; a missing Chains stays null and is passed on as null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public ArrayList<ChainN> Chains;
	}
}
