/*
 * Network callback that stores a true or false flag through AppPreferences.saveFcmLoggedOnServer,
 * set from the outcome of a request.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

final class StatusFlagListener implements NetworkManager.NetworkCallback {

    private Context context;

    StatusFlagListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onError(VolleyError error) {
        // A network error stores false.
        AppPreferences.saveFcmLoggedOnServer(context.getApplicationContext(), false);
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject jResult = new JSONObject(response);
            // getString throws when status is missing or the response is not JSON; the empty catch
            // then leaves the stored flag unchanged.
            String status = jResult.getString("status");
            // Only a status of failure, in any letter case, stores false; any other status string
            // stores true.
            if (status.equalsIgnoreCase("failure")) {
                AppPreferences.saveFcmLoggedOnServer(context.getApplicationContext(), false);
            } else {
                AppPreferences.saveFcmLoggedOnServer(context.getApplicationContext(), true);
            }

        } catch (Exception ignore) {
        }
    }
}
