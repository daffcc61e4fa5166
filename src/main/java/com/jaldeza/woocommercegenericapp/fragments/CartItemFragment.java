/*
 * Renders one cart line in a shopping-bag screen and sends that line's removal to the server.
 * onAttach stores the host activity and the application object. onCreateView then reads the
 * product and the calling screen's name from the argument bundle, fills the inflated layout, and
 * builds the attribute, price and customization rows in code. The screen names "review checkout"
 * and "order history" switch it to a read-only view with no menus, no remove controls, no stock
 * row and no image click. Each remove action posts a remove_product request; on success it removes
 * this fragment and asks the host ShoppingBagActivity to redraw the cart or show it as empty,
 * while a quantity change is handed to that activity's update panel.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.ProductActivity;
import com.jaldeza.woocommercegenericapp.ShoppingBagActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.cart.Product_items;
import com.jaldeza.woocommercegenericapp.models.cart.Products;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_grp_items;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_items;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on onAttach running before onCreateView, because every view built here uses the activity
 * and app fields set there. It also relies on its arguments bundle holding the product and the
 * source screen name that onCreateView reads.
 */
public final class CartItemFragment extends Fragment {

    private ImageView productImage;
    private TextView productNameView;
    private TextView outOfStockView;
    private Button removeButton;
    /**
     * Receives the product attribute rows first and the price rows from addValueRow or
     * addLabeledRow after them, so on screen the prices always sit below the attributes.
     */
    private LinearLayout attributesContainer;
    private LinearLayout productImageContainer;
    private LinearLayout stockContainer;
    /**
     * Holds the heading and bordered blocks built by addCustomizationItems; it stays empty when
     * the product has no customizable items, because that method is only called for a non-empty
     * array.
     */
    private LinearLayout customizationContainer;
    /**
     * Public, so code outside this class can reach it. It is hidden for gift lines, lines with
     * customizations and the read-only screens; otherwise setupMenuButton makes it open the update
     * and remove popup.
     */
    public ImageView menuIcon;
    /**
     * The cart line being shown, taken from the productInfo argument in onCreateView; every row,
     * request and update-panel call in this class reads its getters.
     */
    Products product;
    FragmentActivity activity;
    /**
     * Application object cast in onAttach; its user name is sent as the session_data parameter
     * with every removal request built here.
     */
    GlobalClass app;
    /**
     * Name of the calling screen from the fragmentActivity argument, compared case-insensitively
     * with "review checkout" and "order history" to pick read-only mode. The empty default is
     * replaced in onCreateView before any comparison runs.
     */
    private String sourceScreen = "";

    /**
     * Appends a one-cell row to attributesContainer that shows value in dark green, aligned right
     * and bottom, cut to one line with an ellipsis. The padding is 5dp turned into pixels with
     * rounding: at density 2.0, 5 * 2.0 + 0.5 = 10.5, which truncates to 10 px; at density 1.5 it
     * gives 8.0, so 8 px.
     */
    private void addValueRow(String value) {
        final float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (5 * scale + 0.5f);

//create linearlayout
        LinearLayout currentLinearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams currentLinearLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        currentLinearLayoutParams.weight = 7;
        currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentLinearLayout.setLayoutParams(currentLinearLayoutParams);

//create textViews
        LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // With width 0 and weight 7 as the only weighted child of its row, the text view takes the
        // row's full width, so the weight value itself does not change the result.
        valueLayoutParams.weight = 7;
        valueLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        TextView valueTextView = new TextView(activity);
        valueTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setMaxLines(1);
        // Padding is applied on the left and top only, so the text sits flush against the right
        // edge of the row.
        valueTextView.setPadding(dpAsPixels, dpAsPixels, 0, 0);
        valueTextView.setLayoutParams(valueLayoutParams);
        valueTextView.setText(value);
        valueTextView.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));

        currentLinearLayout.addView(valueTextView);
        // Rows are only ever appended, so each call adds below the rows already there; nothing
        // here clears the container between calls.
        attributesContainer.addView(currentLinearLayout);
    }

    /**
     * Appends a two-cell row to attributesContainer: the label plus a colon, then the value, both
     * right-aligned on one line. Weights 6 and 2 split the row width, giving the label 6/8 = 75%
     * and the value 25%; on a 320 px row that is 240 px and 80 px.
     */
    private void addLabeledRow(String value, String label) {
        final float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (5 * scale + 0.5f);

//create linearlayout
        LinearLayout currentLinearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams currentLinearLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        currentLinearLayoutParams.weight = 7;
        currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentLinearLayout.setLayoutParams(currentLinearLayoutParams);

//create textViews
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.weight = 6;
        labelLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        valueLayoutParams.weight = 2;
        valueLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        TextView labelTextView = new TextView(activity);
        labelTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        labelTextView.setEllipsize(TextUtils.TruncateAt.END);
        labelTextView.setMaxLines(1);
        labelTextView.setPadding(dpAsPixels, dpAsPixels, 0, 0);
        labelTextView.setLayoutParams(labelLayoutParams);
        // The label gets a trailing colon and space, so a label L is shown as "L: ".
        labelTextView.setText(label + ": ");
        labelTextView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

        TextView valueTextView = new TextView(activity);
        valueTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setMaxLines(1);
        // The value has no left padding and sits right after the label's column; the label carries
        // the left gap for the row.
        valueTextView.setPadding(0, dpAsPixels, 0, 0);
        valueTextView.setLayoutParams(valueLayoutParams);
        valueTextView.setText(value);
        // Only the row whose label equals the localized total-price string, ignoring case, gets
        // the green value colour; other values keep the default TextView colour. The colour
        // therefore depends on the caller passing exactly that localized text as the label.
        if (label.equalsIgnoreCase(CommonMethods.getLocalizedString(activity, R.string.app_text_total_price))) {
            valueTextView.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));
        }

        currentLinearLayout.addView(labelTextView);
        currentLinearLayout.addView(valueTextView);
        attributesContainer.addView(currentLinearLayout);
    }

    /**
     * In the read-only screens this hides the menu icon; elsewhere it attaches a click listener
     * that opens the cart popup for the whole line. It never sets the icon visible, so an icon
     * hidden earlier stays hidden. A second call only replaces the listener set by the first,
     * because a view keeps one click listener.
     */
    private void setupMenuButton() {

        // Calling toLowerCase before equalsIgnoreCase does not change the result, since the match
        // is case-insensitive either way. sourceScreen must be non-null here or toLowerCase
        // throws.
        if (sourceScreen.toLowerCase().equalsIgnoreCase("review checkout") || sourceScreen.toLowerCase().equalsIgnoreCase("order history")) {
            menuIcon.setVisibility(View.GONE);
        } else {
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
//                popup menu appears when user clicks on menu button
                    PopupMenu popupMenu = new PopupMenu(activity, menuIcon);
                    // Inflates the same menu resource that the per-customization popups in
                    // addCustomizationItems use.
                    popupMenu.getMenuInflater().inflate(R.menu.popup_menu_cart, popupMenu.getMenu());
                    // Titles are set by position, so item 0 must be the update entry and item 1
                    // the remove entry in the menu resource. The click handler below tells the two
                    // apart by comparing these same localized titles.
                    popupMenu.getMenu().getItem(0).setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_update_quantity));
                    popupMenu.getMenu().getItem(1).setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_remove));
//                registering popup with OnMenuItemClickListener
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(final MenuItem item) {
                            // Items are matched by title text rather than by id, so this relies on
                            // the two localized titles being different; the first title that
                            // matches decides the action.
                            if (item.getTitle().toString().equalsIgnoreCase(CommonMethods.getLocalizedString(activity, R.string.app_text_remove))) {
                                // Chooses the request shape by comparing the configured platform
                                // with the WooCommerce shop type; the Magento branch below sends
                                // the cart id instead of the product id. When neither type
                                // matches, the click sends nothing and still returns true.
                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                    ((ShoppingBagActivity) getActivity()).showProgressDialog();

                                    // The request body has the form {"cart_products":[{...}]} with
                                    // one entry; it is serialized to a string and sent as a single
                                    // form parameter named cart_products.
                                    JSONObject jsonRootObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();

                                    try {
                                        // The outer branch has already matched WooCommerce, so
                                        // this first case is the one taken and the entry's key is
                                        // product_id.
                                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                            jsonObject.put("product_id", product.getProduct_id());
                                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                            jsonObject.put("cart_id", product.getProduct_id());
                                        }

                                        // The line's full quantity and an empty customization
                                        // field id are sent, which describes the uncustomized line
                                        // as a whole rather than one customized copy.
                                        jsonObject.put("quantity", product.getQuantity());
                                        jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                        jsonObject.put("id_customization_field", "");
                                        jsonArray.put(jsonObject);
                                        jsonRootObject.put("cart_products", jsonArray);

                                        // For example, product 42 with quantity 3 and attribute 7
                                        // becomes
                                        // {"cart_products":[{"product_id":42,"quantity":3,"id_product_attribute":7,"id_customization_field":""}]},
                                        // with each value in whatever type its getter returns.
                                        String jsonString = jsonRootObject.toString();
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("cart_products", jsonString);
                                        // session_data carries the user name held by GlobalClass;
                                        // voucher and user_type are sent empty, and request_type
                                        // names the operation for the endpoint.
                                        params.put("session_data", app.getUserName());
                                        params.put("voucher", "");
                                        params.put("user_type", "");
                                        params.put("request_type", "remove_product");

                                        // Builds the request with no header params and a
                                        // descriptive message label; the callback below runs when
                                        // NetworkManager delivers a response or an error.
                                        NetworkModel networkModel = new NetworkModel(activity)
                                                .setURL(AppConstants.endpointRemoveProduct)
                                                .setActivity(getActivity())
                                                .setHeaderParams(null)
                                                .setParams(params)
                                                .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                    @Override
                                                    public void onSuccess(String result) {
                                                        // The progress dialog is hidden before parsing, so
                                                        // it closes on every success response, including
                                                        // ones whose parsing throws below.
                                                        try {
                                                            ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                            JSONObject object = new JSONObject(result);
                                                            // getString throws JSONException when
                                                            // install_module, status or message is missing, and
                                                            // the catch then passes the exception to
                                                            // CommonMethods.handleException. A non-blank
                                                            // install_module text is shown as a warning, and no
                                                            // further handling runs.
                                                            String installModule = object.getString("install_module");
                                                            if (!installModule.toString().trim().isEmpty()) {
                                                                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                            } else {
                                                                String status = object.getString("status");
                                                                String message = object.getString("message");
                                                                if (status.equalsIgnoreCase("success")) {
                                                                    // total_cart_items is read from the nested cart
                                                                    // object as the cart size after removal, and is
                                                                    // stored through CommonMethods.storeIntValue before
                                                                    // the code decides which view to show.
                                                                    int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                                    CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);
                                                                    // With items left, this fragment is removed and the
                                                                    // host redraws the cart from the same response; with
                                                                    // none, it is removed and the host shows the empty
                                                                    // cart. For example, total_cart_items 2 takes the
                                                                    // first path and 0 the second.
                                                                    if (totalProducts > 0) {
                                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                        ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                        if (!message.trim().isEmpty()) {
                                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                        }
                                                                    } else {
                                                                        // Stores 0 again. It matches the value stored above
                                                                        // when the count is 0, and a negative count reaching
                                                                        // this branch is also replaced by 0.
                                                                        CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                        ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                        if (!message.trim().isEmpty()) {
                                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                        }
                                                                    }

                                                                } else if (status.equalsIgnoreCase("failure")) {
                                                                    // A failure status with a blank message shows
                                                                    // nothing; only the progress dialog has been closed.
                                                                    if (!message.trim().isEmpty()) {
                                                                        ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                                    }
                                                                } else {
                                                                    // Any status other than success or failure, compared
                                                                    // ignoring case, shows a generic short toast.
                                                                    Toast.makeText(activity, CommonMethods.getLocalizedString
                                                                            (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            CommonMethods.handleException(getActivity(), e);
                                                        }
                                                    }

                                                    // On a network error only the progress dialog is
                                                    // closed; the cart, the stored count and this
                                                    // fragment stay as they were, and no message is
                                                    // shown from here.
                                                    @Override
                                                    public void onError(VolleyError error) {
                                                        ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                    }
                                                });
                                        // Queues the request through the NetworkManager instance
                                        // obtained with the application context; the response
                                        // arrives later in the callback above, not during this
                                        // call.
                                        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                                    } catch (final Exception e) {
                                        // Reached when building the JSON or the request throws;
                                        // the localized exception prefix and the exception's
                                        // message are shown in a long toast.
                                        Toast.makeText(activity,
                                                CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                    ((ShoppingBagActivity) getActivity()).showProgressDialog();

                                    // Builds the same one-entry request as the WooCommerce branch,
                                    // except that the line's cart id is read instead of its
                                    // product id.
                                    JSONObject jsonRootObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();

                                    try {
                                        // The outer branch has already matched Magento, so only
                                        // the second case applies here and the entry's key is
                                        // cart_id.
                                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                            jsonObject.put("product_id", product.getCart_id());
                                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                            jsonObject.put("cart_id", product.getCart_id());
                                        }

                                        // The line's full quantity and an empty customization
                                        // field id again describe the whole line.
                                        jsonObject.put("quantity", product.getQuantity());
                                        jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                        jsonObject.put("id_customization_field", "");
                                        jsonArray.put(jsonObject);
                                        jsonRootObject.put("cart_products", jsonArray);

                                        String jsonString = jsonRootObject.toString();
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("cart_products", jsonString);
                                        // The user name from GlobalClass goes out as session_data
                                        // exactly as in the WooCommerce request.
                                        params.put("session_data", app.getUserName());
                                        params.put("voucher", "");
                                        params.put("user_type", "");
                                        params.put("request_type", "remove_product");

                                        NetworkModel networkModel = new NetworkModel(activity)
                                                .setURL(AppConstants.endpointRemoveProduct)
                                                .setActivity(getActivity())
                                                .setHeaderParams(null)
                                                .setParams(params)
                                                .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                    @Override
                                                    public void onSuccess(String result) {
                                                        try {
                                                            ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                            JSONObject object = new JSONObject(result);
                                                            // A missing key throws here and goes to
                                                            // handleException, which leaves this fragment in
                                                            // place and the stored count unchanged.
                                                            String installModule = object.getString("install_module");
                                                            if (!installModule.toString().trim().isEmpty()) {
                                                                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                            } else {
                                                                String status = object.getString("status");
                                                                String message = object.getString("message");
                                                                if (status.equalsIgnoreCase("success")) {
                                                                    int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                                    CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);
                                                                    if (totalProducts > 0) {
                                                                        // commit schedules the removal to run later on the
                                                                        // main thread, so renderCart is called before the
                                                                        // fragment actually leaves its container.
                                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                        ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                        if (!message.trim().isEmpty()) {
                                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                        }
                                                                    } else {
                                                                        // The zero count is stored before the host switches
                                                                        // to the empty-cart view.
                                                                        CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                        ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                        if (!message.trim().isEmpty()) {
                                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                        }
                                                                    }

                                                                } else if (status.equalsIgnoreCase("failure")) {
                                                                    // As with the other remove paths, a blank failure
                                                                    // message shows no dialog.
                                                                    if (!message.trim().isEmpty()) {
                                                                        ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                                    }
                                                                } else {
                                                                    Toast.makeText(activity, CommonMethods.getLocalizedString
                                                                            (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            CommonMethods.handleException(getActivity(), e);
                                                        }
                                                    }

                                                    // A network error closes the progress dialog and
                                                    // nothing else.
                                                    @Override
                                                    public void onError(VolleyError error) {
                                                        ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                    }
                                                });
                                        // Sends the Magento removal; the reply is handled by the
                                        // callback built above.
                                        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                                    } catch (final Exception e) {
                                        Toast.makeText(activity,
                                                CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.getTitle().toString().equalsIgnoreCase(CommonMethods.getLocalizedString(activity, R.string.app_text_update_quantity))) {

                                // Passes the line's quantity, its id and its attribute id to the
                                // host's update panel with an empty customization id; WooCommerce
                                // passes the product id and Magento the cart id. No request is
                                // sent from this fragment for an update.
                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {

                                    ((ShoppingBagActivity) getActivity()).showUpdateQuantityPanel(product.getQuantity(), product.getProduct_id(),
                                            product.getId_product_attribute(), "");
                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                    ((ShoppingBagActivity) getActivity()).showUpdateQuantityPanel(product.getQuantity(), product.getCart_id(),
                                            product.getId_product_attribute(), "");
                                }
                            }
                            // Returning true marks the menu click as handled, for either item and
                            // for a title that matches neither.
                            return true;
                        }
                    });

//                displaying the popup
                    popupMenu.show();

                }
            });
        }
    }

    /**
     * Builds one bordered block per customizable item, listing each of its groups with a title and
     * text value; the last group also gets the quantity and, when out of stock, a remove row. The
     * popup and remove button of a group send that group's quantity and customization field id, so
     * they target one customized copy rather than the whole line.
     */
    private void addCustomizationItems(Customizable_items[] customizable_items, Boolean inStock) {
        final float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (5 * scale + 0.5f);

        // The heading is added once, before all blocks; the caller only reaches this method with a
        // non-empty array.
        TextView label = new TextView(activity);
        label.setTextSize(16);
        label.setSingleLine(false);
        label.setPadding(dpAsPixels, 0, 0, 5);
        label.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_customization_details));
        customizationContainer.addView(label);

        for (Customizable_items item : customizable_items) {
            // innerLoopCounter restarts at 1 for each item and counts that item's groups; compared
            // with 1 and with groupCount, it marks the first and the last group.
            int innerLoopCounter = 1;

            LinearLayout layoutParent = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, unlike the padding converted above, so their
            // on-screen size varies with density.
            layoutDetailsParams.setMargins(10, 10, 10, 10);
            layoutParent.setOrientation(LinearLayout.VERTICAL);
            layoutParent.setBackgroundResource(R.drawable.linear_layout_shape);
            layoutParent.setLayoutParams(layoutDetailsParams);

            // getCustomizable_grp_items must be non-null, or length throws; an item with zero
            // groups produces an empty bordered block.
            int groupCount = item.getCustomizable_grp_items().length;

            for (Customizable_grp_items customizable_grp_items : item.getCustomizable_grp_items()) {

                LinearLayout layoutFirst = new LinearLayout(activity);
                LinearLayout.LayoutParams layoutFirstParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutFirstParams.setMargins(0, 5, 0, 10);
                layoutFirst.setOrientation(LinearLayout.VERTICAL);
                layoutFirst.setLayoutParams(layoutFirstParams);

                TextView groupTitleText = new TextView(activity);
                groupTitleText.setTextSize(14);
                groupTitleText.setSingleLine(false);
                groupTitleText.setPadding(dpAsPixels, 0, 0, 5);
                groupTitleText.setText(customizable_grp_items.getTitle());

                TextView quantity = new TextView(activity);
                quantity.setSingleLine(false);
                quantity.setPadding(dpAsPixels, 0, 0, 5);
                // The localized quantity label and the group's quantity are joined with three
                // spaces; a quantity of 2 shows as the label followed by "   2".
                quantity.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_quantity) + "   " + customizable_grp_items.getQuantity());
                quantity.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

                LinearLayout layoutProductDetails = new LinearLayout(activity);
                LinearLayout.LayoutParams layoutProductDetailsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutProductDetailsParams.setMargins(0, 0, 0, 5);
                layoutProductDetails.setOrientation(LinearLayout.HORIZONTAL);
                layoutProductDetails.setLayoutParams(layoutProductDetailsParams);

                LinearLayout.LayoutParams customization_text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the text take the width left over after the icon, which keeps the
                // icon at the right end of the row.
                customization_text_params.weight = 1.0f;

                LinearLayout.LayoutParams customization_icon_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                customization_icon_params.gravity = Gravity.RIGHT;

                TextView customization_text = new TextView(activity);
                customization_text.setSingleLine(false);
                customization_text.setPadding(dpAsPixels, 0, 0, 0);
                customization_text.setLayoutParams(customization_text_params);
                customization_text.setText(customizable_grp_items.getText_value());
                customization_text.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));
                layoutProductDetails.addView(customization_text);

                // Copied into final locals so the anonymous listeners built in this iteration keep
                // this group's values; each iteration gets its own pair.
                final String quantityT = customizable_grp_items.getQuantity();
                final String customizableProductIdT = customizable_grp_items.getId_customization_field();

                // The popup icon is built only outside the read-only screens, so those screens
                // show the customization details without actions.
                if (!sourceScreen.toLowerCase().equalsIgnoreCase("review checkout") && !sourceScreen.toLowerCase().equalsIgnoreCase("order history")) {
                    final ImageView imageIcon = new ImageView(activity);
                    imageIcon.setPadding(5, 0, 5, 5);
                    imageIcon.setLayoutParams(customization_icon_params);
                    imageIcon.setBackgroundResource(R.drawable.ic_dots_vertical_grey600_24dp);
                    imageIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Creating the instance of PopupMenu
                            PopupMenu popup = new PopupMenu(activity, imageIcon);
                            //Inflating the Popup using xml file
                            popup.getMenuInflater().inflate(R.menu.popup_menu_cart, popup.getMenu());
                            // This popup finds its items by id and matches clicks by id too, so
                            // the localized titles only affect what is shown, not which action
                            // runs.
                            popup.getMenu().findItem(R.id.updateProductQuantityFromCart).setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_update_quantity));
                            popup.getMenu().findItem(R.id.removeProductFromCart).setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_remove));

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(final MenuItem item) {
                                    if (item.getItemId() == R.id.removeProductFromCart) {
                                        // As in setupMenuButton, the platform check picks product
                                        // id or cart id, but the quantity and customization field
                                        // id come from this group.
                                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                            ((ShoppingBagActivity) getActivity()).showProgressDialog();

                                            JSONObject jsonRootObject = new JSONObject();
                                            JSONArray jsonArray = new JSONArray();
                                            JSONObject jsonObject = new JSONObject();

                                            try {
                                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                                    // Inside the WooCommerce branch, this first case is
                                                    // taken and the key is product_id.
                                                    jsonObject.put("product_id", product.getProduct_id());
                                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                                    jsonObject.put("cart_id", product.getProduct_id());
                                                }

                                                // Sends this group's quantity and non-empty
                                                // customization field id, e.g. quantity "1" with
                                                // field id "15", unlike the whole-line removal,
                                                // which sends an empty id.
                                                jsonObject.put("quantity", quantityT);
                                                jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                                jsonObject.put("id_customization_field", customizableProductIdT);
                                                jsonArray.put(jsonObject);
                                                jsonRootObject.put("cart_products", jsonArray);

                                                String jsonString = jsonRootObject.toString();
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("cart_products", jsonString);
                                                // Every removal carries the same session_data,
                                                // voucher, user_type and request_type values,
                                                // whichever control started it.
                                                params.put("session_data", app.getUserName());
                                                params.put("voucher", "");
                                                params.put("user_type", "");
                                                params.put("request_type", "remove_product");

                                                NetworkModel networkModel = new NetworkModel(activity)
                                                        .setURL(AppConstants.endpointRemoveProduct)
                                                        .setActivity(getActivity())
                                                        .setHeaderParams(null)
                                                        .setParams(params)
                                                        .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                                        .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                try {
                                                                    ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                                    JSONObject object = new JSONObject(result);
                                                                    // The response handling matches the whole-line
                                                                    // removal: the install_module warning first, then
                                                                    // the status.
                                                                    String installModule = object.getString("install_module");
                                                                    if (!installModule.toString().trim().isEmpty()) {
                                                                        CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                                    } else {
                                                                        String status = object.getString("status");
                                                                        String message = object.getString("message");
                                                                        if (status.equalsIgnoreCase("success")) {
                                                                            int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                                            CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);

                                                                            // On success the whole fragment is removed, not just
                                                                            // this group's block; the host's renderCart rebuilds
                                                                            // the line from the response when items remain.
                                                                            if (totalProducts > 0) {
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                                if (!message.trim().isEmpty()) {
                                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                                }
                                                                            } else {
                                                                                CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                                if (!message.trim().isEmpty()) {
                                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                                }
                                                                            }

                                                                        } else if (status.equalsIgnoreCase("failure")) {
                                                                            if (!message.trim().isEmpty()) {
                                                                                ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(activity, CommonMethods.getLocalizedString
                                                                                    (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    CommonMethods.handleException(getActivity(), e);
                                                                }
                                                            }

                                                            // Only the progress dialog is closed on a network
                                                            // error.
                                                            @Override
                                                            public void onError(VolleyError error) {
                                                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                            }
                                                        });
                                                // Sends the request for this single customization.
                                                NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                                            } catch (final Exception e) {
                                                Toast.makeText(activity,
                                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                                        Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                            ((ShoppingBagActivity) getActivity()).showProgressDialog();

                                            // Magento variant of the group removal; it sends the
                                            // cart id with this group's quantity and customization
                                            // id.
                                            JSONObject jsonRootObject = new JSONObject();
                                            JSONArray jsonArray = new JSONArray();
                                            JSONObject jsonObject = new JSONObject();

                                            try {
                                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                                    jsonObject.put("product_id", product.getCart_id());
                                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                                    // Inside the Magento branch, this second case is
                                                    // taken and the key is cart_id.
                                                    jsonObject.put("cart_id", product.getCart_id());
                                                }

                                                // quantityT and customizableProductIdT are the
                                                // values captured for the group whose icon was
                                                // tapped.
                                                jsonObject.put("quantity", quantityT);
                                                jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                                jsonObject.put("id_customization_field", customizableProductIdT);
                                                jsonArray.put(jsonObject);
                                                jsonRootObject.put("cart_products", jsonArray);

                                                String jsonString = jsonRootObject.toString();
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("cart_products", jsonString);
                                                params.put("session_data", app.getUserName());
                                                params.put("voucher", "");
                                                params.put("user_type", "");
                                                params.put("request_type", "remove_product");

                                                NetworkModel networkModel = new NetworkModel(activity)
                                                        .setURL(AppConstants.endpointRemoveProduct)
                                                        .setActivity(getActivity())
                                                        .setHeaderParams(null)
                                                        .setParams(params)
                                                        .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                                        .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                try {
                                                                    ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                                    JSONObject object = new JSONObject(result);
                                                                    // A non-blank install_module text stops processing
                                                                    // after the warning, so the cart is not redrawn.
                                                                    String installModule = object.getString("install_module");
                                                                    if (!installModule.toString().trim().isEmpty()) {
                                                                        CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                                    } else {
                                                                        String status = object.getString("status");
                                                                        String message = object.getString("message");
                                                                        if (status.equalsIgnoreCase("success")) {
                                                                            int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                                            CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);

                                                                            // A count above zero redraws the cart from the
                                                                            // response; zero or less shows the empty cart.
                                                                            if (totalProducts > 0) {
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                                if (!message.trim().isEmpty()) {
                                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                                }
                                                                            } else {
                                                                                CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                                if (!message.trim().isEmpty()) {
                                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                                }
                                                                            }

                                                                        } else if (status.equalsIgnoreCase("failure")) {
                                                                            if (!message.trim().isEmpty()) {
                                                                                ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(activity, CommonMethods.getLocalizedString
                                                                                    (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    CommonMethods.handleException(getActivity(), e);
                                                                }
                                                            }

                                                            // A network error leaves the cart view untouched
                                                            // apart from the closed dialog.
                                                            @Override
                                                            public void onError(VolleyError error) {
                                                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                            }
                                                        });
                                                NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                                            } catch (final Exception e) {
                                                Toast.makeText(activity,
                                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                                        Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (item.getItemId() == R.id.updateProductQuantityFromCart) {
                                        // Update passes this group's quantity and customization
                                        // field id to the host panel, unlike the whole-line
                                        // update, which passes an empty id.
                                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                            ((ShoppingBagActivity) getActivity()).showUpdateQuantityPanel(quantityT, product.getProduct_id(), product.getId_product_attribute(), customizableProductIdT);
                                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                            ((ShoppingBagActivity) getActivity()).showUpdateQuantityPanel(quantityT, product.getCart_id(), product.getId_product_attribute(), customizableProductIdT);
                                        }
                                    }
                                    // The click is reported as handled whichever id matched.
                                    return true;
                                }
                            });

                            popup.show();//showing popup menu
                        }
                    });

                    // Only the first group's details row gets the icon; with 3 groups the counter
                    // runs 1, 2, 3, so the icon appears once, on the top group. Later groups still
                    // create an icon object, but it is never added to a view.
                    if (innerLoopCounter == 1) {
                        layoutProductDetails.addView(imageIcon);
                    }
                }


                // The remove row holds an out-of-stock badge followed by a remove button; it is
                // attached only on the last group, under the stock and screen checks after this
                // block.
                LinearLayout layoutRemove = new LinearLayout(activity);
                LinearLayout.LayoutParams layoutSecondParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutSecondParams.setMargins(5, 5, 5, 5);
                layoutProductDetails.setOrientation(LinearLayout.HORIZONTAL);
                layoutProductDetails.setLayoutParams(layoutProductDetailsParams);

                LinearLayout.LayoutParams customization_stock_text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                customization_stock_text_params.setMargins(10, 5, 0, 0);
                customization_stock_text_params.gravity = Gravity.RIGHT;

                LinearLayout.LayoutParams customization_remove_button_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                customization_remove_button_params.setMargins(10, 5, 0, 0);
                customization_remove_button_params.gravity = Gravity.RIGHT;

                // The badge always reads out of stock, because its row is attached only when
                // inStock is false.
                TextView outOfstock = new TextView(activity);
                outOfstock.setSingleLine(true);
                outOfstock.setTextSize(13);
                outOfstock.setPadding(5, 5, 5, 5);
                outOfstock.setLayoutParams(customization_stock_text_params);
                outOfstock.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_outstock));
                outOfstock.setTextColor(ContextCompat.getColor(activity, R.color.out_of_stock_color));
                outOfstock.setBackgroundResource(R.drawable.out_of_stock_shape);
                layoutRemove.addView(outOfstock);

                TextView remove = new TextView(activity);
                remove.setSingleLine(true);
                remove.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_remove));
                remove.setTextSize(14);
                remove.setPadding(5, 5, 5, 5);
                remove.setTextColor(ContextCompat.getColor(activity, R.color.white));
                remove.setLayoutParams(customization_remove_button_params);
                remove.setBackgroundResource(R.drawable.action_button_shape);
                // The listener copies this group's quantity and customization id into its own
                // fields when it is created, so each button removes the group it was built for.
                remove.setOnClickListener(new View.OnClickListener() {
                    String quantity = quantityT;
                    String customizableProductId = customizableProductIdT;

                    @Override
                    public void onClick(View view) {
                        // A tap shows the progress dialog and sends the same group removal as the
                        // popup's remove item, chosen by platform.
                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                            ((ShoppingBagActivity) getActivity()).showProgressDialog();

                            JSONObject jsonRootObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();

                            try {
                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                    // product_id is the key taken here, since the outer branch
                                    // matched WooCommerce.
                                    jsonObject.put("product_id", product.getProduct_id());
                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                    jsonObject.put("cart_id", product.getProduct_id());
                                }

                                // These are the listener's own copies of the group's quantity and
                                // field id.
                                jsonObject.put("quantity", quantity);
                                jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                jsonObject.put("id_customization_field", customizableProductId);
                                jsonArray.put(jsonObject);
                                jsonRootObject.put("cart_products", jsonArray);

                                String jsonString = jsonRootObject.toString();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("cart_products", jsonString);
                                params.put("session_data", app.getUserName());
                                params.put("voucher", "");
                                params.put("user_type", "");
                                params.put("request_type", "remove_product");

                                NetworkModel networkModel = new NetworkModel(activity)
                                        .setURL(AppConstants.endpointRemoveProduct)
                                        .setActivity(getActivity())
                                        .setHeaderParams(null)
                                        .setParams(params)
                                        .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                        .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                    // The whole reply is parsed before any dialog other
                                                    // than the install warning is shown.
                                                    JSONObject object = new JSONObject(result);
                                                    String installModule = object.getString("install_module");
                                                    if (!installModule.toString().trim().isEmpty()) {
                                                        CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                    } else {
                                                        String status = object.getString("status");
                                                        String message = object.getString("message");
                                                        if (status.equalsIgnoreCase("success")) {
                                                            int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                            CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);

                                                            if (totalProducts > 0) {
                                                                // The fragment removal is scheduled before the host
                                                                // redraws or empties the cart.
                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                if (!message.trim().isEmpty()) {
                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                }
                                                            } else {
                                                                CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                if (!message.trim().isEmpty()) {
                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                }
                                                            }

                                                        } else if (status.equalsIgnoreCase("failure")) {
                                                            // A blank failure message is not shown.
                                                            if (!message.trim().isEmpty()) {
                                                                ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                            }
                                                        } else {
                                                            Toast.makeText(activity, CommonMethods.getLocalizedString
                                                                    (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    CommonMethods.handleException(getActivity(), e);
                                                }
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                            }
                                        });
                                // Sends the removal for this group from the inline remove button.
                                NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                            } catch (final Exception e) {
                                Toast.makeText(activity,
                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                            ((ShoppingBagActivity) getActivity()).showProgressDialog();

                            // Magento variant of the inline remove button's request, keyed by cart
                            // id.
                            JSONObject jsonRootObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();

                            try {
                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                    jsonObject.put("product_id", product.getCart_id());
                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                    // cart_id is the key taken here, since the outer branch
                                    // matched Magento.
                                    jsonObject.put("cart_id", product.getCart_id());
                                }

                                // The group's own quantity and customization id are sent with the
                                // line's attribute id.
                                jsonObject.put("quantity", quantity);
                                jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                jsonObject.put("id_customization_field", customizableProductId);
                                jsonArray.put(jsonObject);
                                jsonRootObject.put("cart_products", jsonArray);

                                String jsonString = jsonRootObject.toString();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("cart_products", jsonString);
                                params.put("session_data", app.getUserName());
                                params.put("voucher", "");
                                params.put("user_type", "");
                                params.put("request_type", "remove_product");

                                NetworkModel networkModel = new NetworkModel(activity)
                                        .setURL(AppConstants.endpointRemoveProduct)
                                        .setActivity(getActivity())
                                        .setHeaderParams(null)
                                        .setParams(params)
                                        .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                        .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                    JSONObject object = new JSONObject(result);
                                                    String installModule = object.getString("install_module");
                                                    if (!installModule.toString().trim().isEmpty()) {
                                                        CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                    } else {
                                                        String status = object.getString("status");
                                                        String message = object.getString("message");
                                                        if (status.equalsIgnoreCase("success")) {
                                                            int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                            // The count is stored before the branch, so it is
                                                            // saved even when it is zero.
                                                            CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);

                                                            if (totalProducts > 0) {
                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                if (!message.trim().isEmpty()) {
                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                }
                                                            } else {
                                                                CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                                ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                if (!message.trim().isEmpty()) {
                                                                    ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                }
                                                            }

                                                        } else if (status.equalsIgnoreCase("failure")) {
                                                            if (!message.trim().isEmpty()) {
                                                                ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                            }
                                                        } else {
                                                            Toast.makeText(activity, CommonMethods.getLocalizedString
                                                                    (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    CommonMethods.handleException(getActivity(), e);
                                                }
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                            }
                                        });
                                // Sends the Magento removal for this group.
                                NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                            } catch (final Exception e) {
                                Toast.makeText(activity,
                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The button goes after the badge, so the badge comes first in the remove row.
                layoutRemove.addView(remove);


                // Each group shows its title above its details row.
                layoutFirst.addView(groupTitleText);
                layoutFirst.addView(layoutProductDetails);

                // Only the last group adds the quantity line and, when the item is out of stock
                // outside the read-only screens, the remove row. With a single group the first and
                // last coincide, so that one group shows the icon, the quantity and the remove
                // row.
                if (innerLoopCounter == groupCount) {
                    layoutFirst.addView(quantity);
                    // inStock is unboxed for this comparison, so a null stock value throws
                    // NullPointerException when this line runs, which happens only on the last
                    // group.
                    if (inStock == false) {
                        if (!sourceScreen.toLowerCase().equalsIgnoreCase("review checkout") && !sourceScreen.toLowerCase().equalsIgnoreCase("order history")) {
                            layoutFirst.addView(layoutRemove);
                        }
                    }
                }

                // Each group's block is appended inside the item's bordered parent in the order of
                // the group array.
                layoutParent.addView(layoutFirst);
                // Incremented after each group; it ends at groupCount + 1 and is reset for the
                // next item.
                innerLoopCounter++;
            }

            // One bordered block per item is appended below the heading, in array order.
            customizationContainer.addView(layoutParent);
        }
    }

    @Override
    public void onAttach(Activity attachedActivity) {
        // activity holds this fragment's host, and every view built in this class uses it as its
        // Context.
        activity = (FragmentActivity) attachedActivity;
        // The application object must be a GlobalClass or this cast throws ClassCastException;
        // every removal later reads the user name from it.
        app = (GlobalClass) getActivity().getApplicationContext();
        super.onAttach(attachedActivity);
    }

    /**
     * Reads the product and the source screen, binds the layout views, then adds rows and
     * listeners in a fixed order: stock, image, attributes, image click, remove button, price rows
     * and customizations. Because of this order, attributesContainer gets the attribute rows
     * before the price rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the cart item layout.
        View rootView = inflater.inflate(R.layout.fragment_cart_item, container, false);

        // getArguments must be non-null and must hold a fragmentActivity string and a productInfo
        // Serializable that is a Products; otherwise later calls on sourceScreen or product throw.
        Bundle bundle = this.getArguments();
        bundle.getString("activityNameForClickEvent");

        // getString returns null for a missing key, and the toLowerCase calls below would then
        // throw.
        sourceScreen = bundle.getString("fragmentActivity");

        product = (Products) bundle.getSerializable("productInfo");

        menuIcon = (ImageView) rootView.findViewById(R.id.iconMenu);
        productImage = (ImageView) rootView.findViewById(R.id.imageViewProductImage);
        attributesContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutAttributesNamesList);
        rootView.findViewById(R.id.linearLayoutProductInfo);
        productImageContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutProductImage);
        stockContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutProductStock);
        customizationContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutProductCustomization);

        removeButton = (Button) rootView.findViewById(R.id.buttonRemoveProduct);
        outOfStockView = (TextView) rootView.findViewById(R.id.textViewOutOfStock);
        productNameView = (TextView) rootView.findViewById(R.id.textViewProductName);
        // The title is set before any other product field is read.
        productNameView.setText(product.getTitle());

        CommonMethods.animateView(removeButton);


        // The stock row is hidden in the read-only screens whatever the stock value is.
        if (sourceScreen.toLowerCase().equalsIgnoreCase("review checkout") || sourceScreen.toLowerCase().equalsIgnoreCase("order history")) {
            stockContainer.setVisibility(View.GONE);
        } else {

            // Only an explicit false shows the out-of-stock row; a null stock is treated like in
            // stock and hides it. The in-stock text is still set on the view, even though its row
            // is hidden.
            if (product.getStock() != null && product.getStock() == false) {
                stockContainer.setVisibility(View.VISIBLE);
                outOfStockView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_out_stock));
            } else {
                stockContainer.setVisibility(View.GONE);
                outOfStockView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_instock));
            }
        }

        // A non-null, non-empty image value is loaded with placeholder and error drawables;
        // otherwise the error drawable itself is loaded. Tagging with the activity groups these
        // Picasso requests under that tag.
        if (product.getImages() != null && !product.getImages().toString().isEmpty()) {
            Picasso.with(activity)
                    .load(product.getImages())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .tag(activity)
                    .into(productImage);
        } else {
            Picasso.with(activity)
                    .load(R.drawable.error)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .tag(activity)
                    .into(productImage);
        }

        //height of the image to be 1/4rth of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = productImageContainer.getLayoutParams();
        // The container height is a quarter of the screen width, not its height: a 1080 px wide
        // display gives 270 px, and the int cast truncates 1082 / 4.0 = 270.5 to 270.
        params.height = (int) (display.getWidth() / 4.0);
        productImageContainer.setLayoutParams(params);
        // Turns 8dp left padding and 5dp bottom padding into pixels with rounding; at density 3.0
        // they become 24.5 and 15.5, which truncate to 24 px and 15 px.
        final float scale = getResources().getDisplayMetrics().density;
        int dpLeftAsPixels = (int) (8 * scale + 0.5f);
        int dpBottomAsPixels = (int) (5 * scale + 0.5f);
        // Adds one row per product item, name on the left and value on the right; getProduct_items
        // must be non-null. Weights 3 and 4 give the name 3/7 and the value 4/7 of the width, e.g.
        // 300 px and 400 px of a 700 px row.
        for (Product_items productItem : product.getProduct_items()) {
            //row
            LinearLayout currentLinearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams currentLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            currentLinearLayoutParams.weight = 7;
            currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            currentLinearLayout.setLayoutParams(currentLinearLayoutParams);

//left text
            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            leftLayoutParams.weight = 3;
            TextView leftTextView = new TextView(activity);
            leftTextView.setEllipsize(TextUtils.TruncateAt.END);
            leftTextView.setMaxLines(1);
            leftTextView.setPadding(dpLeftAsPixels, 0, 0, dpBottomAsPixels);
            leftTextView.setLayoutParams(leftLayoutParams);
            leftTextView.setText(productItem.getName());

            leftTextView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

//right text
            LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            rightLayoutParams.weight = 4;
            TextView rightTextView = new TextView(activity);
            rightTextView.setEllipsize(TextUtils.TruncateAt.END);
            // The value may wrap to two lines before an ellipsis cuts it; the name is limited to
            // one line.
            rightTextView.setMaxLines(2);
            rightTextView.setPadding(0, 0, 0, dpBottomAsPixels);
            rightTextView.setLayoutParams(rightLayoutParams);
            rightTextView.setText(productItem.getValue());

            rightTextView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

            // In right-to-left locales both texts align to the end edge; otherwise only top
            // gravity is set and the horizontal alignment stays the default.
            if (CommonMethods.isRtlLocale(activity)) {
                leftTextView.setGravity(Gravity.TOP | Gravity.END);
                rightTextView.setGravity(Gravity.TOP | Gravity.END);
            } else {
                leftTextView.setGravity(Gravity.TOP);
                rightTextView.setGravity(Gravity.TOP);
            }

//add to left and right container to the linear layout
            currentLinearLayout.addView(leftTextView);
            currentLinearLayout.addView(rightTextView);

            attributesContainer.addView(currentLinearLayout);

        }


        // The read-only screens hide the remove button and give the image no click action;
        // elsewhere a tap on the image opens ProductActivity with this product's id under
        // AppConstants.productIdKey.
        if (sourceScreen.toLowerCase().equalsIgnoreCase("review checkout") || sourceScreen.toLowerCase().equalsIgnoreCase("order history")) {
            removeButton.setVisibility(View.GONE);
        } else {
            productImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(activity, ProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.productIdKey, product.getProduct_id());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);

                }
            });
        }


        // The listener is attached even when the button is hidden, but a hidden view receives no
        // taps. A tap removes the whole line with its quantity and an empty customization field
        // id.
        removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As in the popup's remove item, the platform check decides between the product id
                // and cart id forms.
                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                    ((ShoppingBagActivity) getActivity()).showProgressDialog();

                    JSONObject jsonRootObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();

                    try {
                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                            // product_id is the key taken here, since the outer branch matched
                            // WooCommerce.
                            jsonObject.put("product_id", product.getProduct_id());
                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                            jsonObject.put("cart_id", product.getProduct_id());
                        }

                        // The line's quantity and attribute id are sent, with no customization
                        // field id.
                        jsonObject.put("quantity", product.getQuantity());
                        jsonObject.put("id_product_attribute", product.getId_product_attribute());
                        jsonObject.put("id_customization_field", "");
                        jsonArray.put(jsonObject);
                        jsonRootObject.put("cart_products", jsonArray);

                        String jsonString = jsonRootObject.toString();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cart_products", jsonString);
                        // session_data again comes from the GlobalClass user name.
                        params.put("session_data", app.getUserName());
                        params.put("voucher", "");
                        params.put("user_type", "");
                        params.put("request_type", "remove_product");

                        NetworkModel networkModel = new NetworkModel(activity)
                                .setURL(AppConstants.endpointRemoveProduct)
                                .setActivity(getActivity())
                                .setHeaderParams(null)
                                .setParams(params)
                                .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                            // The reply must contain install_module, status and
                                            // message; a missing key goes to handleException.
                                            JSONObject object = new JSONObject(result);
                                            String installModule = object.getString("install_module");
                                            if (!installModule.toString().trim().isEmpty()) {
                                                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                            } else {
                                                String status = object.getString("status");
                                                String message = object.getString("message");
                                                if (status.equalsIgnoreCase("success")) {
                                                    // The new cart size is read from the cart object and
                                                    // stored before the fragment is removed.
                                                    int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                    CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);
                                                    // A count above zero redraws the cart from the
                                                    // response; otherwise the host shows the empty cart.
                                                    if (totalProducts > 0) {
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                        ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                        if (!message.trim().isEmpty()) {
                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                        }
                                                    } else {
                                                        CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                        ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                        if (!message.trim().isEmpty()) {
                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                        }
                                                    }

                                                } else if (status.equalsIgnoreCase("failure")) {
                                                    // A failure dialog appears only for a non-blank
                                                    // message.
                                                    if (!message.trim().isEmpty()) {
                                                        ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                    }
                                                } else {
                                                    Toast.makeText(activity, CommonMethods.getLocalizedString
                                                            (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            CommonMethods.handleException(getActivity(), e);
                                        }
                                    }

                                    // A network error closes the progress dialog only.
                                    @Override
                                    public void onError(VolleyError error) {
                                        ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                    }
                                });
                        // Sends the whole-line removal started by the remove button.
                        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                    } catch (final Exception e) {
                        // A failure while building the request is reported in a long toast with
                        // the exception's message.
                        Toast.makeText(activity,
                                CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                    ((ShoppingBagActivity) getActivity()).showProgressDialog();

                    // Magento variant of the remove button's request, keyed by the line's cart id.
                    JSONObject jsonRootObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();

                    try {
                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                            jsonObject.put("product_id", product.getCart_id());
                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                            // cart_id is the key taken here, since the outer branch matched
                            // Magento.
                            jsonObject.put("cart_id", product.getCart_id());
                        }

                        // Quantity and attribute id are sent with an empty customization field id,
                        // as for the WooCommerce line removal.
                        jsonObject.put("quantity", product.getQuantity());
                        jsonObject.put("id_product_attribute", product.getId_product_attribute());
                        jsonObject.put("id_customization_field", "");
                        jsonArray.put(jsonObject);
                        jsonRootObject.put("cart_products", jsonArray);

                        String jsonString = jsonRootObject.toString();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cart_products", jsonString);
                        params.put("session_data", app.getUserName());
                        params.put("voucher", "");
                        params.put("user_type", "");
                        params.put("request_type", "remove_product");

                        NetworkModel networkModel = new NetworkModel(activity)
                                .setURL(AppConstants.endpointRemoveProduct)
                                .setActivity(getActivity())
                                .setHeaderParams(null)
                                .setParams(params)
                                .setMessage("FragmentCartItem.java" + " - " + "removeProductFromCart" + " - " + "Remove products from Cart")
                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                            JSONObject object = new JSONObject(result);
                                            // A non-blank install_module warning ends handling
                                            // before any status is read.
                                            String installModule = object.getString("install_module");
                                            if (!installModule.toString().trim().isEmpty()) {
                                                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                            } else {
                                                String status = object.getString("status");
                                                String message = object.getString("message");
                                                if (status.equalsIgnoreCase("success")) {
                                                    int totalProducts = object.getJSONObject("cart").getInt("total_cart_items");
                                                    CommonMethods.storeIntValue(getActivity().getApplicationContext(), totalProducts);
                                                    // With items remaining, the host redraws the cart
                                                    // from the same response string.
                                                    if (totalProducts > 0) {
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                        ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                        if (!message.trim().isEmpty()) {
                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                        }
                                                    } else {
                                                        CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(CartItemFragment.this).commit();
                                                        ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                        if (!message.trim().isEmpty()) {
                                                            ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                        }
                                                    }

                                                } else if (status.equalsIgnoreCase("failure")) {
                                                    if (!message.trim().isEmpty()) {
                                                        ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                    }
                                                } else {
                                                    Toast.makeText(activity, CommonMethods.getLocalizedString
                                                            (activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            CommonMethods.handleException(getActivity(), e);
                                        }
                                    }

                                    // A network error leaves the cart and this fragment as they
                                    // were.
                                    @Override
                                    public void onError(VolleyError error) {
                                        ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                    }
                                });
                        // Sends the Magento whole-line removal.
                        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                    } catch (final Exception e) {
                        Toast.makeText(activity,
                                CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }
        });

        // A line whose is_gift_product is "1" hides its menu and shows a single GIFT row in place
        // of the price rows. Any other value, including null, takes the else branch.
        if (product.getIs_gift_product() != null && product.getIs_gift_product().equalsIgnoreCase("1")) {
            menuIcon.setVisibility(View.GONE);
            // The GIFT text is a literal, so it does not change with the locale.
            addValueRow("GIFT");
        } else {
            // Wires the line menu here, which only has effect outside the read-only screens.
            setupMenuButton();
            // Order history shows the unit price and the total price as labeled rows; the total
            // gets the green value colour through the label match in addLabeledRow.
            if (sourceScreen.toLowerCase().equalsIgnoreCase("order history")) {
                addLabeledRow(product.getPrice(), CommonMethods.getLocalizedString(activity, R.string.app_text_unit_price));
                addLabeledRow(product.getTotal(), CommonMethods.getLocalizedString(activity, R.string.app_text_total_price));
            } else {
                // A discount percentage of "0" shows the regular price, and any other value shows
                // the discount price; getDiscount_percentage must be non-null here. For example,
                // "0" shows getPrice and "10" shows getDiscount_price.
                if (product.getDiscount_percentage().equalsIgnoreCase("0")){
                    addValueRow(product.getPrice());
                } else {
                    addValueRow(product.getDiscount_price());
                }

            }

        }

        // Lines with customizations hide the line menu after it may have been wired above, so
        // their actions go through the per-group icons and remove rows. Without customizations,
        // setupMenuButton runs here, possibly for the second time, which only replaces its click
        // listener.
        if (product.getCustomizable_items() != null && product.getCustomizable_items().length > 0) {
            // getStock may be null here; addCustomizationItems unboxes it only when it reaches the
            // last group of an item.
            addCustomizationItems(product.getCustomizable_items(), product.getStock());
            menuIcon.setVisibility(View.GONE);
        } else {
            setupMenuButton();
        }

        // Returns the view with every row and listener already in place; the network callbacks
        // later remove this fragment through the host's FragmentManager.
        return rootView;
    }
}
