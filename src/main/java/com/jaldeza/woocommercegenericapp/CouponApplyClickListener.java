/*
 * Checks the typed coupon, then sends it with the cart products JSON and the cart session to the
 * apply-voucher endpoint. A success status inside the reply's coupon object redraws the cart from
 * the whole response and replaces the entry panel with the applied-coupon label. Any other status
 * shows the server message. The keyboard is hidden first on every click.
 */
package com.jaldeza.woocommercegenericapp;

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
 * Apply-coupon click. The trimmed code must be non-empty and at least 4 characters long; "AB1",
 * for example, is rejected with a toast and no request is sent.
 */
final class CouponApplyClickListener implements View.OnClickListener
{
    final ShoppingBagActivity activity;

    CouponApplyClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // This runs before validation, so the keyboard closes even when the code is rejected.
        activity.hideKeyboard();
        final String couponCode = activity.couponCodeField.getText().toString().trim();
        if (couponCode.isEmpty()) {
            Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_enter_coupon_code), Toast.LENGTH_SHORT).show();
        }
        else if (couponCode.length() < 4) {
            // Length is measured after trimming, so "  ABCD  " becomes ABCD, which has 4
            // characters and passes.
            Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_coupon_length_validation), Toast.LENGTH_SHORT).show();
        }
        else {
            // The progress dialog opens only after validation passes.
            activity.showProgressDialog();
            // Built at click time, so the request reflects the cart as it is now.
            final String cart_products = activity.buildCartProductsJson();
            final HashMap<String, String> couponHashMap = new HashMap<String, String>();
            couponHashMap.put("cart_products", cart_products);
            couponHashMap.put("session_data", activity.appState.getUserName());
            // The coupon is sent under the key voucher; session_data is the cart id kept as
            // appState's user name.
            couponHashMap.put("voucher", couponCode);
            final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointApplyVoucher).setMessage("ShoppingBagActivity.java - onApplyCoupon_Click - Apply Coupon").setHeaderParams(null).setParams(couponHashMap).setVolleyCallback(new NetworkManager.NetworkCallback() {
                public void onSuccess(final String result) {
                    // The dialog is closed before parsing, so it goes away on every reply,
                    // including ones that throw.
                    activity.hideProgressDialog();
                    try {
                        final JSONObject jsonObjectMain = new JSONObject(result);
                        final String installedModule = jsonObjectMain.getString("install_module");
                        if (!installedModule.toString().trim().isEmpty()) {
                            CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
                        }
                        else {
                            // Status and message come from the nested "coupon" object, not the top
                            // level. A missing object throws into the catch.
                            final JSONObject childkeyCoupon = jsonObjectMain.getJSONObject("coupon");
                            final String status = childkeyCoupon.getString("status");
                            final String message = childkeyCoupon.getString("message");
                            // Status is trimmed before the case-blind compare, so " SUCCESS "
                            // matches.
                            if (status.trim().equalsIgnoreCase("success")) {
                                // The returned flag is not used here; renderCart reads the same
                                // full response as it does in the cart callbacks.
                                activity.renderCart(result.toString());
                                // The accepted code is kept as cart session data and shown as the
                                // applied coupon. The entry panel and toggle are then hidden, and
                                // the applied-coupon label is shown.
                                activity.appState.setCartSessionData(couponCode);
                                activity.appliedCouponsText.setText(activity.appState.getCartSessionData());
                                activity.couponCodeField.setText("");
                                activity.couponPanel.setVisibility(View.GONE);
                                activity.couponToggleButton.setVisibility(View.GONE);
                                activity.couponLabelLayout.setVisibility(View.VISIBLE);
                                // The success dialog shows the server message from the coupon
                                // object.
                                activity.showSuccessDialog(message.toString());
                            }
                            else {
                                // Any status other than success, failure included, shows the
                                // server message and leaves the field and panel unchanged.
                                activity.showFailureDialog(message.toString());
                            }
                        }
                    }
                    catch (Exception exception) {
                        // Also reached when the coupon object or its keys are missing.
                        CommonMethods.showErrorDialog(activity, exception);
                    }
                }
                
                // A network error only closes the dialog, so the entered code stays in the field.
                public void onError(final VolleyError error) {
                    activity.hideProgressDialog();
                }
            });
            // Sent through the shared NetworkManager; the result arrives in the callback above.
            NetworkManager.getInstance(activity.appContext).sendRequest(network);
        }
    }
}
