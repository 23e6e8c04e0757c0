/*
 * Raw-typed handler whose default-response callback is empty. The four-argument overload for
 * campaigns, products, a recommendation and recommended products does nothing unless a caller
 * overrides it.
 */
package no.welralor.fixit.model.webservice.handler;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;

@SuppressWarnings("unchecked")
public class GetAllProductsResponseHandler extends RestResponseHandler {

    @Override
    public void onSuccess(DefaultResponse response) { }

    public void onSuccess(ArrayList<Campaign> campaigns, ArrayList<Product> productList, Recommendation recommendation, ArrayList<Product> recommendationList) { }

}
