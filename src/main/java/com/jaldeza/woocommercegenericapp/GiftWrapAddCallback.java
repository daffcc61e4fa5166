/*
 * Applies the store's answer to an add-gift-wrapping request from GiftWrapCheckedChangeListener.
 * The server JSON reaches the activity's renderCart only on a success status, so totals change
 * only then. A failure status shows its message and any other status a generic toast. A transport
 * error unticks the checkbox.
 */
package com.jaldeza.woocommercegenericapp;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

/**
 * Callback for adding gift wrapping. It closes the progress dialog, then a non-empty
 * install_module value takes priority and only shows a warning. On success the cart is re-rendered
 * and any server message is shown.
 */
final class GiftWrapAddCallback implements NetworkManager.NetworkCallback
{
    /**
     * The activity owning the dialogs, renderCart and giftWrapCheckBox.
     */
    private ShoppingBagActivity activity;

    GiftWrapAddCallback(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final String result) {
        activity.hideProgressDialog();
        try {
            final JSONObject jsonObjectMain = new JSONObject(result);
            // A missing install_module key throws here and ends in the error dialog.
            final String installedModule = jsonObjectMain.getString("install_module");
            if (!installedModule.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
            }
            else {
                final String status = jsonObjectMain.getString("status");
                final String message = jsonObjectMain.getString("message");
                // The comparison ignores case but not spaces, so "SUCCESS" matches and " success"
                // does not.
                if (status.equalsIgnoreCase("success")) {
                    // The whole response string is handed over, not just a sub-object.
                    activity.renderCart(result.toString());
                    // The cart is refreshed even when the message is blank; only the dialog is
                    // skipped.
                    if (!message.trim().isEmpty()) {
                        activity.showSuccessDialog(message);
                    }
                }
                else if (status.equalsIgnoreCase("failure")) {
                    if (!message.trim().isEmpty()) {
                        activity.showFailureDialog(message);
                    }
                }
                else {
                    // Any status other than success or failure gives a generic toast.
                    Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e) {
            CommonMethods.showErrorDialog(activity, e);
        }
    }

    @Override
    public void onError(final VolleyError error) {
        activity.hideProgressDialog();
        // The change did not reach the store, so the box goes back to unchecked. Its listener is
        // off meanwhile, so no remove request is sent.
        activity.giftWrapCheckBox.setOnCheckedChangeListener(null);
        activity.giftWrapCheckBox.setChecked(false);
        // A new listener instance is attached, so the next tap sends requests again.
        activity.giftWrapCheckBox.setOnCheckedChangeListener(new GiftWrapCheckedChangeListener(activity));
    }
}
