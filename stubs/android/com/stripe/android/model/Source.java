// Stand-in for the Stripe billing SDK (com.stripe.android.model.Source): a payment source.
package com.stripe.android.model;

/**
 * Nothing sets these fields, so each getter returns null.
 */
public final class Source {

    private String id;
    private String clientSecret;
    private Redirect redirect;
    private SourceTypeModel sourceTypeModel;

    private Source() {
    }

    public String getId() {
        return id;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public SourceTypeModel getSourceTypeModel() {
        return sourceTypeModel;
    }

    public static final class Redirect {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
