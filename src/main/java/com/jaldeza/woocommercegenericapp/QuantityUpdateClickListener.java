/*
 * Validates the typed quantity, then sends an update-quantity request for the line chosen when the
 * panel opened and applies the answer. The anonymous callback stores the returned item count
 * through CommonMethods. It then re-renders the cart, or switches to the empty-cart layout when no
 * items remain. Status and install_module handling match the other cart callbacks, and a transport
 * error only closes the progress dialog.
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
 * Update-quantity click. Empty input shows a toast. Otherwise the new quantity for the chosen line
 * is sent, and the panel closes at once without waiting for the response.
 */
final class QuantityUpdateClickListener implements View.OnClickListener
{
    /**
     * The activity holding quantityField, the saved line ids and the cart views; package-private
     * and set once.
     */
    final ShoppingBagActivity activity;

    QuantityUpdateClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // This runs before validation, so the keyboard closes even when the input is empty.
        activity.hideKeyboard();
        // The input is trimmed first: "  " counts as empty and " 3 " is sent as "3". Non-numeric
        // text is not rejected here.
        final String quantity = activity.quantityField.getText().toString().trim();
        if (quantity.isEmpty()) {
            // No request is sent, and the panel stays open for another try.
            Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_msg_enter_quantity), Toast.LENGTH_SHORT).show();
        }
        else {
            activity.showProgressDialog();
            // The body uses the ids saved by showUpdateQuantityPanel. The quantity text is sent
            // unparsed.
            final String cart_products = activity.buildQuantityUpdateJson(quantity);
            final HashMap<String, String> couponHashMap = new HashMap<String, String>();
            couponHashMap.put("cart_products", cart_products);
            // session_data is the user name from appState.
            couponHashMap.put("session_data", activity.appState.getUserName());
            couponHashMap.put("voucher", "");
            couponHashMap.put("user_type", "");
            // request_type "update_product" goes with an empty voucher and user_type.
            couponHashMap.put("request_type", "update_product");
            // The current shipping choices go along as pp_shippings.
            couponHashMap.put("pp_shippings", activity.buildShippingsJson());
            final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointUpdateCartQuantity).setMessage("ShoppingBagActivity.java - onUpdateQuantity_Click - Update quantity of the product").setHeaderParams(null).setParams(couponHashMap).setVolleyCallback(new NetworkManager.NetworkCallback() {
                public void onSuccess(final String result) {
                    try {
                        // Closed first, inside the try, so a parse failure still removes the
                        // dialog.
                        activity.hideProgressDialog();
                        final JSONObject jsonObjectMain = new JSONObject(result);
                        // A missing install_module key throws and ends in the error dialog.
                        final String installedModule = jsonObjectMain.getString("install_module");
                        if (!installedModule.toString().trim().isEmpty()) {
                            CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
                        }
                        else {
                            final String status = jsonObjectMain.getString("status");
                            final String message = jsonObjectMain.getString("message");
                            // The comparison is case-insensitive but untrimmed, so " success"
                            // falls through to the generic toast.
                            if (status.equalsIgnoreCase("success")) {
                                final JSONObject cartObject = jsonObjectMain.getJSONObject("cart");
                                // A missing cart or total_cart_items throws before anything is
                                // stored.
                                final int cartItemCount = cartObject.getInt("total_cart_items");
                                // The count is stored before branching; for example, 2 is stored
                                // and then the cart re-renders.
                                CommonMethods.storeIntValue(activity.appContext, cartItemCount);
                                // If no items remain after the update, the empty-cart layout is
                                // shown instead of rendering the cart.
                                if (cartItemCount > 0) {
                                    activity.renderCart(result.toString());
                                    if (!message.trim().isEmpty()) {
                                        activity.showSuccessDialog(message);
                                    }
                                }
                                else {
                                    // Here the count is zero or less, so this rewrites it as 0; a
                                    // count of -1 is stored as -1 above and then as 0.
                                    CommonMethods.storeIntValue(activity.appContext, 0);
                                    // The empty layout replaces the cart without calling
                                    // renderCart.
                                    activity.showEmptyCart();
                                    if (!message.trim().isEmpty()) {
                                        activity.showSuccessDialog(message);
                                    }
                                }
                            }
                            else if (status.equalsIgnoreCase("failure")) {
                                if (!message.trim().isEmpty()) {
                                    activity.showFailureDialog(message);
                                }
                            }
                            else {
                                Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e) {
                        CommonMethods.showErrorDialog(activity, e);
                    }
                }
                
                public void onError(final VolleyError error) {
                    // Only the dialog closes; the panel was already hidden when the request was
                    // queued.
                    activity.hideProgressDialog();
                }
            });
            NetworkManager.getInstance(activity.appContext).sendRequest(network);
            // This runs right after queueing, so the panel is gone before any answer arrives.
            activity.hideUpdateQuantityPanel();
        }
    }
}
