/*
 * Passes the Counties list of a counties reply to the list overload, which does nothing unless a
 * caller overrides it.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.County;

@SuppressWarnings("unused")
public class GetCountiesResponseHandler extends RestResponseHandler<GetCountiesResponseHandler.Response> {

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        onSuccess(responseHandlerResponse.Counties);
	}

    public void onSuccess(ArrayList<County> counties) { }

	/**
	 * Jackson skips unknown properties; a missing Counties stays null and is passed on as null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public ArrayList<County> Counties;
	}
}
