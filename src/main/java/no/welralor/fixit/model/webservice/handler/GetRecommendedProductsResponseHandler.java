/*
 * Handles a successful recommendations reply by storing the whole reply in the session cache under
 * the handler's checksum. It then sets an empty recommendation to null and passes the recommended
 * products, the recommendation and the recently bought products to a three-argument callback.
 */
package no.welralor.fixit.model.webservice.handler;

import android.text.TextUtils;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.webservice.RestRequestCache;

public class GetRecommendedProductsResponseHandler extends RestResponseHandler<GetRecommendedProductsResponseHandler.Response> {

    @Override
    public void onSuccess(Response response) {
        RestRequestCache.removeSessionObject(checksum);
        RestRequestCache.putSessionObject(response, checksum);

        // TextUtils.isEmpty is true for null or zero-length text, so a recommendation without text
        // reaches the callback as null; this step runs after the caching step above.
        if (response.RecommendationData != null && TextUtils.isEmpty(response.RecommendationData.getRecommendationText())) {
            response.RecommendationData = null;
        }

        onSuccess(response.RecommendedProducts, response.RecommendationData, response.RecentlyBoughtProducts);
    }

    public void onSuccess(ArrayList<Product> recommendedProducts, Recommendation recommendationMessage, ArrayList<Product> recentlyCustomerBoughtProductArray) {

    }

    public static class Response extends DefaultResponse {
        public ArrayList<Product> RecommendedProducts;
        public Recommendation RecommendationData;
        public ArrayList<Product> RecentlyBoughtProducts;
    }
}
