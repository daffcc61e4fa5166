/*
 * Passes each successful NetworkManager response, together with the context and activity given at
 * construction, to CommonMethods.handleResponse.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

final class ResponseHandler implements NetworkManager.NetworkCallback {
    private Context context;
    private Activity activity;

    ResponseHandler(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        // The context and activity come unchanged from the constructor.
        CommonMethods.handleResponse(response, context, activity);
    }

    @Override
    public final void onError(VolleyError error) {

    }
}
