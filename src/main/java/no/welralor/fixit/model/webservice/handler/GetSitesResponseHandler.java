/*
 * Delivers a reply's site list and falls back to a copy on disk when the request fails. On
 * success, missing chain IDs are filled in, the list is put in the session cache under checksum,
 * and the list callback is called. On failure, a stored Response is read by the same checksum and
 * replayed through onSuccess.
 */
package no.welralor.fixit.model.webservice.handler;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.RestRequestCache;

public class GetSitesResponseHandler extends RestResponseHandler<GetSitesResponseHandler.Response> {

    public int chainID;

    @Override
    public void onSuccess(Response response) {
        // A site changes only when its chain ID is 0 and chainID is positive. For example, with
        // chainID 7 a site with 0 becomes 7 and a site with 3 keeps 3.
        if (chainID > 0 && response.Sites != null) {
            for (Site s : response.Sites) {
                if (s.getChainID() == 0) {
                    s.setChainID(chainID);
                }
            }
        }
        RestRequestCache.putSessionObject(response.Sites, checksum);

        onSuccess(response.Sites);
    }

    /**
     * If no stored copy with sites exists, the base failure path runs; an error while reading the
     * cache goes to processGeneralFailure instead.
     */
    protected void handleFailureMessage(Throwable error) {
        try {
            response = RestRequestCache.getObject(checksum, Response.class);
            if (response != null && response.Sites != null) {
                onSuccess(response);
                return;
            }
        } catch (Exception e) {
            Log.i("fixit", "SiteRestClient.getSites diskcache failure");
            processGeneralFailure(e);
            return;
        }
        super.handleFailureMessage(error);
    }

    public void onSuccess(ArrayList<Site> sites) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
        public ArrayList<Site> Sites;
    }
}
