package com.jaldeza.woocommercegenericapp.classes;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.WishlistActivity;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

/**
 * Listener for wishlist add/remove operations.
 * Implements NetworkCallback interface to handle API response.
 */
final class WishlistAddListener implements NetworkManager.NetworkCallback {
    /**
     * Tag of the wishlist screen's row fragment to drop on success, or "" for none
     */
    private String sourceTag;

    /**
     * Activity context used for UI interactions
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
     * Constructor to initialize the listener with necessary context and data.
     *
     * @param sourceTag Tag of the wishlist screen's row fragment to drop on success, or "" for none
     * @param activity  Activity context used for UI interactions
     * @param context   Application context for accessing shared preferences and resources
     * @param callback  Callback interface for loading state notifications
     */
    WishlistAddListener(String sourceTag, Activity activity, Context context, LoadStateListener callback) {
        // sourceTag must not be null, because onSuccess calls isEmpty on it. When sourceTag is
        // non-empty, activity must be a WishlistActivity.
        this.sourceTag = sourceTag;
        this.activity = activity;
        this.context = context;
        this.callback = callback;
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
     * Extracts wishlist count from response and updates UI accordingly.
     *
     * @param response JSON string containing wishlist operation response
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
            if (status.equalsIgnoreCase("success")) {
                // org.json's getInt also accepts a numeric string such as "3". Any other value
                // throws, and the catch block runs.
                int wishlistCount = jsonObject.getInt("wishlist_count");
                // An empty sourceTag leaves the shown list alone. A non-empty one removes that
                // product from the wishlist screen and passes the new count.
                if (!sourceTag.isEmpty())
                    ((WishlistActivity) activity).removeProduct(sourceTag, wishlistCount);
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
