/*
 * Builds a Chain from a chain-lookup reply and passes it to the Chain overload, which callers
 * override.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.Chain;

public class GetChainByChainIdResponseHandler extends RestResponseHandler<GetChainByChainIdResponseHandler.Response> {

	/**
	 * Chain ID the request was made for. The reply carries only a name and an image URL, so this
	 * value becomes the chain's ID and must be set before the reply arrives.
	 */
	public int chainID;

	@Override
	public void onSuccess(Response responseHandlerResponse) {
        Chain chain = new Chain();
        chain.setName(responseHandlerResponse.ChainName);
        chain.setChainID(chainID);
        chain.setImageUrl(responseHandlerResponse.ImageUrl);
		onSuccess(chain);
	}

    public void onSuccess(Chain chain) { }

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends DefaultResponse {
		public String ChainName;
        public String ImageUrl;
	}
}
