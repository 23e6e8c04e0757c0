/*
 * Handles the reply to a customer-creation request by passing the parsed CustomerProfile to the
 * Customer overload, which callers override.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Customer;

public class CreateCustomerResponseHandler extends RestResponseHandler<CreateCustomerResponseHandler.Response> {

    public int chainID;

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        // A profile whose chain ID is 0 gets this handler's chainID, so setting chainID to 7
        // yields a customer in chain 7. A null profile skips this step and is still passed on as
        // null.
        if(responseHandlerResponse.CustomerProfile != null && responseHandlerResponse.CustomerProfile.getChainID() == 0) {
            responseHandlerResponse.CustomerProfile.setChainID(chainID);
        }
        onSuccess(responseHandlerResponse.CustomerProfile);
	}

    public void onSuccess(Customer customer) { }

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public Customer CustomerProfile;
	}
}
