/*
 * Takes the Rating value from a successful reply and passes it to the rating callback, which does
 * nothing unless a subclass overrides it. The reply is not cached.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Appointment;

public class GetRatingResponseHandler extends RestResponseHandler<GetRatingResponseHandler.Response> {

    @Override
    public void onSuccess(GetRatingResponseHandler.Response response) {
        onSuccess(response.Rating);
    }

    public void onSuccess(Appointment.Rating rating) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
        public Appointment.Rating Rating;
    }
}
