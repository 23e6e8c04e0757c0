/*
 * Takes the updated appointment from a successful reply and passes it to the appointment callback,
 * which is empty until overridden.
 */
package no.welralor.fixit.model.webservice.handler;

import no.welralor.fixit.model.vo.Appointment;

public class MovePickupDeadlineResponseHandler extends RestResponseHandler<MovePickupDeadlineResponseHandlerResponse> {

    public void onSuccess(MovePickupDeadlineResponseHandlerResponse response) {
        onSuccess(response.ResponseAppointment);
    }

    public void onSuccess(Appointment appointment) {

    }

}
