/*
 * Handles a successful products reply by replacing the session cache entry under the handler's
 * checksum with the product list. It then passes that list to the list callback, which is empty
 * until overridden.
 */
package no.welralor.fixit.model.webservice.handler;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.webservice.RestRequestCache;

public class GetProductsResponseHandler extends RestResponseHandler<GetProductsResponseHandlerResponse> {

    public void onSuccess(GetProductsResponseHandlerResponse response) {
        RestRequestCache.removeSessionObject(checksum);
        RestRequestCache.putSessionObject(response.Products, checksum);
        onSuccess(response.Products);
    }

    public void onSuccess(ArrayList<Product> products) {

    }

}
