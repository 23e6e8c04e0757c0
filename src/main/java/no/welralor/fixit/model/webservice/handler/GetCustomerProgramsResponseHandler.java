/*
 * Passes the CustomerPrograms list of a programs reply to the list overload, which callers
 * override.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.CustomerProgram;

@SuppressWarnings("unused")
public class GetCustomerProgramsResponseHandler extends RestResponseHandler<GetCustomerProgramsResponseHandler.Response> {

	@Override
	public void onSuccess(Response response) {
        onSuccess(response.CustomerPrograms);
	}

    public void onSuccess(ArrayList<CustomerProgram> customerPrograms) { }

	/**
	 * Unknown JSON properties are ignored; a missing CustomerPrograms stays null and is passed on
	 * as null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public ArrayList<CustomerProgram> CustomerPrograms;
	}
}
