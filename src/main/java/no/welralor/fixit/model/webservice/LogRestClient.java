/*
 * Sends view and click statistics for campaigns and news, posting each to its own operation
 * together with the customer ID. View calls are de-duplicated for the session through a static map
 * keyed by chain ID, operation and item ID, so an item is logged at most once per operation and
 * chain until resetLog clears the map. When nothing is left to send, the handler gets
 * onSuccess(null) and onFinish and the method returns null. URL and product clicks skip the map
 * and always post.
 */
package no.welralor.fixit.model.webservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.NumberUtil;

public class LogRestClient extends RestClient {

	private static final String LOG_CAMPAIGNS_LIST_VIEW = "/LogCampaignsListView";
	private static final String LOG_CAMPAIGNS_DETAILED_VIEW = "/LogCampaignDetailedView";
	private static final String LOG_NEWS_LIST_VIEW = "/LogNewsListView";
	private static final String LOG_NEWS_DETAILED_VIEW = "/LogNewsDetailedView";
	private static final String LOG_NEWS_URL_CLICK = "/LogNewsUrlClick";
	private static final String LOG_NEWS_PRODUCT_CLICK = "/LogNewsProductClick";

	/**
	 * Each params class fixes its own requestVersion, so list views and detailed views carry
	 * separate version values.
	 */
	public static class LogCampaignsListViewRequestParams extends DefaultRequestParams {
		public String customerId;
		public String requestVersion = "2.1";
		public ArrayList<String> campaignIdList;
	}

	public static class LogCampaignsDetailedViewRequestParams extends DefaultRequestParams {
		public String customerId;
		public String requestVersion = "2.2";
		public String campaignId;
	}

	public static class LogNewsListViewRequestParams extends DefaultRequestParams {
		public String customerId;
		public String requestVersion = "2.1";
		public ArrayList<Integer> newsIdList;
	}

	public static class LogNewsDetailedViewRequestParams extends DefaultRequestParams {
		public String customerId;
		public String requestVersion = "2.1";
		public Integer newsId;
	}

	public static void resetLog() {
		sessionLogged.clear();
	}

	/**
	 * Values are only ever set to true, so the presence of a key is what marks an item as logged.
	 */
	private static HashMap<String, Boolean> sessionLogged = new HashMap<String, Boolean>();

	private static boolean isLogged(final String id, final String operation) {
		boolean isLogged = false;
		// Example: chain 7, operation "/LogNewsListView" and ID "12" give the key
		// "7_/LogNewsListView_12". The chain ID keeps the logs of different chains apart.
		String key = FixITCoreApplication.getChainID() + "_" + operation + "_" + id;
		Boolean result = sessionLogged.get(key);
		if (result != null) {
			isLogged = result;
		}

		return isLogged;
	}

	private static void setLogged(final String key, final String operation) {
		sessionLogged.put(FixITCoreApplication.getChainID() + "_" + operation + "_" + key, true);
	}

	/**
	 * Ids are marked as logged while filtering, before any request is sent, so a failed post is
	 * not repeated in the same session. An id that appears twice in one list is kept only the
	 * first time.
	 */
	private static ArrayList<String> removeLoggedIds(ArrayList<String> ids, final String operation) {
		ArrayList<String> idsCopy = new ArrayList<String>();
		for (String id : ids) {
			if (!isLogged(id, operation)) {
				setLogged(id, operation);
				idsCopy.add(id);
			}
		}
		return idsCopy;
	}

	// keep only numeric ids
	private static ArrayList<String> removeNonNumericIds(List<String> ids) {
		ArrayList<String> idsCopy = new ArrayList<String>();
		for (String id : ids) {
			if (NumberUtil.isNumeric(id))
				idsCopy.add(id);
		}
		return idsCopy;
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> logCampaignsListView(final List<String> campaignIds,
	        final RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {

		// Non-numeric ids are dropped before de-duplication, so they are never marked. Example:
		// ["5", "x", "5"] becomes ["5"].
		ArrayList<String> ids = removeLoggedIds(removeNonNumericIds(campaignIds), LOG_CAMPAIGNS_LIST_VIEW);
		if (ids.isEmpty()) {
			responseHandler.onSuccess(null);
			responseHandler.onFinish();
			return null;
		}

		LogCampaignsListViewRequestParams requestParams = new LogCampaignsListViewRequestParams();
		requestParams.customerId = FixITCoreApplication.getCustomerID();

		requestParams.campaignIdList = ids;

		return post(LOG_CAMPAIGNS_LIST_VIEW, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> logCampaignDetailedView(final String campaignId,
	        final RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {

		// A non-numeric or already logged campaign ID still reports success without posting.
		if (NumberUtil.isNumeric(campaignId) && !isLogged(campaignId, LOG_CAMPAIGNS_DETAILED_VIEW)) {
			LogCampaignsDetailedViewRequestParams requestParams = new LogCampaignsDetailedViewRequestParams();
			requestParams.customerId = FixITCoreApplication.getCustomerID();
			requestParams.campaignId = campaignId;
			// Marked before the post, as in the list view.
			setLogged(campaignId, LOG_CAMPAIGNS_DETAILED_VIEW);
			return post(LOG_CAMPAIGNS_DETAILED_VIEW, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
		}
		else {
			responseHandler.onSuccess(null);
			responseHandler.onFinish();
			return null;
		}
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> logNewsListView(final ArrayList<String> newsIds,
	        final RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {
		// News ids are not filtered for digits; each new id must parse as an int in the loop
		// below.
		ArrayList<String> ids = removeLoggedIds(newsIds, LOG_NEWS_LIST_VIEW);
		if (ids.isEmpty()) {
			responseHandler.onSuccess(null);
			responseHandler.onFinish();
			return null;
		}
		// The server receives news ids as integers, while the de-duplication keys stay strings.
		ArrayList<Integer> idList = new ArrayList<Integer>();
		for (String id : ids) {
			idList.add(Integer.parseInt(id));
		}
		LogNewsListViewRequestParams requestParams = new LogNewsListViewRequestParams();
		requestParams.customerId = FixITCoreApplication.getCustomerID();
		requestParams.newsIdList = idList;
		return post(LOG_NEWS_LIST_VIEW, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> logNewsDetailedView(final String newsId,
	        final RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {
		// newsId is not checked for digits and must parse as an int.
		if (isLogged(newsId, LOG_NEWS_DETAILED_VIEW)) {
			responseHandler.onSuccess(null);
			responseHandler.onFinish();
			return null;
		}
		LogNewsDetailedViewRequestParams requestParams = new LogNewsDetailedViewRequestParams();
		requestParams.customerId = FixITCoreApplication.getCustomerID();
		requestParams.newsId = Integer.parseInt(newsId);
		setLogged(newsId, LOG_NEWS_DETAILED_VIEW);
		return post(LOG_NEWS_DETAILED_VIEW, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> logNewsUrlClick(String newsId,
	        RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {
		// Reuses the detailed-view params, so a click carries requestVersion "2.1" and a numeric
		// newsId; clicks are never de-duplicated.
		LogNewsDetailedViewRequestParams requestParams = new LogNewsDetailedViewRequestParams();
		requestParams.customerId = FixITCoreApplication.getCustomerID();
		requestParams.newsId = Integer.parseInt(newsId);
		return post(LOG_NEWS_URL_CLICK, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> logNewsProductClick(String newsId,
	        RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {
		LogNewsDetailedViewRequestParams requestParams = new LogNewsDetailedViewRequestParams();
		requestParams.customerId = FixITCoreApplication.getCustomerID();
		requestParams.newsId = Integer.parseInt(newsId);
		return post(LOG_NEWS_PRODUCT_CLICK, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}

}
