/*
 * Passes the ImageUrl string of a successful reply to the String callback, which does nothing
 * until overridden.
 */
package no.welralor.fixit.model.webservice.handler;

public class GetSharedImageUrlResponseHandler extends RestResponseHandler<GetSharedImageUrlResponseHandlerResponse> {

    public void onSuccess(GetSharedImageUrlResponseHandlerResponse response) {
        onSuccess(response.ImageUrl);
    }

    public void onSuccess(String imageUrl) {

    }

}
