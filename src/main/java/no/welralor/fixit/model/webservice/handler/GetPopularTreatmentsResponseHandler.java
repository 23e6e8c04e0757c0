/*
 * Delivers the popular-treatments list and stores it in the session cache under the inherited
 * checksum. On failure it falls back to a cached reply, then to an empty list for code 250, then
 * to the base handling.
 */
package no.welralor.fixit.model.webservice.handler;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.RestRequestCache;

@SuppressWarnings("unused")
public class GetPopularTreatmentsResponseHandler extends RestResponseHandler<GetPopularTreatmentsResponseHandler.Response> {

	@Override
	public void onSuccess(Response response) {
        RestRequestCache.putSessionObject(response.Treatments, checksum);
        onSuccess(response.Treatments);
	}

	@Override
	protected void handleFailureMessage(Throwable throwable) {
		try {
            // A cached Response with Treatments goes back through onSuccess(Response), which
            // stores it in the session cache again. A cache read error goes to
            // processGeneralFailure and skips the base handling.
            Response r = RestRequestCache.getObject(checksum, Response.class);
            if(r != null && r.Treatments != null) {
                onSuccess(r);
                return;
            }
			if(this.response != null && this.response.ResponseCode == 250) {
                onSuccess(new ArrayList<Treatment>());
				return;
			}
		} catch(Exception ex) {
			processGeneralFailure(ex);
			return;
		}
		super.handleFailureMessage(throwable);
	}

    public void onSuccess(ArrayList<Treatment> treatments) { }

    public static class Response extends DefaultResponse {
		public ArrayList<Treatment> Treatments;
	}
}
