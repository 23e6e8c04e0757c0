/*
 * Takes the ProductDetails object from a successful reply and passes it to the one-argument
 * onSuccess, which does nothing unless a subclass overrides it. Nothing is written to the cache on
 * this path.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Product;

public class GetProductDetailsResponseHandler extends RestResponseHandler<GetProductDetailsResponseHandler.Response> {

    @Override
    public void onSuccess(GetProductDetailsResponseHandler.Response response) {
        onSuccess(response.ProductDetails);
    }

    public void onSuccess(Product product) {

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
        public Product ProductDetails;
    }

}
