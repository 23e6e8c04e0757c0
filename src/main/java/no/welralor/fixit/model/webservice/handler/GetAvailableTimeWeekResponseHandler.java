/*
 * Passes the AvailableTimes list from a week-availability reply to the list overload, which
 * callers override; the list is null when the JSON lacks it.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;

import no.welralor.fixit.model.vo.AvailableTime;

@SuppressWarnings("unused")
public class GetAvailableTimeWeekResponseHandler extends RestResponseHandler<GetAvailableTimeWeekResponseHandler.Response> {

    public Date date;

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        onSuccess(responseHandlerResponse.AvailableTimes);
	}

    public void onSuccess(ArrayList<AvailableTime> availableTimes) { }

	/**
	 * Reply body mapped by Jackson, with unknown JSON properties ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public ArrayList<AvailableTime> AvailableTimes;
	}
}
