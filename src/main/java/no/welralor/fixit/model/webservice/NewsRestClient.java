/*
 * Loads the news for the current chain. It returns a session-cached list when the cache has one
 * for maxAge, and otherwise calls GetNews with the stored checksum and the customer ID.
 */
package no.welralor.fixit.model.webservice;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.webservice.handler.GetNewsResponseHandler;

public class NewsRestClient extends RestClient {

	public static RestRequest<GetNewsResponseHandler.Response> getNews(GetNewsResponseHandler responseHandler) {
		// Uses 60 as maxAge.
		return getNews(60, responseHandler);
	}
	
	public static RestRequest<GetNewsResponseHandler.Response> getNews(final int maxAge, GetNewsResponseHandler responseHandler) {
		String chainid = Integer.toString(FixITCoreApplication.getChainID());
		String checksumKey = "Checksum_GetNewsRequest_" + chainid;
		responseHandler.checksumKey = checksumKey;
		responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);
		// The session cache is looked up by the checksum read from RestRequestCache, not by the
		// key string itself, and maxAge is passed along as the limit.
		ArrayList sessionCached = (ArrayList) RestRequestCache.getSessionObject(responseHandler.checksum, maxAge);
		if (sessionCached != null) {
			responseHandler.onSuccess(sessionCached);
			responseHandler.onFinish();
			return null;
		}
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.4");
		requestParams.put("chainid", chainid);
		requestParams.put("checksum", responseHandler.checksum);
		requestParams.put("customerid", FixITCoreApplication.getCustomerID());
		return get("/GetNews", requestParams, GetNewsResponseHandler.Response.class, responseHandler);
	}
}
