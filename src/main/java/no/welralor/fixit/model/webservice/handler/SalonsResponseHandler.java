/*
 * Accepts a successful salons reply whose body has only the shared fields and does nothing with
 * it; no typed callback is offered.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class SalonsResponseHandler extends RestResponseHandler<SalonsResponseHandler.Response> {

    @Override
    public void onSuccess(SalonsResponseHandler.Response response) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends RestResponseHandler.DefaultResponse {

    }
}
