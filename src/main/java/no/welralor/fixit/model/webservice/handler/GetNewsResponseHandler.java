/*
 * Delivers the News list and stores it in the session cache under the inherited checksum. On
 * failure it uses a cached reply, then an empty list for code 250, then the base handling.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.News;
import no.welralor.fixit.model.webservice.RestRequestCache;

@SuppressWarnings("unused")
public class GetNewsResponseHandler extends RestResponseHandler<GetNewsResponseHandler.Response> {

	@Override
	public void onSuccess(Response response) {
        RestRequestCache.putSessionObject(response.News, checksum);
        onSuccess(response.News);
	}

	@Override
	protected void handleFailureMessage(Throwable throwable) {
		try {
			// A cached Response with News goes back through onSuccess(Response), which stores it
			// in the session cache again. A cache read error ends in processGeneralFailure, and
			// each branch returns so only one callback fires.
			Response r = RestRequestCache.getObject(checksum, Response.class);
			if(r != null && r.News != null) {
				onSuccess(r);
				return;
			}
			if(this.response != null && this.response.ResponseCode == 250) {
				onSuccess(new ArrayList<News>());
				return;
			}
        } catch(Exception ex) {
			processGeneralFailure(ex);
			return;
		}
		super.handleFailureMessage(throwable);
	}

    public void onSuccess(ArrayList<News> newsList) { }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public ArrayList<News> News;
	}
}
