/*
 * Adapts an OkHttp callback to Network.OnResponseListener by sorting each call's outcome into
 * success, HTTP error or transport failure.
 */
package no.welralor.fixit.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DefaultCallback implements Callback {
    private Network.OnResponseListener mOnResponseListener;

    public DefaultCallback(Network.OnResponseListener onResponseListener) {
        mOnResponseListener = onResponseListener;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        mOnResponseListener.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only status codes 200–299 count as success. Other codes go to onError with the response
        // still unread, while timeouts and connection errors arrive through onFailure instead.
        if (response.isSuccessful()) {
            mOnResponseListener.onResponse(response);
        } else {
            mOnResponseListener.onError(response);
        }
    }
}
