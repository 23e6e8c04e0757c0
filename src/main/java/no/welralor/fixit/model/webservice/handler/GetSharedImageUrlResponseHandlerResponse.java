/*
 * Reply body that adds a single ImageUrl string; unknown JSON properties are ignored.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetSharedImageUrlResponseHandlerResponse extends RestResponseHandler.DefaultResponse {
    public String ImageUrl;
}
