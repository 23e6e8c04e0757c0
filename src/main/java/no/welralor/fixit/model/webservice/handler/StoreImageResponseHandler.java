/*
 * After a successful image upload, removes the cache entries under the old checksum and adopts the
 * checksum the server returned. It then writes bitmapData to the file cache under that checksum
 * and reports the reply message, followed by the cache's path for it, through the callbacks.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;
import java.util.Date;

import no.welralor.fixit.model.webservice.RestRequestCache;

public class StoreImageResponseHandler extends RestResponseHandler<StoreImageResponseHandler.Response> {

    public byte[] bitmapData;

    @Override
    public void onSuccess(Response response) {
//        remove old cached files
        RestRequestCache.removeSessionObject(checksum);
        RestRequestCache.removeObject(checksum);
        // This must come after the two removals above, which need the old checksum.
        checksum = response.CheckSum;
		boolean isCached = RestRequestCache.putObject(bitmapData, checksum, checksumKey);
		// The Date is put in the session cache only when writing the image data succeeded.
		if (isCached) {
	        RestRequestCache.putSessionObject(new Date(), checksum);
		}
        // The message callback runs first, then the overload that matches the path lookup's return
        // type.
        onSuccess(response.ResponseMessage);
        onSuccess(RestRequestCache.getFilePathForChecksum(checksum));
    }

    public void onSuccess(String responseMessage) {

    }

    public void onSuccess(File cachedFile) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
        @Override
        public boolean shouldCacheWithCheckSum() {
            return false;
        }
    }
}
