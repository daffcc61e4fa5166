package com.jaldeza.woocommercegenericapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.OrderHistoryActivity;
import com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity;
import com.jaldeza.woocommercegenericapp.ShippingAddressActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

/**
 * Handles the add-address response. It stores a new cart session if none exists, then navigates by
 * parent activity and address count.
 */
final class SaveAddressCallback implements NetworkManager.NetworkCallback {
    private AddShippingAddressFragment fragment;

    SaveAddressCallback(AddShippingAddressFragment fragmentInstance) {
        this.fragment = fragmentInstance;
    }

    /**
     * The error dialog is built from the Volley error before the loader is hidden.
     */
    @Override
    public void onError(VolleyError error) {
        // Show the error dialog
        CommonMethods.showErrorDialog(fragment.getActivity(), new Exception(error.fillInStackTrace()));
        // Hide loading
        fragment.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Hide the loading dialog
            fragment.loadingDialog.dismiss();
            // To check install module activation code
            JSONObject json = new JSONObject(response);
            // A non-empty install_module means only a warning is shown; no status is read and no
            // navigation happens.
            String installModuleCode = json.getString("install_module");
            if (!installModuleCode.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(fragment.getActivity(), installModuleCode.toString().trim());
            } else {
                // Both values come from the key spelled "shipping_address_reponse", which must
                // match exactly. A missing key throws into the error dialog.
                String status = json.getJSONObject("shipping_address_reponse").getString("status");
                String message = json.getJSONObject("shipping_address_reponse").getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(AddShippingAddressFragment.activity, message, Toast.LENGTH_SHORT).show();
                    // Store the cart session
                    if (json.has("cart_id") && AppPreferences.getCartSessionData(AddShippingAddressFragment.activity).trim().isEmpty()) {
                        // cart_id is adopted only when no cart session is stored yet, so an
                        // existing session is not replaced here.
                        String sessionId = json.getString("cart_id");
                        fragment.app.setUserName(sessionId);
                        // Save the session key in preference
                        AppPreferences.saveCartSessionAndRegisterFcm(AddShippingAddressFragment.activity, sessionId);
                    }
                    // Check whether the parent activity is set with order history or not
                    if (fragment.parentActivityName != null && fragment.parentActivityName.equalsIgnoreCase("OrderHistoryShippingAddress")) {
                        // Create new intent for order history activity
                        Intent intent = new Intent(AddShippingAddressFragment.activity, OrderHistoryActivity.class);
                        // Add new flag to start new activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Send data to order history activity with bundle data
                        Bundle bundle = new Bundle();
                        // Only this path finishes the current activity; the other branches leave
                        // it on the back stack.
                        bundle.putString("activityFragment", "Shipping Address");
                        intent.putExtras(bundle);
                        // Start activity with new intent
                        fragment.startActivity(intent);
                        // Finish current activity.
                        fragment.getActivity().finish();
                    } else {
                        // If the address added or updated is single
                        if (json.has("shipping_address_count") && json.getInt("shipping_address_count") == 1) {
                            // Start new activity with review & checkout screen
                            Intent intent = new Intent(AddShippingAddressFragment.activity, ReviewCheckoutActivity.class);
                            // Add new flag to start new activity
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // With exactly one address the user goes straight to review and
                            // checkout. A missing or different count opens the address list
                            // instead.
                            fragment.startActivity(intent);
                        } else {
                            // Create new intent for shipping address activity
                            Intent intent = new Intent(AddShippingAddressFragment.activity, ShippingAddressActivity.class);
                            // Add new flag to start new activity
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Send the address type with bundle data
                            Bundle bundle = new Bundle();
                            // An empty addressType falls into the billing branch.
                            if (fragment.addressType.equalsIgnoreCase("shipping")) {
                                bundle.putString(AppConstants.shippingKey, "shipping");
                            } else {
                                bundle.putString(AppConstants.billingKey, "billing");
                            }
                            intent.putExtras(bundle);
                            // Start activity with new intent
                            fragment.startActivity(intent);
                        }
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    // Show failure message as dialog to user
                    CommonMethods.showFailureDialog(fragment.getActivity(), AddShippingAddressFragment.activity, message);
                } else {
                    // Show message if there is some go wrong
                    Toast.makeText(AddShippingAddressFragment.activity, CommonMethods.getLocalizedString(AddShippingAddressFragment.activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Show the error dialog
            CommonMethods.showErrorDialog(fragment.getActivity(), e);
        }
    }
}
