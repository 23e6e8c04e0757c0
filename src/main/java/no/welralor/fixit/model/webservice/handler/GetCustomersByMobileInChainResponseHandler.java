/*
 * Delivers the customer profiles found for a mobile number, with each chain ID of 0 replaced by
 * the handler's chainID; Ticket is parsed but not read here.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Customer;

@SuppressWarnings("unused")
public class GetCustomersByMobileInChainResponseHandler extends RestResponseHandler<GetCustomersByMobileInChainResponseHandler.Response> {

    public int chainID;

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        // A missing list becomes an empty one, so neither the loop nor callers see null. For
        // example, profiles with chain IDs 0, 5 and 0 and a chainID of 2 end up as 2, 5 and 2.
        if(responseHandlerResponse.CustomerProfiles == null) {
            responseHandlerResponse.CustomerProfiles = new ArrayList<Customer>();
        }
        for(Customer customer : responseHandlerResponse.CustomerProfiles) {
            if(customer.getChainID() == 0) {
                customer.setChainID(chainID);
            }
        }
        onSuccess(responseHandlerResponse.CustomerProfiles);
	}

    public void onSuccess(ArrayList<Customer> customers) { }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public ArrayList<Customer> CustomerProfiles;
		public String Ticket;
	}
}
