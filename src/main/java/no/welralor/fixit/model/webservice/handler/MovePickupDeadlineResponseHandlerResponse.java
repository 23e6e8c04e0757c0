/*
 * Reply body that adds the returned appointment; unknown JSON properties are ignored.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Appointment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MovePickupDeadlineResponseHandlerResponse extends RestResponseHandler.DefaultResponse{
    public Appointment ResponseAppointment;
}
