/*
 * Makes the checkout decision in one of two places: directly in onClick, or inside the callback of
 * the gift-message save. The decision is the same in both and is checked in order. Out-of-stock
 * lines show a failure dialog, a logged-in user triggers fetchShippingAddresses, and anyone else
 * is sent to LoginActivity. The save request carries the cart session, the trimmed message, a
 * fixed request_type and the shippings JSON, and any reply other than success stops checkout.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Continue-to-checkout click. If the gift-wrap card is visible and checked with a message, the
 * message is saved first. Checkout then continues only after a success response; otherwise the
 * checks run at once.
 */
final class ContinueToCheckoutClickListener implements View.OnClickListener
{
    /**
     * The callback below reaches the activity through this field after onClick has returned.
     */
    final ShoppingBagActivity activity;

    ContinueToCheckoutClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // A blank message counts as none: "   " trims to empty, so the save is skipped and the
        // checks run at once.
        if (activity.giftWrapCard.getVisibility() == View.VISIBLE && activity.giftWrapCheckBox.isChecked() && !activity.giftWrapMessageField.getText().toString().trim().isEmpty()) {
            final HashMap<String, String> messageMap = new HashMap<String, String>();
            // session_data is appState's user name, which the cart callbacks set from the server's
            // cart_id.
            messageMap.put("session_data", activity.appState.getUserName());
            messageMap.put("message", activity.giftWrapMessageField.getText().toString().trim());
            messageMap.put("request_type", "giftwrapping_message");
            messageMap.put("pp_shippings", activity.buildShippingsJson());
            final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointSaveGiftMessage).setMessage("ShoppingBagActivity.java - clickButtonContinueToCheckOut - Continue To checkout").setHeaderParams(null).setParams(messageMap).setVolleyCallback(new NetworkManager.NetworkCallback() {
                public void onSuccess(final String result) {
                    // The dialog is closed before parsing, so it closes on every success reply,
                    // parse errors included.
                    activity.hideProgressDialog();
                    try {
                        final JSONObject jsonObjectMain = new JSONObject(result);
                        final String installedModule = jsonObjectMain.getString("install_module");
                        if (!installedModule.toString().trim().isEmpty()) {
                            CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
                        }
                        else {
                            // Both keys are required; a reply missing status or message throws
                            // into the catch, and checkout does not go on.
                            final String status = jsonObjectMain.getString("status");
                            final String message = jsonObjectMain.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                // Out-of-stock lines block checkout. Otherwise, logged-in users go
                                // on to shipping addresses and everyone else is sent to
                                // LoginActivity.
                                if (activity.hasOutOfStock) {
                                    activity.showFailureDialog(CommonMethods.getLocalizedString(activity.getApplicationContext(), R.string.app_text_product_not_desired_quantity));
                                }
                                else if (activity.appState.isLoggedIn()) {
                                    CommonMethods.fetchShippingAddresses(activity.appContext, activity);
                                }
                                else {
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                }
                            }
                            else if (status.equalsIgnoreCase("failure")) {
                                // The server message is shown even when it is empty.
                                activity.showFailureDialog(message);
                            }
                            else {
                                // Any status that is neither success nor failure, compared without
                                // regard to case, gets a generic toast.
                                Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e) {
                        // A parse failure shows the error dialog and checkout stops; the user can
                        // click again.
                        CommonMethods.showErrorDialog(activity, e);
                    }
                }
                
                // NetworkManager has reported the error. The cart stays shown, so the user can
                // continue again.
                public void onError(final VolleyError error) {
                	// This is the same spinner, dataLoaded and progress-bar cleanup as the cart
                	// callbacks' onError, plus closing the dialog.
                	if (activity.swipeRefreshLayout.isRefreshing()) {
			            activity.swipeRefreshLayout.setRefreshing(false);
			        }
			        activity.dataLoaded = true;
			        activity.progressBar.setVisibility(View.GONE);
			        activity.hideProgressDialog();
                }
            });
            // onClick returns at once; checkout goes on only when the response reaches onSuccess.
            NetworkManager.getInstance(activity.appContext).sendRequest(network);
        }
        else if (activity.hasOutOfStock) {
            // With no gift message to save, the same checks run synchronously, in the same order
            // as the success branch.
            activity.showFailureDialog(CommonMethods.getLocalizedString(activity.getApplicationContext(), R.string.app_text_product_not_desired_quantity));
        }
        else if (activity.appState.isLoggedIn()) {
            CommonMethods.fetchShippingAddresses(activity.appContext, activity);
        }
        else {
            final Intent loginIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(loginIntent);
        }
    }
    
}
