package com.jaldeza.woocommercegenericapp.classes;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

/**
 * Saves through AppPreferences whether the server accepted the push registration call.
 */
final class StatusFlagListener implements NetworkManager.NetworkCallback {

    private Activity activity;

    StatusFlagListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(VolleyError error) {
        // A network error clears the flag.
        AppPreferences.saveFcmLoggedOnServer(activity.getApplicationContext(), false);
    }

    @Override
    public final void onSuccess(String response) {
        // Bad JSON or a missing "status" key leaves the flag as it was.
        try {
            JSONObject jResult = new JSONObject(response);
            String status = jResult.getString("status");
            // Only "failure", in any case, clears the flag. Every other status, including unknown
            // ones, sets it.
            if (status.equalsIgnoreCase("failure")) {
                AppPreferences.saveFcmLoggedOnServer(activity.getApplicationContext(), false);
            } else {
                AppPreferences.saveFcmLoggedOnServer(activity.getApplicationContext(), true);
            }

        } catch (Exception ignore) {
        }
    }
}
