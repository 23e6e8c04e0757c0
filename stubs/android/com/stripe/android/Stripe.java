// Stand-in for the Stripe billing SDK (com.stripe.android.Stripe): no payment is really made. Every payment is declined unless
// test code sets StripeStandIn.paid; then it succeeds and is reported to the gift card server (POST <BelvoTo base URL>/stripe/webhook).
// As with the SDK, the outcome comes back as an activity result that the host passes to onPaymentResult.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvoto.BelvoTo;
import com.google.gson.JsonObject;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Payment methods made here are kept in a static map shared by every instance, so webhookBody can
 * find the card behind the id that confirmPayment is given.
 */
public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;

    static final String EXTRA_CLIENT_SECRET = "client_secret";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_ERROR = "error";

    private static final String DECLINED = "Betalingen ble avvist.";
    private static final AtomicInteger nextPaymentMethod = new AtomicInteger(1);
    private static final Map<String, PaymentMethodCreateParams> paymentMethods = new ConcurrentHashMap<>();

    /**
     * The context and key are ignored, where the SDK checks the key and uses it on its API calls.
     */
    public Stripe(Context context, String publishableKey) {
    }

    public void createPaymentMethod(PaymentMethodCreateParams params, String idempotencyKey, String stripeAccountId,
                                    ApiResultCallback<PaymentMethod> callback) {
        // No request is made: ids come from a local counter, so the first call gives pm_standin_1
        // and the next pm_standin_2, and the callback always gets onSuccess on the main thread.
        String id = "pm_standin_" + nextPaymentMethod.getAndIncrement();
        paymentMethods.put(id, params);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new PaymentMethod(id)));
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        if (!StripeStandIn.paid) {
            relay(activity, params.getClientSecret(), StripeIntent.Status.RequiresPaymentMethod, DECLINED);
            return;
        }
        Request request = new Request.Builder()
                .url(BelvoTo.getRetrofit().baseUrl().resolve("/stripe/webhook"))
                .post(RequestBody.create(webhookBody(params).toString(), MediaType.get("application/json")))
                .build();
        BelvoTo.getOk3().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> relay(activity, params.getClientSecret(),
                        StripeIntent.Status.RequiresPaymentMethod, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                activity.runOnUiThread(() -> relay(activity, params.getClientSecret(),
                        ok ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod,
                        ok ? null : DECLINED));
            }
        });
    }

    /**
     * Handles the result of confirmPayment; false for any other activity result.
     */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_STATUS)) return false;
        PaymentIntent intent = new PaymentIntent(data.getStringExtra(EXTRA_CLIENT_SECRET),
                StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS)), data.getStringExtra(EXTRA_ERROR));
        // The callback runs at once on the calling thread, and declines also arrive through
        // onSuccess with status RequiresPaymentMethod and an error message, so onError is never
        // called.
        callback.onSuccess(new PaymentIntentResult(intent));
        return true;
    }

    /**
     * Card sources are not supported by the stand-in, so there is never a source to pay with.
     */
    public Source createSourceSynchronous(SourceParams params) {
        return null;
    }

    private static JsonObject webhookBody(ConfirmPaymentIntentParams params) {
        JsonObject body = new JsonObject();
        body.addProperty("clientSecret", params.getClientSecret());
        body.addProperty("paymentMethodId", params.getPaymentMethodId());
        PaymentMethodCreateParams method = params.getPaymentMethodId() == null ? null : paymentMethods.get(params.getPaymentMethodId());
        body.addProperty("save", method != null && "true".equals(method.getMetadata().get("save")));
        if (method != null) {
            String number = method.getCard().getNumber();
            body.addProperty("brand", brand(number));
            body.addProperty("last4", number.substring(Math.max(0, number.length() - 4)));
            body.addProperty("expMonth", method.getCard().getExpiryMonth());
            body.addProperty("expYear", method.getCard().getExpiryYear());
        }
        return body;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) return "visa";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "mastercard";
        return "unknown";
    }

    private static void relay(Activity activity, String clientSecret, StripeIntent.Status status, String error) {
        Intent intent = new Intent(activity, PaymentRelayActivity.class)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(EXTRA_STATUS, status.name())
                .putExtra(EXTRA_ERROR, error);
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE);
    }
}
