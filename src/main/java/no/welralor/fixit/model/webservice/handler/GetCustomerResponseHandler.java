/*
 * Loads one customer profile, fills in a missing chain ID, stores the profile in the session cache
 * under the inherited checksum and delivers it. A reply without a profile is treated as a failure,
 * which tries a cached Response before the base failure handling.
 */
package no.welralor.fixit.model.webservice.handler;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.RestClientException;
import no.welralor.fixit.model.webservice.RestRequestCache;

public class GetCustomerResponseHandler extends RestResponseHandler<GetCustomerResponseHandler.Response> {

	public int chainID;

	@Override
	public void onSuccess(Response responseHandlerResponse) {
		// A null profile becomes a RestClientException carrying the reply's code and a localized
		// message. It is routed through handleFailureMessage, so a cached profile can still be
		// delivered.
		if(responseHandlerResponse.CustomerProfile == null) {
			handleFailureMessage(new RestClientException(responseHandlerResponse.ResponseCode, FixITCoreApplication.getApp().getString(R.string.webservice_missing_customer_error)));
		} 
		else {
			if(responseHandlerResponse.CustomerProfile.getChainID() == 0) {
				responseHandlerResponse.CustomerProfile.setChainID(chainID);
			}
			RestRequestCache.putSessionObject(responseHandlerResponse.CustomerProfile, checksum);
			onSuccess(responseHandlerResponse.CustomerProfile);
		}
	}

	@Override
	protected void handleFailureMessage(Throwable throwable) {
		try {
			// A cached Response with a profile goes back through onSuccess(Response), which takes
			// the non-null branch, so it cannot loop back here. A cache read error is logged and
			// reported as a general failure.
			Response r = RestRequestCache.getObject(checksum, Response.class);
			if(r != null && r.CustomerProfile != null) {
				onSuccess(r);
				return;
			}
		} catch(Exception ex) {
			Log.e("fixit", "error reading customer cache", ex);
			processGeneralFailure(ex);
			return;
		}
		super.handleFailureMessage(throwable);
	}

    public void onSuccess(Customer customer) { }

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public Customer CustomerProfile;
	}
}
