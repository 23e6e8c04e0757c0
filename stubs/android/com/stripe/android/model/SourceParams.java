// Stand-in for the Stripe billing SDK (com.stripe.android.model.SourceParams): parameters of a payment source.
package com.stripe.android.model;

import java.util.Map;

/**
 * Both factories ignore their arguments and return empty params, where the SDK fills the API
 * parameters from them.
 */
public final class SourceParams {

    private Map<String, String> metadata;
    private Map<String, ?> apiParameterMap;

    private SourceParams() {
    }

    public static SourceParams createCardParams(CardParams cardParams) {
        return new SourceParams();
    }

    public static SourceParams createThreeDSecureParams(long amount, String currency, String returnUrl, String cardId) {
        return new SourceParams();
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public Map<String, ?> getApiParameterMap() {
        return apiParameterMap;
    }

    public void setApiParameterMap(Map<String, ?> apiParameterMap) {
        this.apiParameterMap = apiParameterMap;
    }
}
