/*
 * Wraps a Volley JSON request so that the response body is decoded with the charset named in its
 * headers and mapped by Jackson onto the given DefaultResponse subtype. The handler serves as both
 * the success and the error listener. After a successful parse, a response that asks for checksum
 * caching replaces the handler's previous disk copy.
 */
package no.welralor.fixit.model.webservice;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.UnsupportedEncodingException;

import no.welralor.fixit.model.webservice.handler.RestResponseHandler;

public class RestRequest<T extends RestResponseHandler.DefaultResponse> extends JsonRequest<T> {
	
    private final Class<T> clazz;
    
    RestResponseHandler<T> handler;
    
    public RestRequest(int method, String url, String requestBody, Class<T> responseType, RestResponseHandler<T> handler) {

        // The same handler is passed as listener and error listener. Its onStart runs here, when
        // the request is built, before it is queued.
        super(method, url, requestBody, handler, handler);
        
        clazz = responseType;
        this.handler = handler;
        
        handler.onStart();

    }
     
    public RestRequest(String url, RestClient.DefaultRequestParams params, Class<T> responseType, RestResponseHandler<T> handler) throws JsonProcessingException {
    
        // The body is the params JSON; a serialization error propagates to the caller,
        // RestClient.post.
        this(Request.Method.POST, url, params.toJson(), responseType, handler);
        
    }
    
    public RestRequest(String url, Class<T> responseType, RestResponseHandler<T> handler) {
    
        // A null body makes this a plain GET.
        this(Request.Method.GET, url, null, responseType, handler);
    
    }
    
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
    	
    	String json;
    	
		try {
			
			// Volley runs this on a worker thread. Bytes that cannot be decoded become a
			// ParseError before any JSON parsing.
			json = new String(response.data,  HttpHeaderParser.parseCharset(response.headers));
			
		} catch (Throwable e) {
			
			return Response.error(new ParseError(e));
			
		}
		
		try {

		    T jsonResponse = RestClient.getObjectMapper().reader(clazz).readValue(json);
		    
		    // Replace the previously cached copy with the new response on disk
		    if (handler.isSuccessResponse(jsonResponse) && jsonResponse.shouldCacheWithCheckSum()) {
                
                // The old checksum's disk file and memory entry are dropped even when the new
                // response carries no CheckSum, which leaves nothing cached.
                if (handler.checksum != null) {
                    RestRequestCache.removeObject(handler.checksum);
                    RestRequestCache.removeSessionObject(handler.checksum);
                }
                
                if (jsonResponse.CheckSum != null) {
                    
                    handler.checksum = jsonResponse.CheckSum;
                    
                    // Stores the raw JSON under the new checksum and records it in preferences
                    // under handler.checksumKey; with a null key nothing is written.
                    RestRequestCache.putObject(json, handler.checksum, handler.checksumKey);
                    
                }
                
            }
		    
            return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
		    
		} catch (NullPointerException e) {
		    
		    // Every failure, including null dereferences in the caching step above, reaches the
		    // handler's error callback as a ParseError.
		    Log.e("fixit", "json npe", e);
			
			return Response.error(new ParseError(e));
			
		} catch (JsonParseException e) {
			
			Log.e("fixit", "json parse", e);
			
			return Response.error(new ParseError(e));
			
		} catch (Throwable e) {
			
			Log.e("fixit", "json", e);
			
			return Response.error(new ParseError(e));
			
		}
    	
    }
    
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

}
