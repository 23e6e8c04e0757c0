/*
 * Builds and sends the site-related web service calls: app conditions text, chain and salon
 * status, salon lists by chain, location or search, employee and treatment lists, and the
 * customer's favourite salons. Most methods fill a RestRequestParams map with the session's
 * mobile, ticket and a per-endpoint request version. They then pass it, with the response class
 * and handler, to the inherited get or post. Several lookups first build a cache key from chain,
 * site and customer, resolve it to a checksum through RestRequestCache and, on an in-memory hit,
 * call the handler's onSuccess and onFinish directly. In that case they return null instead of a
 * request, so callers must accept a null RestRequest.
 */
package no.welralor.fixit.model.webservice;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.handler.GetAppConditionsTextResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetEmployeeTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetGCStatusResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetMyChainsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetPopularTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSalonStatusResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler;

public class SiteRestClient extends RestClient {

	/**
	 * Sends only the shared webserviceVersion, with no session mobile or ticket attached.
	 */
	public static RestRequest<GetAppConditionsTextResponseHandler.Response> getAppConditionsText(GetAppConditionsTextResponseHandler responseHandler) {
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestVersion", webserviceVersion);
		return get("/GetAppConditionsTextWithDate", requestParams, GetAppConditionsTextResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter status for kjeden
	 *
	 * @param responseHandler
	 */
	public static RestRequest<GetGCStatusResponseHandler.Response> getGCStatus(GetGCStatusResponseHandler responseHandler) {
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		// Pinned to version 1.1 rather than the shared webserviceVersion used by most other calls
		// here.
		requestParams.put("requestVersion", "1.1");
		// The chain ID goes out as a decimal string, e.g. chain 12 is sent as "12".
		requestParams.put("chainid", Integer.toString(FixITCoreApplication.getChainID()));

		return get("/GetChainByChainId", requestParams, GetGCStatusResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter status for kjeden og hvert salongs
	 *
	 * @param responseHandler
	 */
	public static RestRequest<GetSalonStatusResponseHandler.Response> getStatus(GetSalonStatusResponseHandler responseHandler) {
		String chainID = Integer.toString(FixITCoreApplication.getChainID());
		// Unlike the other cached lookups, this key is not resolved to a checksum first; the
		// handler keeps it and it is used directly as the session cache key, e.g. chain 7 gives
		// Checksum_GetSalonStatusRequest_7.
		responseHandler.checksum = "Checksum_GetSalonStatusRequest_" + chainID;

		HashMap result = (HashMap) RestRequestCache.getSessionObject(responseHandler.checksum, 30);
		// A stored status map skips the network entirely: the handler is completed synchronously
		// and the caller gets null instead of a request.
		if (result != null) {
			responseHandler.onSuccess(result);
			responseHandler.onFinish();
			return null;
		}

		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", webserviceVersion);
		requestParams.put("chainid", chainID);

		return get("/GetSalonStatus", requestParams, GetSalonStatusResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter alle salonger for gjeldende kjede.
	 *
	 * @param responseHandler
	 */
	public static RestRequest<GetSitesResponseHandler.Response> getSites(GetSitesResponseHandler responseHandler) {
		// Delegates using the chain ID currently held by FixITCoreApplication.
		return getSites(FixITCoreApplication.getChainID(), responseHandler);
	}

	/**
	 * Henter alle kjedens salonger gitt kjede-ID.
	 *
	 * @param responseHandler
	 */
	public static RestRequest<GetSitesResponseHandler.Response> getSites(int chainID, GetSitesResponseHandler responseHandler) {
		Log.i("fixit", "SiteRestClient.getSites start");

		String chainIDstr = Integer.toString(chainID);

		// The handler gets the chain ID, the key and the checksum before any request is made, so
		// they are set whether the result comes from memory or from the server.
		responseHandler.chainID = chainID;
		responseHandler.checksumKey = "Checksum_GetSitesRequest_" + chainIDstr;
		// Resolves the per-chain key to a stored checksum; that checksum, not the key, is what
		// indexes the session cache below.
		responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);

		ArrayList result = (ArrayList) RestRequestCache.getSessionObject(responseHandler.checksum);
		// On a hit the cached list is delivered through onSuccess then onFinish and no request is
		// made, so the return value is null.
		if (result != null) {
			Log.i("fixit", "SiteRestClient.getSites from memcache");
			responseHandler.onSuccess(result);
			responseHandler.onFinish();
			return null;
		} else if (!RestRequestCache.isCached(responseHandler.checksum))
			responseHandler.checksum = "0";

		// Reached when there is no in-memory list; by now the checksum is either the stored one or
		// "0" when RestRequestCache reports nothing cached for it.
		Log.i("fixit", "SiteRestClient.getSites not memcache");

		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.3");
		requestParams.put("chainid", chainIDstr);
		// Sends the checksum decided above, so the server receives "0" whenever no cached copy
		// exists.
		requestParams.put("checksum", responseHandler.checksum);

		return get("/GetSites", requestParams, GetSitesResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter alle ansatte med behandlinger
	 *
	 * @param site
	 * @param responseHandler
	 */
	public static RestRequest<GetEmployeeTreatmentsResponseHandler.Response> getEmployeeTreatments(Site site, GetEmployeeTreatmentsResponseHandler responseHandler) {
		// Fills in the site's ID and the customer ID from FixITCoreApplication, then uses the full
		// overload.
		return getEmployeeTreatments(site.getSiteID(), FixITCoreApplication.getCustomerID(), responseHandler);
	}

	/**
	 * Henter alle ansatte med behandlinger
	 *
	 * @param siteID
	 * @param responseHandler
	 */
	public static RestRequest<GetEmployeeTreatmentsResponseHandler.Response> getEmployeeTreatments(String siteID, GetEmployeeTreatmentsResponseHandler responseHandler) {
		return getEmployeeTreatments(siteID, FixITCoreApplication.getCustomerID(), responseHandler);
	}

	/**
	 * Henter alle ansatte med behandlinger
	 *
	 * @param siteID
	 * @param customerID
	 * @param responseHandler
	 */
	public static RestRequest<GetEmployeeTreatmentsResponseHandler.Response> getEmployeeTreatments(String siteID, String customerID, GetEmployeeTreatmentsResponseHandler responseHandler) {
		// A null site completes the handler at once with an empty treatment list and returns null
		// without building a key or a request.
		if (siteID == null) {
			responseHandler.onSuccess(new ArrayList<Treatment>());
			responseHandler.onFinish();
			return null;
		}

		int chainID = FixITCoreApplication.getChainID();
		// A null customer becomes an empty string so both the cache key and the customerId
		// parameter stay well-formed.
		if (customerID == null)
			customerID = "";

		// E.g. chain 3, site "A1" and no customer give
		// Checksum_GetEmployeeTreatmentsRequest_3_A1_, so each chain, site and customer
		// combination has its own cache entry.
		responseHandler.checksumKey = "Checksum_GetEmployeeTreatmentsRequest_" + chainID + "_" + siteID + "_" + customerID;
		responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);

		ArrayList result = (ArrayList) RestRequestCache.getSessionObject(responseHandler.checksum);
		// Cache hit: the stored list is handed to the handler synchronously and null is returned
		// instead of a request.
		if (result != null) {
			responseHandler.onSuccess(result);
			responseHandler.onFinish();
			return null;
		} else if (!RestRequestCache.isCached(responseHandler.checksum))
			responseHandler.checksum = "0";

		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.2");
		requestParams.put("customerId", customerID);
		requestParams.put("site", siteID);
		// Either the stored checksum or "0" from the isCached check above.
		requestParams.put("checksum", responseHandler.checksum);

		return get("/GetEmployeeTreatments", requestParams, GetEmployeeTreatmentsResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter de mest populære behandlingene til en salong
	 *
	 * @param siteID
	 * @param responseHandler
	 */
	public static RestRequest<GetPopularTreatmentsResponseHandler.Response> getPopularTreatments(String siteID, GetPopularTreatmentsResponseHandler responseHandler) {
		// A null site yields an empty list delivered synchronously and a null return.
		if (siteID == null) {
			responseHandler.onSuccess(new ArrayList<Treatment>());
			responseHandler.onFinish();
			return null;
		}

		// The key combines chain and site but not customer, so one cached list per site serves
		// every customer.
		responseHandler.checksumKey = "Checksum_GetPopularTreatmentsRequest_" + FixITCoreApplication.getChainID() + "_" + siteID;
		responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);

		ArrayList result = (ArrayList) RestRequestCache.getSessionObject(responseHandler.checksum);
		if (result != null) {
			responseHandler.onSuccess(result);
			responseHandler.onFinish();
			return null;
		} else if (!RestRequestCache.isCached(responseHandler.checksum))
			responseHandler.checksum = "0";

		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.1");
		requestParams.put("site", siteID);
		// Either the stored checksum or "0" when nothing is cached for it.
		requestParams.put("checksum", responseHandler.checksum);

		return get("/GetPopularTreatments", requestParams, GetPopularTreatmentsResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter de anbefalte behandlingene
	 *
	 * @param siteID
	 * @param customerID
	 * @param responseHandler
	 */
	public static RestRequest<GetRecommendedTreatmentsResponseHandler.Response> getRecommendedTreatments(String siteID, String customerID,
			GetRecommendedTreatmentsResponseHandler responseHandler) {
		// A null site completes with an empty list and a new Recommendation, so the handler always
		// receives both arguments non-null on this path.
		if (siteID == null) {
			responseHandler.onSuccess(new ArrayList<Treatment>(), new Recommendation());
			responseHandler.onFinish();
			return null;
		}

		int chainID = FixITCoreApplication.getChainID();
		// A null customer becomes an empty string, keeping the key and the customerId parameter
		// well-formed.
		if (customerID == null)
			customerID = "";

		// Key covers chain, site and customer, e.g. chain 3, site "B2", customer "55" gives
		// Checksum_GetRecommendedTreatmentsRequest_3_B2_55.
		responseHandler.checksumKey = "Checksum_GetRecommendedTreatmentsRequest_" + chainID + "_" + siteID + "_" + customerID;
		responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);

		ArrayList result1 = (ArrayList) RestRequestCache.getSessionObject(null);
		Recommendation recommendation = (Recommendation) RestRequestCache.getSessionObject(null);
		if (result1 != null) {
			responseHandler.onSuccess(result1, recommendation);
			responseHandler.onFinish();
			return null;
		} else if (!RestRequestCache.isCached(responseHandler.checksum))
			responseHandler.checksum = "0";

		// Unlike the other cached lookups in this class, no checksum parameter is added to this
		// request.
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.2");
		requestParams.put("site", siteID);
		requestParams.put("customerId", customerID);

		return get("/GetRecommendedTreatments", requestParams, GetRecommendedTreatmentsResponseHandler.Response.class, responseHandler);
	}


	/**
	 * Finner salonger basert på posisjon
	 *
	 * @param latitude
	 * @param longitude
	 * @param responseHandler
	 */
	public static RestRequest<GetSitesResponseHandler.Response> getSitesByLocation(double latitude, double longitude, GetSitesResponseHandler responseHandler) {
		// Needs no session mobile or ticket; coordinates are formatted with Double.toString, e.g.
		// 59.91 is sent as "59.91".
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestVersion", webserviceVersion);
		requestParams.put("latitude", Double.toString(latitude));
		requestParams.put("longitude", Double.toString(longitude));

		return get("/GetSitesByLocation", requestParams, GetSitesResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Finner salonger basert på query
	 *
	 * @param query
	 * @param responseHandler
	 */
	public static RestRequest<GetSitesResponseHandler.Response> getSitesBySearch(String query, GetSitesResponseHandler responseHandler) {
		// Free-text search with only the shared version and the query string.
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestVersion", webserviceVersion);
		requestParams.put("search", query);

		return get("/GetSitesBySearch", requestParams, GetSitesResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Finner salonger basert på query sortert etter posisjon
	 *
	 * @param query
	 * @param latitude
	 * @param longitude
	 * @param responseHandler
	 */
	public static RestRequest<GetSitesResponseHandler.Response> getSitesBySearch(String query, double latitude, double longitude, GetSitesResponseHandler responseHandler) {
		// Same /GetSitesBySearch endpoint as the plain search, with the coordinates added as
		// strings.
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestVersion", webserviceVersion);
		requestParams.put("search", query);
		requestParams.put("latitude", Double.toString(latitude));
		requestParams.put("longitude", Double.toString(longitude));

		return get("/GetSitesBySearch", requestParams, GetSitesResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Henter favorittsalonger for kunden (flere kjeder)
	 */
	public static RestRequest<GetMyChainsResponseHandler.Response> getMySalons(GetMyChainsResponseHandler responseHandler) {
		RestRequestParams params = new RestRequestParams();
		params.put("requestVersion", webserviceVersion);
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		// mobile is only sent when a current customer exists; otherwise the parameter is left out.
		if (FixITCoreApplication.currCustomer != null) {
			params.put("mobile", FixITCoreApplication.currCustomer.getMobile());
		}

		// Locally stored favourite chain IDs are sent as a list of strings, e.g. [4, 9] becomes
		// ["4", "9"].
		ArrayList<Integer> chainIDs = FixITCoreApplication.getFavoriteChainIDs();

		if (chainIDs != null && chainIDs.size() > 0) {
			ArrayList<String> chainIDs2 = new ArrayList<String>();
			for (Integer chainID : chainIDs) {
				chainIDs2.add(String.valueOf(chainID));
			}
			if (chainIDs2.size() > 0) {
				params.put("chainIds", chainIDs2);
			} else {
				params.put("chainIds", "");
			}

			// Removed right after being attached and before the request completes, so later calls
			// omit chainIds unless new favourites are stored again.
			FixITCoreApplication.removeFavoriteChains();
		}

		return get("/GetMySalons", params, GetMyChainsResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Legge til en salong blant favorittsalongene
	 */
	public static RestRequest<SalonsResponseHandler.Response> addToMySalons(int siteID, SalonsResponseHandler responseHandler) {
		// Posts a typed params object rather than a map; siteId is sent as a string and mobile
		// stays unset when there is no current customer.
		SalonsRequestParams params = new SalonsRequestParams();
		params.siteId = String.valueOf(siteID);
		if (FixITCoreApplication.currCustomer != null) {
			params.mobile = FixITCoreApplication.currCustomer.getMobile();
		}

		return post("/AddToMySalons", params, SalonsResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Fjerne en salong fra favorittsalonger
	 */
	public static RestRequest<SalonsResponseHandler.Response> removeFromMySalons(int siteID, SalonsResponseHandler responseHandler) {
		// Mirrors addToMySalons with the same body fields, posted to the removal endpoint.
		SalonsRequestParams params = new SalonsRequestParams();
		params.siteId = String.valueOf(siteID);
		if (FixITCoreApplication.currCustomer != null) {
			params.mobile = FixITCoreApplication.currCustomer.getMobile();
		}

		return post("/RemoveFromMySalons", params, SalonsResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Body shared by the add and remove favourite calls, on top of the fields inherited from
	 * DefaultRequestParams.
	 */
	public static class SalonsRequestParams extends RestClient.DefaultRequestParams {
		public String siteId, mobile;
	}

}
