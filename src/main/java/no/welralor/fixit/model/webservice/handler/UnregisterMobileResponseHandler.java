/*
 * On a successful unregister reply, clears the app-wide push registration record for this
 * handler's chainID, then passes the reply message to the String callback.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.FixITCoreApplication;

public class UnregisterMobileResponseHandler extends RestResponseHandler<UnregisterMobileResponseHandler.Response> {

	public int chainID;

	@Override
	public void onSuccess(Response response) {
		FixITCoreApplication.removePushRegisteredForChainOnServer(chainID);
		onSuccess(response.ResponseMessage);
	}

	public void onSuccess(String responseMessage) {

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {

		/**
		 * Returns false instead of the DefaultResponse default.
		 */
		@Override
		public boolean shouldCacheWithCheckSum() {
			return false;
		}
	}
}
