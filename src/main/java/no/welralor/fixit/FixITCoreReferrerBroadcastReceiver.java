/*
 * Receives install-referrer broadcasts and first forwards each one to further receivers, whose
 * class names are read from this receiver's manifest meta-data. It then parses the "referrer"
 * extra as &-separated key=value pairs. storeReferralParams keeps only the five utm_* keys in
 * private SharedPreferences, and retrieveReferralParams reads them back later.
 */
package no.welralor.fixit;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FixITCoreReferrerBroadcastReceiver extends CampaignTrackingReceiver {

    private static final String PREFS_FILE_NAME = "ReferralParamsFile";

    private static final String[] EXPECTED_PARAMETERS = { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        //Pass the intent to other referrer receivers.
        try {
            PackageManager pm = context.getPackageManager();
            // Each meta-data value is treated as a receiver class name, instantiated by reflection
            // and handed the same intent. If any step throws, the catch below logs it and the
            // remaining entries are skipped.
            ActivityInfo ai = pm.getReceiverInfo(new ComponentName(context, "no.welralor.fixit.FixITCoreReferrerBroadcastReceiver"), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String value;

            for (String s: bundle.keySet()
            ) {
                value = bundle.getString(s);
                BroadcastReceiver bdc = (BroadcastReceiver) Class.forName(value).newInstance();
                bdc.onReceive(context, intent);

                Log.i("PASS REFERRER TO...", value);
            }

        } catch (Exception e) {
            Log.e("ReferrerBroadcastReceiver", "exception", e);
        }

        Log.v("ReferralReceiver", intent.getAction() + "");
        Log.v("ReferralReceiver", intent.getDataString() + "");
        Log.v("ReferralReceiver", intent.toString() + "");
        Log.v("ReferralReceiver", intent.getStringExtra("referrer") + "");

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) extras.containsKey(null);
        } catch (Exception exc) {
            // Touching the extras unparcels them, which can throw; ignore such broadcasts.
            return;
        }

        Map<String, String> referralParams = new HashMap<>();

        String action = intent.getAction();
        // Broadcasts with any other action are ignored after forwarding and logging.
        if (!action.equals("com.android.vending.INSTALL_REFERRER")) return;

        String referrer = intent.getStringExtra("referrer");

        if (referrer == null || referrer.length() == 0) return;


        // For example, "utm_source=news&utm_medium=e%20mail" gives utm_source "news" and
        // utm_medium "e mail". With "a=b=c", only "b" is kept as the value.
        String[] pairs = referrer.split("&");

        for (String pair: pairs) {
            String[] pairComponents = pair.split("=");
            String key = pairComponents[0];
            // A key with no "=" is stored with an empty value, and the empty value also stays in
            // place if decoding fails.
            String value = "";

            if (pairComponents.length > 1) {
                try {
                    value = URLDecoder.decode(pairComponents[1], "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
                    // noop
                }
            }

            referralParams.put(key, value);
        }

        storeReferralParams(context, referralParams);
    }

    public static void storeReferralParams(Context context, Map<String, String> referralParams) {
        // Only expected keys present in the map are written. Keys that are absent keep whatever
        // value was stored before, because nothing is removed.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();

        for (String param : EXPECTED_PARAMETERS) {
            String paramValue = referralParams.get(param);

            if (paramValue != null) editor.putString(param, paramValue);
        }

        // commit writes synchronously, and its success result is not checked.
        editor.commit();
    }

    public static Map<String, String> retrieveReferralParams(Context context) {
        // Only parameters that were stored at some point appear in the result, so the map can be
        // empty.
        Map<String, String> referralParams = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        for (String param : EXPECTED_PARAMETERS)
        {
            String paramValue = prefs.getString(param, null);

            if (paramValue != null) {
                referralParams.put(param, paramValue);
            }
        }

        return referralParams;
    }

}
