/*
 * Handles a successful product-campaigns reply by replacing the session cache entry under the
 * handler's checksum with the reply's campaign list. It then passes that list to the list
 * callback, which does nothing unless a subclass overrides it.
 */
package no.welralor.fixit.model.webservice.handler;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.webservice.RestRequestCache;

public class GetProductCampaignsResponseHandler extends RestResponseHandler<GetProductCampaignsResponseHandlerResponse> {

    public void onSuccess(GetProductCampaignsResponseHandlerResponse response) {
        RestRequestCache.removeSessionObject(checksum);
        RestRequestCache.putSessionObject(response.Campaigns, checksum);
        onSuccess(response.Campaigns);
    }

    public void onSuccess(ArrayList<Campaign> campaigns) {

    }
}
