/*
 * Jackson-bound reply body that adds a Products list to the shared checksum, code and message
 * fields; unknown JSON properties are skipped.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Product;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetProductsResponseHandlerResponse extends RestResponseHandler.DefaultResponse {
    public ArrayList<Product> Products;
}
