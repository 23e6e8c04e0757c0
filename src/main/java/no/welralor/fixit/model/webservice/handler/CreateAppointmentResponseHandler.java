/*
 * Takes the created appointment out of the server reply and passes it to the Appointment overload,
 * which does nothing unless a caller overrides it.
 */
package no.welralor.fixit.model.webservice.handler;

import no.welralor.fixit.model.vo.Appointment;

@SuppressWarnings("unused")
public class CreateAppointmentResponseHandler extends RestResponseHandler<CreateAppointmentResponseHandlerResponse> {

    @Override
    public void onSuccess(CreateAppointmentResponseHandlerResponse responseHandlerResponse) {
        onSuccess(responseHandlerResponse.Appointment);
    }

    public void onSuccess(Appointment appointment) { }
}
