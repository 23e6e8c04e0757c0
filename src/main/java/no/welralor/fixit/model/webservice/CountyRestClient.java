/*
 * Fetches the list of counties with a GET whose only parameter is the inherited webserviceVersion,
 * sent as requestVersion.
 */
package no.welralor.fixit.model.webservice;

import no.welralor.fixit.model.webservice.handler.GetCountiesResponseHandler;

public class CountyRestClient extends RestClient {
	public static RestRequest<GetCountiesResponseHandler.Response> getCounties(GetCountiesResponseHandler handler) {
		RestRequestParams params = new RestRequestParams();
		params.put("requestVersion", webserviceVersion);

		return get("/GetCounties", params, GetCountiesResponseHandler.Response.class, handler);
	}
}
