/*
 * Reply body for creating an appointment: the default response fields plus the created
 * Appointment, with unknown JSON properties ignored.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Appointment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateAppointmentResponseHandlerResponse
		extends RestResponseHandler.DefaultResponse {

	public Appointment Appointment;

}
