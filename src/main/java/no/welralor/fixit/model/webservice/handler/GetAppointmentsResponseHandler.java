/*
 * Delivers the Bookings list of an appointments reply. On failure it falls back first to a cached
 * reply, then to an empty list.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.webservice.RestRequestCache;

@SuppressWarnings("unused")
public class GetAppointmentsResponseHandler  extends RestResponseHandler<GetAppointmentsResponseHandler.Response> {

    @Override
    public void onSuccess(Response responseHandlerResponse) {
        onSuccess(responseHandlerResponse.Bookings);
	}

    /**
     * Tries each fallback in order: a cached Response under the inherited checksum with non-null
     * Bookings, then an empty list when the last response carried code 250, then the base failure
     * handling. A cache read error goes to processGeneralFailure instead, and every branch
     * returns, so only one callback fires.
     */
    @Override
    protected void handleFailureMessage(Throwable throwable) {
        try {
            Response r = RestRequestCache.getObject(checksum, Response.class);
            if(r != null && r.Bookings != null) {
                onSuccess(r.Bookings);
                return;
            }
            if(this.response != null && this.response.ResponseCode == 250) {
                onSuccess(new ArrayList<Appointment>());
                return;
            }

        } catch(Exception ex) {
            processGeneralFailure(ex);
            return;
		}
		super.handleFailureMessage(throwable);
	}

	public void onSuccess(ArrayList<Appointment> appointments) { }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public ArrayList<Appointment> Bookings;
	}
}
