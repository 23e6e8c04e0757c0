/*
 * Parses a gift card status reply into a GiftcardActive flag that defaults to false. The success
 * callback has an empty body, and failures use the base handling unchanged.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class GetGCStatusResponseHandler extends RestResponseHandler<GetGCStatusResponseHandler.Response> {


    @Override
    protected void handleFailureMessage(Throwable throwable) {
        super.handleFailureMessage(throwable);
    }

    @Override
    public void onSuccess(Response response) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {

        public boolean GiftcardActive = false;

    }
}
