/*
 * Builds and queues Volley HTTP requests against the configured web-service base URL. All calls
 * share one Jackson mapper and one request queue, each created lazily on first use. GET calls
 * append RestRequestParams as a query string, while POST calls serialize a DefaultRequestParams
 * object as the JSON body. Both hand the result to RestRequest and report setup exceptions to the
 * handler's processGeneralFailure instead of throwing.
 */
package no.welralor.fixit.model.webservice;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;

abstract public class RestClient {
	
	private static ObjectMapper objectMapper = null;
	
	/**
	 * Common POST body fields: Jackson writes these public fields as JSON properties, with values
	 * read once when the object is constructed.
	 */
	public static class DefaultRequestParams {
		
		public String requestVersion;
		public String requestMobile;
		public String requestTicket;
		
		public DefaultRequestParams() {
			requestVersion = webserviceVersion;
			requestMobile = FixITCoreApplication.getRequestMobile();
			requestTicket = FixITCoreApplication.getRequestTicket();
		}
		
		public String toJson() throws JsonProcessingException {
			return getObjectMapper().writeValueAsString(this);
		}
		
	}
	
	public static ObjectMapper getObjectMapper() {
		
		// Created on first call and then reused, so the requests and the disk cache all read JSON
		// through the same mapper.
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
		}
		
		return objectMapper;
		
	}
	
	private static RequestQueue requestQueue;
	
	protected static String baseURL = FixITCoreApplication.getWebserviceURL();
	protected static String webserviceVersion = FixITCoreApplication.getWebserviceVersion();
	
	public static RequestQueue getRequestQueue() {
		// Created on first call with the application object and reused for every later request.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(FixITCoreApplication.getApp());
		}
		return requestQueue;
	}

	protected static String getAbsoluteUrl(String relativeUrl) {
		return baseURL + relativeUrl;
	}
	
	protected static  String getAbsoluteUrl(String relativeUrl, RestRequestParams params) {
		return getUrlWithQueryString(getAbsoluteUrl(relativeUrl), params);
	}
	
	/**
	 * When set, each GET URL is also written to the Crashlytics log as well as the logcat line.
	 */
	public static boolean log_get_to_crashlytics = false;
    
    public static String getUrlWithQueryString(String url, RestRequestParams params) {

        if (params != null) {

            String paramString = params.getParamString();

            // The separator depends on whether the URL already has a query: "list" plus "a=1"
            // gives "list?a=1", while "list?id=2" gives "list?id=2&a=1". Null params leave the URL
            // unchanged.
            if (url.indexOf("?") == -1) {
                url += "?" + paramString;
            } else {
                url += "&" + paramString;
            }

        }

        return url;
    }
	
	public static <T extends RestResponseHandler.DefaultResponse> RestRequest<T> get(String relativeUrl, RestRequestParams params, Class<T> responseType, RestResponseHandler<T> handler) {
	    
	    RestRequest<T> rreq = null;
	    
	    try {
	        
	        // The app version is added only when params exist, so a GET without params carries no
	        // appVersion.
	        if (params != null) {
	            params.put("appVersion", "1.9.3");
	        }
	        
	        String url = getUrlWithQueryString(getAbsoluteUrl(relativeUrl), params);
            
            Log.i("fixit", "GET " + url);

            if (log_get_to_crashlytics) {
                FirebaseCrashlytics.getInstance().log("GET " + url);
            }
            
	        rreq = new RestRequest<>(url, responseType, handler);
	        // 15 s timeout, up to 2 retries, and a backoff multiplier of 1, so each attempt keeps
	        // the same 15 s timeout.
	        rreq.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
	        
	        getRequestQueue().add(rreq);
	        
	    } catch (Exception ex) {
	        
	        // Any exception while building or queuing goes to the handler, and the method then
	        // returns null instead of a request.
	        handler.processGeneralFailure(ex);
	        
	    }
	    
	    return rreq;
	    
	}
    
    public static <T extends RestResponseHandler.DefaultResponse> RestRequest<T> post(String relativeUrl, DefaultRequestParams params, Class<T> responseType, RestResponseHandler<T> handler) {
    
        RestRequest<T> rreq = null;
        
        try {
            
            String url = getAbsoluteUrl(relativeUrl);
            
            rreq = new RestRequest<T>(url, params, responseType, handler);
            // 60 s timeout and no retries, so Volley never sends a slow POST a second time.
            rreq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            
            getRequestQueue().add(rreq);
            
        } catch (Exception ex) {
            
            // A serialization failure from DefaultRequestParams.toJson, or null params, ends here
            // as a general failure and a null return.
            handler.processGeneralFailure(ex);
            
        }
        
        return rreq;
    
    }
    
}
