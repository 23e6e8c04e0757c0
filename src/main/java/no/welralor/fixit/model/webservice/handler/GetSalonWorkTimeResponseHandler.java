/*
 * Takes the salon work-time list from a successful reply and passes it to the list callback
 * without caching it.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;

import no.welralor.fixit.model.vo.WorkTime;

public class GetSalonWorkTimeResponseHandler extends RestResponseHandler<GetSalonWorkTimeResponseHandler.Response> {

    /**
     * This class never reads this field; the callback receives only the list.
     */
    public Date date;
    
    @Override
    public void onSuccess(GetSalonWorkTimeResponseHandler.Response response) {
        onSuccess(response.SalonWorkTime);
    }

    public void onSuccess(ArrayList<WorkTime> worktime) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
        public ArrayList<WorkTime> SalonWorkTime;
    }
}
