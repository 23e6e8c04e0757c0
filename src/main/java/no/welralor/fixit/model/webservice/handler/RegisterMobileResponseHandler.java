/*
 * On a successful registration reply, records app-wide that push registration reached the server,
 * then passes the reply message to the String callback.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.FixITCoreApplication;

public class RegisterMobileResponseHandler extends RestResponseHandler<RegisterMobileResponseHandler.Response> {

    @Override
    public void onSuccess(Response response) {
        FixITCoreApplication.setPushRegisteredOnServer();
        onSuccess(response.ResponseMessage);
    }

    public void onSuccess(String responseMessage) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {

        /**
         * Returns false, replacing the DefaultResponse default of true.
         */
        @Override
        public boolean shouldCacheWithCheckSum() {
            return false;
        }
    }
}
