/*
 * Handles the server's answer to the reorder request for ShoppingBagActivity. On success it parses
 * the JSON and updates the stored cart count, and the cart session when one is returned. It then
 * passes the whole response to renderCart and shows either the full cart with its listeners or the
 * empty-cart view. A non-empty install_module value replaces all of that with a warning dialog.
 * Every path, network and parse failures included, stops the swipe refresh, sets dataLoaded and
 * hides the progress bar, so the screen leaves its loading state.
 */
package com.jaldeza.woocommercegenericapp;

import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

/**
 * Callback for the reorder request. It stores the item count and the returned cart id, renders the
 * cart, and only then wires the option listeners and shows the cart.
 */
final class ReorderCallback implements NetworkManager.NetworkCallback
{
    /**
     * The screen whose views and fields both callbacks read and write directly; nothing is copied
     * out of it.
     */
    private ShoppingBagActivity activity;

    ReorderCallback(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final String result) {
        try {
            // Set before parsing, so the Up button works even when the response is malformed.
            activity.dataLoaded = true;
            // Only a layout that is refreshing is stopped; on a plain first load this does
            // nothing.
            if (activity.swipeRefreshLayout.isRefreshing()) {
                activity.swipeRefreshLayout.setRefreshing(false);
            }
            final JSONObject jsonObjectMain = new JSONObject(result);
            // getString throws when install_module is absent, so such a response goes to the catch
            // instead of the cart branch. A non-empty value is shown as a warning and nothing else
            // happens: no listeners are wired and the cart views are left as they were.
            final String installedModule = jsonObjectMain.getString("install_module");
            if (!installedModule.toString().trim().isEmpty()) {
                activity.progressBar.setVisibility(View.GONE);
                CommonMethods.showWarningDialog(activity, installedModule.toString().trim());
            }
            else {
                if (jsonObjectMain.has("cart")) {
                    // getJSONObject throws if cart is present but not an object, which also ends
                    // in the catch.
                    final JSONObject jsonObjectCart = jsonObjectMain.getJSONObject("cart");
                    // The badge count comes from total_cart_items. A missing key throws and lands
                    // in the catch below.
                    final int cartItemCount = jsonObjectCart.getInt("total_cart_items");
                    // Writes the count to both the application object and preferences, e.g.
                    // total_cart_items 3 makes the menu badge show 3.
                    CommonMethods.storeIntValue(activity.appContext, cartItemCount);
                    // A returned cart_id replaces the session, so later requests use the server's
                    // cart.
                    if (jsonObjectMain.has("cart_id")) {
                        final String cartId = jsonObjectMain.getString("cart_id");
                        // The cart id is kept in app state under setUserName, and later requests
                        // send it as session_data, e.g. the voucher request.
                        activity.appState.setUserName(cartId);
                        AppPreferences.saveCartSessionAndRegisterFcm(activity.appContext, cartId);
                    }
                    // renderCart gets the whole response, not just the cart object, and returns
                    // false when there is nothing to show, which leads to the empty-cart view
                    // below.
                    final boolean cartAvailable = activity.renderCart(result.toString());
                    // Listeners are attached only after renderCart has set the checkboxes. The
                    // states set during this first render therefore do not fire gift-wrap or
                    // delay-shipping requests.
                    if (cartAvailable) {
                        // setOnClickListener replaces any listener set before, so each successful
                        // response leaves one fresh listener per view.
                        activity.continueToCheckoutButton.setOnClickListener(new ContinueToCheckoutClickListener(activity));
                        activity.continueShoppingButton.setOnClickListener(new ContinueShoppingClickListener(activity));
                        activity.couponHeadingLayout.setOnClickListener(new CouponPanelToggleClickListener(activity));
                        activity.applyCouponButton.setOnClickListener(new CouponApplyClickListener(activity));
                        activity.couponLabelLayout.setOnClickListener(new CouponRemoveClickListener(activity));
                        activity.voucherHeadingLayout.setOnClickListener(new VoucherPanelToggleClickListener(activity));
                        activity.applyVoucherButton.setOnClickListener(new VoucherApplyClickListener(activity));
                        activity.updateQuantityPanel.setOnClickListener(new QuantityPanelClickListener(activity));
                        activity.updateQuantityButton.setOnClickListener(new QuantityUpdateClickListener(activity));
                        activity.giftWrapCheckBox.setOnCheckedChangeListener(new GiftWrapCheckedChangeListener(activity));
                        activity.delayShippingCheckBox.setOnCheckedChangeListener(new DelayShippingCheckedChangeListener(activity));
                        // The content is revealed only after every listener is attached, and the
                        // empty-cart layout is hidden so only one of the two shows.
                        activity.productInfoScrollView.setVisibility(View.VISIBLE);
                        activity.continueToCheckoutLayout.setVisibility(View.VISIBLE);
                        activity.applyCouponCard.setVisibility(View.VISIBLE);
                        activity.applyVoucherCard.setVisibility(View.VISIBLE);
                        activity.continueToCheckoutLayout.setVisibility(View.VISIBLE);
                        activity.subTotalLayout.setVisibility(View.VISIBLE);
                        activity.emptyCartLayout.setVisibility(View.GONE);
                    }
                    else {
                        // A cart object was present but renderCart had nothing to show; the stored
                        // count keeps the total_cart_items value written above.
                        activity.showEmptyCart();
                    }
                }
                else {
                    // No cart object means an empty cart, so the badge count is reset to 0.
                    activity.showEmptyCart();
                    CommonMethods.storeIntValue(activity.appContext, 0);
                }
                // The home button is wired in every outcome except the install_module warning,
                // including an empty cart.
                activity.goToHomeButton.setOnClickListener(new GoToHomeClickListener(activity));
                activity.progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            // Any failure in parsing or rendering hides the cart content, option cards and
            // progress bar.
            CommonMethods.showErrorDialog(activity, e);
            // These are the views the success path shows; the subtotal and empty-cart layouts are
            // not touched here.
            activity.productInfoScrollView.setVisibility(View.GONE);
            activity.applyCouponCard.setVisibility(View.GONE);
            activity.applyVoucherCard.setVisibility(View.GONE);
            activity.continueToCheckoutLayout.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(final VolleyError error) {
        // A network error hides the same views as the catch above. dataLoaded is still set, so Up
        // can leave the screen.
        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
        // Unlike onSuccess, no dialog is shown, and the stored cart count and session are left
        // unchanged.
        activity.dataLoaded = true;
        activity.progressBar.setVisibility(View.GONE);
        activity.productInfoScrollView.setVisibility(View.GONE);
        activity.applyCouponCard.setVisibility(View.GONE);
        activity.applyVoucherCard.setVisibility(View.GONE);
        activity.continueToCheckoutLayout.setVisibility(View.GONE);
    }
}
