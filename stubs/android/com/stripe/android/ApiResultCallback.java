// Stand-in for the Stripe billing SDK (com.stripe.android.ApiResultCallback): the callback of an asynchronous Stripe call.
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
