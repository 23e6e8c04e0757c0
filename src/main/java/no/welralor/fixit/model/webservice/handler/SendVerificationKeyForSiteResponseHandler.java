/*
 * Passes the message of a successful site verification-key reply to the String callback, which
 * does nothing until overridden.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class SendVerificationKeyForSiteResponseHandler extends RestResponseHandler<SendVerificationKeyForSiteResponseHandler.Response> {

    @Override
    public void onSuccess(SendVerificationKeyForSiteResponseHandler.Response response) {
        onSuccess(response.ResponseMessage);
    }

    public void onSuccess(String responseMessage) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {

        /**
         * Returns false, replacing the default of true inherited from DefaultResponse.
         */
        @Override
        public boolean shouldCacheWithCheckSum() {
            return false;
        }
    }
}
