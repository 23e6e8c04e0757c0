/*
 * Takes the Appointment out of a product-reservation reply and passes it to the Appointment
 * overload, which is empty unless a caller overrides it.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Appointment;

public class CreateProductReservationResponseHandler  extends RestResponseHandler<CreateProductReservationResponseHandler.Response> {

    @Override
    public void onSuccess(CreateProductReservationResponseHandler.Response responseHandlerResponse) {
        Appointment appointment = responseHandlerResponse.Appointment;
        onSuccess(appointment);
    }

    public void onSuccess(Appointment appointment) { }

    /**
     * Reply body mapped by Jackson; if the JSON has no Appointment the field stays null, and
     * onSuccess passes that null on.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
        public Appointment Appointment;
    }
}
