/*
 * Sends the remove-coupon request for the bag and applies the answer to the activity's coupon
 * views. The listener reads the cart body, user name and coupon widgets from the activity it
 * holds. The anonymous callback runs later with the server's JSON and closes the progress dialog
 * the click opened. It then either warns, or re-renders the cart and resets the coupon UI. A
 * transport error closes the dialog and does nothing else.
 */
package com.jaldeza.woocommercegenericapp;

import android.view.View;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Remove-coupon click, bound to the applied-coupon label.
 */
final class CouponRemoveClickListener implements View.OnClickListener
{
    /**
     * The activity whose state and views the click reads and changes; package-private and set once
     * in the constructor.
     */
    final ShoppingBagActivity activity;

    CouponRemoveClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        activity.showProgressDialog();
        final String cart_products = activity.buildCartProductsJson();
        final HashMap<String, String> couponHashMap = new HashMap<String, String>();
        couponHashMap.put("cart_products", cart_products);
        // The session value is the user name held in appState.
        couponHashMap.put("session_data", activity.appState.getUserName());
        // Chains the endpoint, log message, parameters and the callback below into one request
        // model; nothing is sent until sendRequest at the end.
        final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointRemoveVoucher).setMessage("ShoppingBagActivity.java - onRemoveCoupon_Click - Remove Coupon").setHeaderParams(null).setParams(couponHashMap).setVolleyCallback(new NetworkManager.NetworkCallback() {
            public void onSuccess(final String result) {
                // Closed before the try, so a parse error still leaves no progress dialog open.
                activity.hideProgressDialog();
                try {
                    final JSONObject jsonObjectMain = new JSONObject(result);
                    // getString throws when install_module is absent, which lands in the catch and
                    // shows the error dialog without touching the cart.
                    final String installedModule = jsonObjectMain.getString("install_module");
                    if (!installedModule.toString().trim().isEmpty()) {
                        CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
                    }
                    else {
                        // The cart is re-rendered from the response before the coupon status is
                        // read, so totals update whatever the status.
                        activity.renderCart(result.toString());
                        // If the coupon object is missing, the exception comes after renderCart,
                        // so the cart is already refreshed when the error dialog appears.
                        final JSONObject childkeyCoupon = jsonObjectMain.getJSONObject("coupon");
                        final String status = childkeyCoupon.getString("status");
                        final String message = childkeyCoupon.getString("message");
                        // Status is trimmed and compared ignoring case, so " Success " counts as
                        // success.
                        if (status.trim().equalsIgnoreCase("success")) {
                            // The stored cart session data is emptied once the coupon is gone.
                            activity.appState.setCartSessionData("");
                            activity.showSuccessDialog(CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_coupon_code_removed));
                            // Resetting to the down chevron keeps the coupon toggle's state check
                            // consistent, so the next tap on the heading opens the panel.
                            activity.couponToggleButton.setBackgroundResource(R.drawable.ic_chevron_down_grey600_24dp);
                            activity.appliedCouponsText.setText("");
                            activity.couponCodeField.setText("");
                            activity.couponToggleButton.setVisibility(View.VISIBLE);
                            activity.couponLabelLayout.setVisibility(View.GONE);
                        }
                        else {
                            // There is no empty check here, so an empty message still opens the
                            // failure dialog.
                            activity.showFailureDialog(message.toString());
                        }
                    }
                }
                catch (Exception exception) {
                    CommonMethods.showErrorDialog(activity, exception);
                }
            }
            
            public void onError(final VolleyError error) {
                // A network error only closes the dialog and leaves the coupon label as it was.
                activity.hideProgressDialog();
            }
        });
        NetworkManager.getInstance(activity.appContext).sendRequest(network);
    }
}
