/*
 * Delivers customer profiles and stores two values in application-wide state: the reply's request
 * ticket and, when none is stored yet, the first profile's mobile number.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Customer;

@SuppressWarnings("unused")
public class GetCustomersResponseHandler extends RestResponseHandler<GetCustomersResponseHandler.Response> {

	@Override
	public void onSuccess(Response responseHandlerResponse) {
		// The ticket is stored even when the reply holds no profiles.
		FixITCoreApplication.setRequestTicket(responseHandlerResponse.Ticket);
		if(responseHandlerResponse.CustomerProfiles != null && responseHandlerResponse.CustomerProfiles.size() > 0) {
			for(Customer customer : responseHandlerResponse.CustomerProfiles) {
				// Each profile's chain ID is overwritten with the reply's ChainId, whatever value
				// it had.
				customer.setChainID(responseHandlerResponse.ChainId);
			}
			// Only the first profile's mobile number is used, and only if none is stored yet. A
			// null or empty list skips both steps and is passed on unchanged.
			if(!FixITCoreApplication.hasRequestMobile()) {
				FixITCoreApplication.setRequestMobile(responseHandlerResponse.CustomerProfiles.get(0).getMobile());
			}
		}
        onSuccess(responseHandlerResponse.CustomerProfiles);
	}

    public void onSuccess(ArrayList<Customer> customers) { }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public ArrayList<Customer> CustomerProfiles;
		public String Ticket;
		public int ChainId;
	}
}
