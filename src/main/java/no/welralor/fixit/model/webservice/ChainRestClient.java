/*
 * Requests chain data from the web service, either the chains in a county or one chain by its ID.
 * Both calls send the inherited webserviceVersion as requestVersion rather than a fixed string.
 */
package no.welralor.fixit.model.webservice;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.County;
import no.welralor.fixit.model.webservice.handler.GetChainByChainIdResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetChainsByCountyResponseHandler;

public class ChainRestClient extends RestClient {
	/**
	 * Overload that sends only the county's ID.
	 */
	public static RestRequest<GetChainsByCountyResponseHandler.Response> getChainsByCounty(final County county, GetChainsByCountyResponseHandler handler) {
		return getChainsByCounty(county.getCountyID(), handler);
	}

	public static RestRequest<GetChainsByCountyResponseHandler.Response> getChainsByCounty(int countyID, GetChainsByCountyResponseHandler handler) {
		RestRequestParams params = new RestRequestParams();
		// Unlike getChainByChainID, this call adds no requestMobile or requestTicket.
		params.put("requestVersion", webserviceVersion);
		params.put("countyid", Integer.toString(countyID));

		return get("/GetChainsByCounty", params, GetChainsByCountyResponseHandler.Response.class, handler);
	}

	public static RestRequest<GetChainByChainIdResponseHandler.Response> getChainByChainID(int id, GetChainByChainIdResponseHandler handler) {
		// Stores the requested ID on the handler before sending.
		handler.chainID = id;

		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", webserviceVersion);
		params.put("chainid", Integer.toString(id));

		return get("/GetChainByChainId", params, GetChainByChainIdResponseHandler.Response.class, handler);
	}
}
