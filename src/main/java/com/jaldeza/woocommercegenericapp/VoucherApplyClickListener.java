/*
 * Checks the voucher code typed on the shopping bag screen and sends it to the apply-voucher
 * endpoint with the cart's products, the cart session and the shipping choices. A progress dialog
 * covers the request, and both callbacks close it first. The answer is read in order: an
 * install_module warning, then status "success" (update the count, render the cart again, clear
 * the field), "failure" (show the server's message) or any other status (a generic toast).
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
 * Apply-voucher click. An empty code marks the field with an error and sends nothing; a non-empty
 * code clears any earlier error first.
 */
final class VoucherApplyClickListener implements View.OnClickListener
{
    /**
     * Package-visible and final; the anonymous callback reads it after onClick has returned.
     */
    final ShoppingBagActivity activity;

    VoucherApplyClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // The keyboard is hidden before validation, so it closes even when the code is rejected.
        activity.hideKeyboard();
        // Trimmed, so a code of only spaces counts as empty and is never sent.
        final String voucherCode = activity.voucherCodeField.getText().toString().trim();
        if (voucherCode.isEmpty()) {
            activity.voucherCodeField.setError(CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_required));
        }
        else {
            activity.voucherCodeField.setError(null);
            activity.showProgressDialog();
            // Built at click time, so the request carries the cart as it is at this moment.
            final String cart_products = activity.buildCartProductsJson();
            final HashMap<String, String> couponHashMap = new HashMap<String, String>();
            couponHashMap.put("cart_products", cart_products);
            // The cart session id kept in app state; ReorderCallback sets it from cart_id.
            couponHashMap.put("session_data", activity.appState.getUserName());
            // The request carries the code with request_type "add_voucher", an empty user_type and
            // the current shipping choices.
            couponHashMap.put("voucher", voucherCode);
            couponHashMap.put("user_type", "");
            couponHashMap.put("request_type", "add_voucher");
            couponHashMap.put("pp_shippings", activity.buildShippingsJson());
            // The message string labels this request; no header params are set, and the callback
            // below runs when NetworkManager finishes it.
            final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointApplyVoucher).setMessage("ShoppingBagActivity.java - onApplyVoucher_Click - Apply Voucher").setHeaderParams(null).setParams(couponHashMap).setVolleyCallback(new NetworkManager.NetworkCallback() {
                public void onSuccess(final String result) {
                    activity.hideProgressDialog();
                    try {
                        final JSONObject jsonObjectMain = new JSONObject(result);
                        // As in ReorderCallback, a missing install_module key throws into the
                        // catch, and a non-empty value replaces all status handling with a
                        // warning.
                        final String installedModule = jsonObjectMain.getString("install_module");
                        if (!installedModule.toString().trim().isEmpty()) {
                            CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
                        }
                        else {
                            // Both keys must be present or the catch runs; an empty message means
                            // success updates silently and failure shows nothing at all.
                            final String status = jsonObjectMain.getString("status");
                            final String message = jsonObjectMain.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                // On success the badge count is taken from cart.total_cart_items
                                // before rendering. A missing cart object throws into the catch
                                // after the dialog is already closed.
                                final JSONObject cartObject = jsonObjectMain.getJSONObject("cart");
                                final int cartItemCount = cartObject.getInt("total_cart_items");
                                CommonMethods.storeIntValue(activity.appContext, cartItemCount);
                                // Unlike ReorderCallback, the return value of renderCart is not
                                // used here, and no listeners are attached again.
                                activity.renderCart(result.toString());
                                // The field is cleared only on success, so a rejected code stays
                                // available for editing.
                                activity.voucherCodeField.setText("");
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
                                // Any status other than success or failure, compared ignoring
                                // case, gives a short generic toast.
                                Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e) {
                        // The progress dialog is already closed here, because hideProgressDialog
                        // runs before parsing.
                        CommonMethods.showErrorDialog(activity, e);
                    }
                }
                
                public void onError(final VolleyError error) {
                    // A network error only closes the dialog.
                    activity.hideProgressDialog();
                }
            });
            NetworkManager.getInstance(activity.appContext).sendRequest(network);
        }
    }
}
