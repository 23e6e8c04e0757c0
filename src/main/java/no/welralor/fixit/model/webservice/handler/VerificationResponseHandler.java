/*
 * Handles a successful verification reply by storing the returned ticket app-wide and filling in
 * missing chain IDs on the customer profiles. It then passes the profile list to the list
 * callback.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Customer;

public class VerificationResponseHandler extends RestResponseHandler<VerificationResponseHandler.Response> {

    public int chainID;

    @Override
    public void onSuccess(VerificationResponseHandler.Response response) {
        FixITCoreApplication.setRequestTicket(response.Ticket);
        // A missing list becomes an empty one, so neither the loop below nor the callback sees
        // null.
        if (response.CustomerProfiles == null) {
            response.CustomerProfiles = new ArrayList<Customer>();
        }
        for (Customer c : response.CustomerProfiles) {
            // Only profiles with chain ID 0 change. For example, with chainID 5 a 0 becomes 5 and
            // a nonzero ID is kept.
            if (c.getChainID() == 0) {
                c.setChainID(chainID);
            }
        }
        onSuccess(response.CustomerProfiles);
    }

    public void onSuccess(ArrayList<Customer> customerProfiles) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public String Ticket;
		public ArrayList<Customer> CustomerProfiles;
	}
}
