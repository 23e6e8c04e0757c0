/*
 * Turns the conditions-text reply into a small HTML string and passes it to the String overload;
 * DateString is parsed but not used here.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@SuppressWarnings("unused")
public class GetAppConditionsTextResponseHandler extends RestResponseHandler<GetAppConditionsTextResponseHandler.Response> {

	@Override
	public void onSuccess(Response response) {
        // Title fills the h1 and Body the p. A null field is printed as "null", so Title "Terms"
        // with a null Body gives <h1>Terms</h1><p>null</p>.
        onSuccess(String.format("<h1>%1$s</h1><p>%2$s</p>", response.Title, response.Body));
	}

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public String Title;
		public String Body;
		public String DateString;
	}

    public void onSuccess(String html) { }
}
