/*
 * Turns a tap on the gift-wrap checkbox into an add or remove request to the store. Both branches
 * build identical form parameters, open the progress dialog, queue the request through the
 * NetworkManager singleton and close the quantity panel. Only the endpoint, log message and
 * callback differ between them. When a request fails in transport, the callback reverts the box
 * with no listener attached, then attaches a new instance of this class.
 */
package com.jaldeza.woocommercegenericapp;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Gift-wrap checkbox listener. Checking sends the add request and unchecking sends the remove
 * request. Both carry an empty cart_products list, the session and the shipping choices, and
 * GiftWrapAddCallback and GiftWrapRemoveCallback re-render the cart.
 */
final class GiftWrapCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * The activity supplying the session, the shipping choices, the dialogs and the quantity
     * panel.
     */
    private ShoppingBagActivity activity;

    GiftWrapCheckedChangeListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    /**
     * This runs for programmatic setChecked as well as for taps, so the callbacks detach this
     * listener before putting the box back.
     */
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            final JSONObject jsonObject = new JSONObject();
            final JSONArray jsonArray = new JSONArray();
            final JSONObject gift = new JSONObject();
            try {
                // The list stays empty, so the cart_products value sent is the text
                // {"cart_products":[]}.
                jsonObject.put("cart_products", jsonArray);
                final String cart_products = jsonObject.toString();
                // A failure while building the body happens before this line, so only a toast is
                // shown and no dialog is left open.
                activity.showProgressDialog();
                final HashMap<String, String> couponHashMap = new HashMap<String, String>();
                couponHashMap.put("cart_products", cart_products);
                couponHashMap.put("session_data", activity.appState.getUserName());
                // voucher and user_type go out as empty strings.
                couponHashMap.put("voucher", "");
                couponHashMap.put("user_type", "");
                // pp_shippings carries the current shipping choices, built by the activity.
                couponHashMap.put("pp_shippings", activity.buildShippingsJson());
                // GiftWrapAddCallback unticks the box if the request fails in transport.
                final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointAddGiftWrapping).setMessage("ShoppingBagActivity.java - addGiftWrapCostToTotal - Add gift wrap cost to total").setHeaderParams(null).setParams(couponHashMap).setVolleyCallback(new GiftWrapAddCallback(activity));
                NetworkManager.getInstance(activity.appContext).sendRequest(network);
                // Also closes the quantity panel, running its slide-down animation.
                activity.hideUpdateQuantityPanel();
            }
            catch (Exception e) {
                // Shows the localized exception label, a space and e.getMessage(); a null message
                // appears as the word null, and the box keeps its new state.
                Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        else {
            final JSONObject jsonObject = new JSONObject();
            final JSONArray jsonArray = new JSONArray();
            final JSONObject gift = new JSONObject();
            try {
                // This is the same empty body as the add branch.
                jsonObject.put("cart_products", jsonArray);
                final String cart_products = jsonObject.toString();
                // A failure while building the body happens before this line, so only a toast is
                // shown and no dialog is left open.
                activity.showProgressDialog();
                final HashMap<String, String> couponHashMap = new HashMap<String, String>();
                couponHashMap.put("cart_products", cart_products);
                couponHashMap.put("session_data", activity.appState.getUserName());
                couponHashMap.put("voucher", "");
                couponHashMap.put("user_type", "");
                couponHashMap.put("pp_shippings", activity.buildShippingsJson());
                // GiftWrapRemoveCallback ticks the box again if the request fails in transport.
                final NetworkModel network = new NetworkModel(activity.getApplicationContext()).setActivity(activity).setContext(activity.getApplicationContext()).setURL(AppConstants.endpointRemoveGiftWrapping).setMessage("ShoppingBagActivity.java - removeGiftWrapCostToTotal - remove gift wrap cost to total").setHeaderParams(null).setParams(couponHashMap).setVolleyCallback(new GiftWrapRemoveCallback(activity));
                NetworkManager.getInstance(activity.appContext).sendRequest(network);
                // Also closes the quantity panel, running its slide-down animation.
                activity.hideUpdateQuantityPanel();
            }
            catch (Exception e) {
                // This is the same toast as the add branch; the box is not reverted here.
                Toast.makeText(activity.appContext, CommonMethods.getLocalizedString(activity.appContext, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
