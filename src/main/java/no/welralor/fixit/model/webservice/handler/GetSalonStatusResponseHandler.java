/*
 * Stores the salon-to-flag map from a successful status reply in the session cache under the
 * handler's checksum and passes the map to the map callback. ThemeName and ThemeVersion are
 * deserialized but not read here.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

import no.welralor.fixit.model.webservice.RestRequestCache;

public class GetSalonStatusResponseHandler extends RestResponseHandler<GetSalonStatusResponseHandler.Response> {

    @Override
    public void onSuccess(Response response) {
        RestRequestCache.removeSessionObject(checksum);
        RestRequestCache.putSessionObject(response.Salons, checksum);
        onSuccess(response.Salons);
    }

    /**
     * Delivers the salon map again from the response saved by onResponse, so onResponse must have
     * run first; the cache is not touched.
     */
    void themeRequestDone() {
        onSuccess(response.Salons);
    }

    public void onSuccess(HashMap<String, Boolean> salons) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {

        /**
         * Returns false, replacing the default of true from DefaultResponse.
         */
        @Override
        public boolean shouldCacheWithCheckSum() {
            return false;
        }

        public String ThemeName;
        public String ThemeVersion;
        public HashMap<String, Boolean> Salons;
    }
}
