package com.jaldeza.woocommercegenericapp.classes;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

/**
 * Listener for wishlist count retrieval operations.
 * Implements NetworkCallback interface to handle API response.
 */
final class WishlistCountListener implements NetworkManager.NetworkCallback {
    /**
     * Activity context used for exception logging
     */
    private Activity activity;

    /**
     * Application context for accessing shared preferences and resources
     */
    private Context context;

    /**
     * Callback interface for loading state notifications
     */
    private LoadStateListener callback;

    /**
     * Constructor to initialize the listener with necessary context and callback.
     *
     * @param context  Application context for accessing shared preferences and resources
     * @param callback Callback interface for loading state notifications
     * @param activity Activity context used for exception logging
     */
    WishlistCountListener(Context context, LoadStateListener callback, Activity activity) {
        // context must be the GlobalClass application object, because onSuccess casts it. Any
        // other type makes the cast fail and the catch block runs.
        this.context = context;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Handles network error response: the network layer reports it, and loading is finished.
     *
     * @param error The VolleyError containing error details
     */
    @Override
    public final void onError(VolleyError error) {
        callback.onLoadFinished();
    }

    /**
     * Processes successful network response.
     * Extracts wishlist count from response and updates application state.
     *
     * @param response JSON string containing wishlist count response
     */
    @Override
    public final void onSuccess(final String response) {
        // Malformed JSON, a missing key and a failed cast all end in the catch block, which
        // finishes loading and logs the exception.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when a key is absent, so "message" is required even for a
            // successful response.
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            // The match ignores case, so "SUCCESS" also counts as success.
            if (status.equalsIgnoreCase("success")) {
                int wishlistCount = jsonObject.getInt("wishlist_count");
                ((GlobalClass) context).setWishlistCount(wishlistCount);
                // The count is kept in two places: on the application object and through
                // AppPreferences.
                AppPreferences.saveWishlistCount(context, wishlistCount);
                callback.onLoadSucceeded();
            } else if (status.equalsIgnoreCase("failure")) {
                callback.onLoadFinished();
                // Shows the server's own message text.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                callback.onLoadFinished();
                // Any status other than success or failure gets the generic localized error text.
                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast
                        .LENGTH_LONG).show();
            }
        } catch (Exception e) {
            callback.onLoadFinished();
            CommonMethods.logException(activity, e);
        }
    }
}
