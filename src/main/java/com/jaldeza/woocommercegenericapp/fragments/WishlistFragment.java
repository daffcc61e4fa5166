/*
 * Renders one wishlist entry as a fragment. onAttach keeps the host activity and the GlobalClass
 * application context, and onCreateView reads the serialized Wishlist_products and a source name
 * from the arguments. It then fills the inflated layout and appends product-item, price and
 * customization rows to one shared container. Clicks on the image, the menu icon, the remove
 * button and each customization's options icon open ProductActivity, call
 * CommonMethods.removeFromWishlist, or post a remove_product request through NetworkManager.
 * Request branches depend on which shop-type constant AppConstants.platformWoocommerce matches,
 * and success handlers remove this fragment before calling back into the host, cast to
 * ShoppingBagActivity or WishlistActivity.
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
import android.view.MenuInflater;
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
import com.jaldeza.woocommercegenericapp.WishlistActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.Wishlist.Wishlist_products;
import com.jaldeza.woocommercegenericapp.models.cart.Product_items;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_grp_items;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_items;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is filled in two stages: activity and appContext in onAttach, then the view references,
 * product and sourceActivity in onCreateView. The listeners do not copy product or sourceActivity;
 * they read the fields when a click arrives. Because the listeners are attached only after those
 * fields are assigned, every click sees the deserialized product.
 */
public final class WishlistFragment extends Fragment {
    /**
     * Public so code outside the fragment can reach it. onCreateView hides it for gift products
     * and for products with customizations, and binds its popup otherwise.
     */
    public ImageView menuIcon;
    /**
     * The host this instance attached to; every view built here and every Toast and dialog uses
     * that activity.
     */
    FragmentActivity activity;
    private ImageView productImage;
    private TextView productName;
    private TextView stockStatus;
    /**
     * Shared container for every dynamically built row. onCreateView appends the product-item rows
     * first, then the price or GIFT row from addInfoRow, then the customization blocks from
     * addCustomizations. Rows appear in that call order because each method only appends to the
     * end.
     */
    private LinearLayout attributesList;
    private LinearLayout productImageLayout;
    private LinearLayout stockLayout;
    private Button removeButton;
    /**
     * Cast from the application context in onAttach. Its getUserName value is sent as the
     * session_data parameter of every remove_product request built here.
     */
    GlobalClass appContext;
    /**
     * Deserialized from the "productInfo" argument in onCreateView. Every click handler reads ids,
     * quantity and attribute from it at click time.
     */
    Wishlist_products product;
    /**
     * Starts as an empty string and is overwritten with the "fragmentActivity" argument, which is
     * null if that key is absent from the bundle. It is passed on to
     * CommonMethods.removeFromWishlist and to WishlistActivity.removeProduct.
     */
    String sourceActivity = "";

    /**
     * Appends a one-line, right-aligned green text row, used for the price or the literal "GIFT".
     * The row holds a single weighted child, so that child takes the row's whole width and its
     * gravity pushes the text to the right edge.
     */
    private void addInfoRow(String price) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels and rounds to the nearest pixel, since adding 0.5 before
        // truncating rounds. For example, density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px, and density
        // 2.625 gives 13.625, so 13 px.
        int pixelPadding = (int) (5 * scale + 0.5f);

        LinearLayout priceLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceParams.weight = 7.0f;
        priceLayout.setOrientation(LinearLayout.HORIZONTAL);
        priceLayout.setLayoutParams(priceParams);

        // A zero width plus a weight makes the LinearLayout hand all free horizontal space to this
        // view. Being the only child, it spans the full row.
        LinearLayout.LayoutParams priceNameParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceNameParams.weight = 7.0f;
        priceNameParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        TextView priceValue = new TextView(activity);
        priceValue.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // Long prices are cut to one line with a trailing ellipsis rather than wrapping.
        priceValue.setEllipsize(TextUtils.TruncateAt.END);
        priceValue.setMaxLines(1);
        priceValue.setPadding(pixelPadding, pixelPadding, 0, 0);
        priceValue.setLayoutParams(priceNameParams);
        priceValue.setText(price);
        priceValue.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));

        priceLayout.addView(priceValue);
        // Added at the end of attributesList, so it lands after the product-item rows built
        // earlier in onCreateView and before any customization blocks.
        attributesList.addView(priceLayout);
    }

    /**
     * Appends one heading and then, for every group item of every customization, a vertical block:
     * the item title, a row with the text value and possibly an options icon, and a quantity line.
     * onCreateView calls it only when the array is non-empty. For two customizations with three
     * and two group items, this builds one heading and five blocks.
     */
    private void addCustomizations(Customizable_items[] customizations) {
        final float scale = this.getResources().getDisplayMetrics().density;
        int pixelPadding = (int) (5 * scale + 0.5f);

        TextView customizationTitle = new TextView(activity);
        customizationTitle.setTextSize(16);
        customizationTitle.setSingleLine(false);
        customizationTitle.setPadding(pixelPadding, 0, 0, 10);
        customizationTitle.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_customization_details));
        attributesList.addView(customizationTitle);

        for (Customizable_items customization : customizations) {
            // Reset per customization, so only the first group item of each customization gets the
            // options icon. In the two-customization example that means two icons across five
            // blocks.
            int count = 0;
            for (final Customizable_grp_items groupItem : customization.getCustomizable_grp_items()) {

                LinearLayout customizationItemLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams customizationItemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                customizationItemParams.setMargins(0, 0, 0, 10);
                customizationItemLayout.setOrientation(LinearLayout.VERTICAL);
                customizationItemLayout.setLayoutParams(customizationItemParams);

                TextView productCustomizationItemName = new TextView(activity);
                productCustomizationItemName.setTextSize(14);
                productCustomizationItemName.setSingleLine(false);
                productCustomizationItemName.setPadding(pixelPadding, 0, 0, 5);
                productCustomizationItemName.setText(groupItem.getTitle());

                TextView productCustomizationItemQty = new TextView(activity);
                productCustomizationItemQty.setSingleLine(false);
                productCustomizationItemQty.setPadding(pixelPadding, 0, 0, 10);
                // The quantity label is localized, joined to the quantity with three spaces and
                // shown in grey under the value row.
                productCustomizationItemQty.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_quantity) + "   "
                        + groupItem.getQuantity());
                productCustomizationItemQty.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

                LinearLayout customizationInfoLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams customizationInfoParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                customizationInfoParams.setMargins(0, 0, 0, 5);
                customizationInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
                customizationInfoLayout.setLayoutParams(customizationInfoParams);

                LinearLayout.LayoutParams customizationValueParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the value carries weight, so it absorbs the free width of the row and
                // leaves the wrap-content icon at the right edge.
                customizationValueParams.weight = 1.0f;

                final TextView productCustomizationItemValue = new TextView(activity);
                productCustomizationItemValue.setSingleLine(false);
                productCustomizationItemValue.setPadding(pixelPadding, 0, 0, 0);
                productCustomizationItemValue.setLayoutParams(customizationValueParams);
                productCustomizationItemValue.setText(groupItem.getText_value());
                productCustomizationItemValue.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

                LinearLayout.LayoutParams customizationOptionParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                customizationOptionParams.gravity = Gravity.RIGHT;

                final ImageView iconOption = new ImageView(activity);
                iconOption.setPadding(0, 0, 0, pixelPadding);
                iconOption.setLayoutParams(customizationOptionParams);
                iconOption.setBackgroundResource(R.drawable.ic_dots_vertical_grey600_24dp);
                // Copied into final locals so the anonymous listener can capture them. Since only
                // the first group item shows an icon, a click acts on that item's customization
                // field id and quantity.
                final String fieldId = groupItem.getId_customization_field();
                final String quantity = groupItem.getQuantity();
                // Builds a popup from popup_menu_cart, retitles its two items with localized
                // strings, and dispatches on item id. Remove posts a request; update quantity
                // hands off to the host activity.
                iconOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        PopupMenu popup = new PopupMenu(activity, iconOption);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.popup_menu_cart, popup.getMenu());
                        popup.getMenu().findItem(R.id.updateProductQuantityFromCart)
                                .setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_update_quantity));
                        popup.getMenu().findItem(R.id.removeProductFromCart)
                                .setTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_remove));
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.removeProductFromCart:
                                        // Both platform branches build the same request.
                                        // cart_products is the string form of an object holding a
                                        // one-element array with product_id, quantity,
                                        // id_product_attribute and id_customization_field. It sits
                                        // beside session_data from the user name, an empty voucher
                                        // and user_type, and request_type remove_product, posted
                                        // to endpointRemoveWishlist.
                                        if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                            ((ShoppingBagActivity) getActivity()).showProgressDialog();
                                            JSONObject productJSON = new JSONObject();
                                            JSONArray productArray = new JSONArray();
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("product_id", product.getProduct_id());
                                                jsonObject.put("quantity", quantity);
                                                jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                                jsonObject.put("id_customization_field", fieldId);
                                                productArray.put(jsonObject);
                                                productJSON.put("cart_products", productArray);
                                                String products = productJSON.toString();
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("cart_products", products);
                                                params.put("session_data", appContext.getUserName());
                                                params.put("voucher", "");
                                                params.put("user_type", "");
                                                params.put("request_type", "remove_product");

                                                // setHeaderParams(null) sends no extra headers. The
                                                // setMessage text is a label passed along with the
                                                // request and carries no request data.
                                                NetworkModel networkModelCart = new NetworkModel(activity)
                                                        .setURL(AppConstants.endpointRemoveWishlist)
                                                        .setActivity(getActivity())
                                                        .setHeaderParams(null)
                                                        .setParams(params)
                                                        .setMessage("FragmentWishlist.java - removeProductFromCart - Remove product from cart")
                                                        .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                try {
                                                                    ((ShoppingBagActivity) getActivity()).hideProgressDialog();

                                                                    JSONObject jsonObj = new JSONObject(result);

                                                                    String installModule = jsonObj.getString("install_module");
                                                                    if(!installModule.toString().trim().isEmpty()) {
                                                                        CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                                    } else {

                                                                        String status = jsonObj.getString("status");
                                                                        String message = jsonObj.getString("message");

                                                                        // On success, the total_cart_items count from the
                                                                        // nested cart object is stored first. A count of 3
                                                                        // re-renders the cart from the whole response. A
                                                                        // count of 0 stores 0 again and switches the host to
                                                                        // its empty-cart view. Both cases remove this
                                                                        // fragment and show the server message.
                                                                        if (status.equalsIgnoreCase("success")) {
                                                                            JSONObject cartJsonObj = jsonObj.getJSONObject("cart");
                                                                            int countItems = cartJsonObj.getInt("total_cart_items");
                                                                            CommonMethods.storeIntValue(getActivity().getApplicationContext(), countItems);
                                                                            if (countItems > 0) {
                                                                                // commit only schedules the removal, so
                                                                                // getActivity() still returns the host for the calls
                                                                                // that follow in this callback.
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                                ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                            } else {
                                                                                CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                                ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                            }
                                                                        } else if (status.equalsIgnoreCase("failure")) {
                                                                            ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                                        } else {
                                                                            Toast toast = Toast.makeText(activity,
                                                                                    CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT);
                                                                            toast.show();
                                                                        }
                                                                    }
                                                                } catch (Exception ex) {
                                                                    // Catches JSON errors, missing keys and a failed
                                                                    // cast of the host, and reports them through a
                                                                    // dialog instead of crashing the callback.
                                                                    CommonMethods.showErrorDialog(getActivity(), ex);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(VolleyError error) {
                                                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                            }
                                                        });

                                                NetworkManager.getInstance(getActivity().getApplicationContext())
                                                        .sendRequest(networkModelCart);
                                            } catch (Exception e) {
                                                Toast toast = Toast.makeText(activity,
                                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG);
                                                toast.show();
                                                e.printStackTrace();
                                            }
                                        } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                            ((ShoppingBagActivity) getActivity()).showProgressDialog();
                                            JSONObject productJSON = new JSONObject();
                                            JSONArray productArray = new JSONArray();
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("product_id", product.getProduct_id());
                                                jsonObject.put("quantity", quantity);
                                                jsonObject.put("id_product_attribute", product.getId_product_attribute());
                                                jsonObject.put("id_customization_field", fieldId);
                                                productArray.put(jsonObject);
                                                productJSON.put("cart_products", productArray);
                                                String products = productJSON.toString();
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("cart_products", products);
                                                params.put("session_data", appContext.getUserName());
                                                params.put("voucher", "");
                                                params.put("user_type", "");
                                                params.put("request_type", "remove_product");

                                                NetworkModel networkModelCart = new NetworkModel(activity)
                                                        .setURL(AppConstants.endpointRemoveWishlist)
                                                        .setActivity(getActivity())
                                                        .setHeaderParams(null)
                                                        .setParams(params)
                                                        .setMessage("FragmentWishlist.java - removeProductFromCart - Remove product from cart")
                                                        .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                try {
                                                                    ((ShoppingBagActivity) getActivity()).hideProgressDialog();

                                                                    JSONObject jsonObj = new JSONObject(result);

                                                                    String installModule = jsonObj.getString("install_module");
                                                                    if(!installModule.toString().trim().isEmpty()) {
                                                                        CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                                    } else {

                                                                        String status = jsonObj.getString("status");
                                                                        String message = jsonObj.getString("message");

                                                                        if (status.equalsIgnoreCase("success")) {
                                                                            JSONObject cartJsonObj = jsonObj.getJSONObject("cart");
                                                                            int countItems = cartJsonObj.getInt("total_cart_items");
                                                                            CommonMethods.storeIntValue(getActivity().getApplicationContext(), countItems);
                                                                            if (countItems > 0) {
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                                                ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                            } else {
                                                                                CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                                                getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                                                ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                                                ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                                            }
                                                                        } else if (status.equalsIgnoreCase("failure")) {
                                                                            ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                                        } else {
                                                                            Toast toast = Toast.makeText(activity,
                                                                                    CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT);
                                                                            toast.show();
                                                                        }
                                                                    }
                                                                } catch (Exception ex) {
                                                                    CommonMethods.showErrorDialog(getActivity(), ex);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(VolleyError error) {
                                                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                                            }
                                                        });

                                                NetworkManager.getInstance(getActivity().getApplicationContext())
                                                        .sendRequest(networkModelCart);
                                            } catch (Exception e) {
                                                Toast toast = Toast.makeText(activity,
                                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG);
                                                toast.show();
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    // No request is made here. The host activity receives the
                                    // captured quantity, the product and attribute ids and the
                                    // customization field id so it can open its own quantity
                                    // panel.
                                    case R.id.updateProductQuantityFromCart:
                                        ((ShoppingBagActivity) getActivity()).showUpdateQuantityPanel(quantity, product.getProduct_id(),
                                                product.getId_product_attribute(), fieldId);
                                        break;
                                    default:
                                        break;
                                }
                                // Returning true marks every clicked item as consumed, including
                                // unknown ids that fall to the default case.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
                customizationInfoLayout.addView(productCustomizationItemValue);
                // Attaches the icon to the first group item only, per the count reset above.
                if (count == 0) {
                    customizationInfoLayout.addView(iconOption);
                }
                customizationItemLayout.addView(productCustomizationItemName);
                customizationItemLayout.addView(customizationInfoLayout);
                customizationItemLayout.addView(productCustomizationItemQty);
                attributesList.addView(customizationItemLayout);
                count++;
            }
        }
    }

    /**
     * Calling this again replaces the earlier click listener, so the two calls in onCreateView
     * leave a single listener.
     */
    private void bindMenuClick() {
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(activity, menuIcon);
                MenuInflater inflater = popup.getMenuInflater();
                // Titles are set by position, so wishlist_menu_cart must hold at least two items,
                // with add to cart first and remove second; otherwise getItem throws
                // IndexOutOfBoundsException.
                inflater.inflate(R.menu.wishlist_menu_cart, popup.getMenu());
                popup.getMenu().getItem(0).setTitle(CommonMethods.getLocalizedString(getContext(), R.string.app_text_add_to_cart));
                popup.getMenu().getItem(1).setTitle(CommonMethods.getLocalizedString(getContext(), R.string.app_text_remove));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Dispatch compares the clicked title against the same localized strings
                        // set above rather than against item ids. The titles and the comparison
                        // must therefore keep using the same resources.
                        if (item.getTitle().toString().equalsIgnoreCase(CommonMethods.getLocalizedString(getContext(), R.string.app_text_remove))) {
                            try {
                                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                                    // WooCommerce removes by product id, while the Magento branch
                                    // below passes item_id instead. Both pass the attribute id and
                                    // sourceActivity.
                                    CommonMethods.removeFromWishlist(getContext().getApplicationContext(), getActivity(),
                                            product.getProduct_id(),
                                            product.getId_product_attribute(),sourceActivity,
                                            new LoadStateListener() {
                                                // The listener methods are empty, so this fragment
                                                // does nothing itself when the removal succeeds or
                                                // finishes.
                                                @Override
                                                public void onLoadSucceeded() {

                                                }

                                                @Override
                                                public void onLoadFinished() {

                                                }
                                            });
                                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                                    CommonMethods.removeFromWishlist(getContext().getApplicationContext(), getActivity(),
                                            product.getItem_id(),
                                            product.getId_product_attribute(),sourceActivity,
                                            new LoadStateListener() {
                                                @Override
                                                public void onLoadSucceeded() {

                                                }

                                                @Override
                                                public void onLoadFinished() {

                                                }
                                            });
                                }
                            } catch (Exception e) {
                                // Reached if the removal call throws synchronously. The exception
                                // text goes into a long toast.
                                Toast toast = Toast.makeText(activity,
                                        CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG);
                                toast.show();
                                e.printStackTrace();
                            }
                        } else if (item.getTitle().toString().equalsIgnoreCase(CommonMethods.getLocalizedString(getContext(), R.string.app_text_add_to_cart))) {
                            // Add to cart does not add the product directly. It opens
                            // ProductActivity with the product and attribute ids and names
                            // WishlistActivity under loginSuccessActivityKey.
                            Intent intent = new Intent(activity, ProductActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString(AppConstants.loginSuccessActivityKey, AppConstants.packageName + ".WishlistActivity");
                            extras.putString(AppConstants.productIdKey, product.getProduct_id());
                            extras.putString(AppConstants.productAttributeIdKey, product.getId_product_attribute());
                            intent.putExtras(extras);
                            activity.startActivity(intent);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
    }


    @Override
    public void onAttach(Activity act) {
        // Set before super.onAttach so the activity and appContext exist before
        // onCreateView runs. The application context must be a GlobalClass or this cast throws.
        this.activity = (FragmentActivity) act;
        this.appContext = (GlobalClass) this.getActivity().getApplicationContext();
        super.onAttach(act);
    }

    /**
     * Requires an arguments bundle holding "productInfo" as a Serializable Wishlist_products.
     * getArguments() returning null, or a missing product, makes the calls below throw
     * NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wishlist_item, container, false);

        // Read from the arguments but not used further in this method.
        String sourceActivityNameForClick = this.getArguments().getString("activityNameForClickEvent");
        sourceActivity = this.getArguments().getString("fragmentActivity");
        product = (Wishlist_products) this.getArguments().getSerializable("productInfo");
        menuIcon = (ImageView) view.findViewById(R.id.iconMenu);
        productImage = (ImageView) view.findViewById(R.id.imageViewProductImage);
        attributesList = (LinearLayout) view.findViewById(R.id.linearLayoutAttributesNamesList);
        LinearLayout productBasicInfoLayout = (LinearLayout) view.findViewById(R.id.linearLayoutProductInfo);
        productImageLayout = (LinearLayout) view.findViewById(R.id.linearLayoutProductImage);
        stockLayout = (LinearLayout) view.findViewById(R.id.linearLayoutProductStock);
        removeButton = (Button) view.findViewById(R.id.buttonRemoveProduct);
        stockStatus = (TextView) view.findViewById(R.id.textViewStockStatus);
        // The out-of-stock label text is set even though its row is hidden a few lines below.
        stockStatus.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_outstock));
        productName = (TextView) view.findViewById(R.id.textViewProductName);
        productName.setText(product.getTitle());

        CommonMethods.animateView(removeButton);

        boolean inStock = false;
        // Guards the unboxing of a possibly null Boolean; a null stock value leaves inStock false
        // instead of throwing.
        if (product.getStock() != null) {
            inStock = product.getStock();
        }
        // The stock row is hidden whatever inStock holds.
        stockLayout.setVisibility(LinearLayout.GONE);

        // With an image value present and non-empty as a string, Picasso loads it, showing the
        // placeholder meanwhile and the error drawable on failure. Otherwise the error drawable is
        // loaded directly. Tagging with the activity groups these requests so they can be paused
        // or cancelled by that tag.
        if ((product.getImages() != null) && !product.getImages().toString().isEmpty()) {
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

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = productImageLayout.getLayoutParams();
        // The image container is a quarter of the display width tall. For example, a 1080 px wide
        // display gives 270 px.
        params.height = (int) (display.getWidth() / 4.0);
        productImageLayout.setLayoutParams(params);

        final float scale = this.getResources().getDisplayMetrics().density;
        // Same dp-to-pixel rounding as addInfoRow. At density 3.0, 8 dp gives 24.5, so 24 px, and
        // 5 dp gives 15.5, so 15 px.
        int pixelPaddingLeft = (int) (8 * scale + 0.5f);
        int pixelPaddingOthers = (int) (5 * scale + 0.5f);

        // Each product item becomes a horizontal name/value row. With zero widths and weights 3
        // and 4, the name gets 3/7 and the value 4/7 of the width; a 700 px row splits into 300
        // and 400. Names are cut to one line and values to two.
        for (Product_items productItem : product.getProduct_items()) {

            LinearLayout productInfoLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams productItemsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            productItemsParams.weight = 7.0f;
            productInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            productInfoLayout.setLayoutParams(productItemsParams);

            LinearLayout.LayoutParams productInfoNameParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            productInfoNameParams.weight = 3.0f;

            LinearLayout.LayoutParams productInfoValueParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            productInfoValueParams.weight = 4.0f;

            TextView productItemName = new TextView(activity);
            productItemName.setGravity(Gravity.TOP);
            productItemName.setEllipsize(TextUtils.TruncateAt.END);
            productItemName.setMaxLines(1);
            productItemName.setPadding(pixelPaddingLeft, 0, 0, pixelPaddingOthers);
            productItemName.setLayoutParams(productInfoNameParams);
            productItemName.setText(productItem.getName());
            productItemName.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

            TextView productItemValue = new TextView(activity);
            productItemValue.setGravity(Gravity.TOP);
            productItemValue.setEllipsize(TextUtils.TruncateAt.END);
            productItemValue.setMaxLines(2);
            productItemValue.setPadding(0, 0, 0, pixelPaddingOthers);
            productItemValue.setLayoutParams(productInfoValueParams);
            productItemValue.setText(productItem.getValue());
            productItemValue.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

            productInfoLayout.addView(productItemName);
            productInfoLayout.addView(productItemValue);
            attributesList.addView(productInfoLayout);
        }

        // The image click opens ProductActivity with only the product id, unlike the menu's
        // add-to-cart item, which also sends the attribute id.
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProductActivity.class);
                Bundle extras = new Bundle();
                extras.putString(AppConstants.productIdKey, product.getProduct_id());
                intent.putExtras(extras);
                activity.startActivity(intent);
            }
        });

        // Posts the same remove_product request as the customization popup. It differs in using
        // the product's own quantity and an empty customization field id, with the success path
        // per platform.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WooCommerce branch shows no progress dialog, and its callback expects a
                // WishlistActivity host.
                if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
                    JSONObject productJSON = new JSONObject();
                    JSONArray productArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("product_id", product.getProduct_id());
                        jsonObject.put("quantity", product.getQuantity());
                        jsonObject.put("id_product_attribute", product.getId_product_attribute());
                        jsonObject.put("id_customization_field", "");
                        productArray.put(jsonObject);
                        productJSON.put("cart_products", productArray);
                        String products = productJSON.toString();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cart_products", products);
                        params.put("session_data", appContext.getUserName());
                        params.put("voucher", "");
                        params.put("user_type", "");
                        params.put("request_type", "remove_product");

                        NetworkModel networkModelCart = new NetworkModel(activity)
                                .setURL(AppConstants.endpointRemoveWishlist)
                                .setActivity(getActivity())
                                .setHeaderParams(null)
                                .setParams(params)
                                .setMessage("FragmentWishlist.java - removeProductFromCart - Remove product from cart")
                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {

                                            JSONObject jsonObj = new JSONObject(result);

                                            // Parsed in the same order as the popup handler:
                                            // install_module first, then status and message.
                                            String installModule = jsonObj.getString("install_module");
                                            if(!installModule.toString().trim().isEmpty()) {
                                                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                            } else {

                                                String status = jsonObj.getString("status");
                                                String message = jsonObj.getString("message");

                                                if (status.equalsIgnoreCase("success")) {
                                                    JSONObject cartJsonObj = jsonObj.getJSONObject("cart");
                                                    int countItems = cartJsonObj.getInt("total_cart_items");
                                                    CommonMethods.storeIntValue(getActivity().getApplicationContext(), countItems);
                                                    // The success toast and the call to removeProduct
                                                    // also read wishlist_count from the top level of the
                                                    // response. If it is missing, getInt throws and the
                                                    // catch below shows the error dialog.
                                                    if (countItems > 0) {
                                                        // The same success handling as the popup: the wishlist
                                                        // screen drops this row and keeps the count the store
                                                        // answers, showing its empty view at zero.
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                        ((WishlistActivity) getActivity()).removeProduct(sourceActivity, jsonObj.getInt("wishlist_count"));
                                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // At zero cart items the stored count is written as
                                                        // 0 a second time. The rest matches the branch
                                                        // above.
                                                        CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                        ((WishlistActivity) getActivity()).removeProduct(sourceActivity, jsonObj.getInt("wishlist_count"));
                                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (status.equalsIgnoreCase("failure")) {
                                                    // Here the failure dialog comes from CommonMethods
                                                    // rather than from the host activity.
                                                    CommonMethods.showFailureDialog(getActivity(), activity, message);
                                                } else {
                                                    Toast toast = Toast.makeText(activity,
                                                            CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            CommonMethods.showErrorDialog(getActivity(), ex);
                                        }
                                    }

                                    // Network errors are ignored in this branch, and the user sees
                                    // nothing.
                                    @Override
                                    public void onError(VolleyError error) {
                                    }
                                });

                        NetworkManager.getInstance(getActivity().getApplicationContext())
                                .sendRequest(networkModelCart);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(activity,
                                CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        e.printStackTrace();
                    }
                } else if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
                    ((ShoppingBagActivity) getActivity()).showProgressDialog();
                    JSONObject productJSON = new JSONObject();
                    JSONArray productArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("product_id", product.getItem_id());
                        jsonObject.put("quantity", product.getQuantity());
                        jsonObject.put("id_product_attribute", product.getId_product_attribute());
                        jsonObject.put("id_customization_field", "");
                        productArray.put(jsonObject);
                        productJSON.put("cart_products", productArray);
                        String products = productJSON.toString();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cart_products", products);
                        params.put("session_data", appContext.getUserName());
                        params.put("voucher", "");
                        params.put("user_type", "");
                        params.put("request_type", "remove_product");

                        NetworkModel networkModelCart = new NetworkModel(activity)
                                .setURL(AppConstants.endpointRemoveWishlist)
                                .setActivity(getActivity())
                                .setHeaderParams(null)
                                .setParams(params)
                                .setMessage("FragmentWishlist.java - removeProductFromCart - Remove product from cart")
                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            ((ShoppingBagActivity) getActivity()).hideProgressDialog();

                                            JSONObject jsonObj = new JSONObject(result);

                                            String installModule = jsonObj.getString("install_module");
                                            if(!installModule.toString().trim().isEmpty()) {
                                                CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                            } else {

                                                String status = jsonObj.getString("status");
                                                String message = jsonObj.getString("message");

                                                if (status.equalsIgnoreCase("success")) {
                                                    JSONObject cartJsonObj = jsonObj.getJSONObject("cart");
                                                    int countItems = cartJsonObj.getInt("total_cart_items");
                                                    CommonMethods.storeIntValue(getActivity().getApplicationContext(), countItems);
                                                    if (countItems > 0) {
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                        ((ShoppingBagActivity) getActivity()).renderCart(result);
                                                        ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                    } else {
                                                        CommonMethods.storeIntValue(getActivity().getApplicationContext(), 0);
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(WishlistFragment.this).commit();
                                                        ((ShoppingBagActivity) getActivity()).showEmptyCart();
                                                        ((ShoppingBagActivity) getActivity()).showSuccessDialog(message);
                                                    }
                                                } else if (status.equalsIgnoreCase("failure")) {
                                                    ((ShoppingBagActivity) getActivity()).showFailureDialog(message);
                                                } else {
                                                    Toast toast = Toast.makeText(activity,
                                                            CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            CommonMethods.showErrorDialog(getActivity(), ex);
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                                    }
                                });

                        NetworkManager.getInstance(getActivity().getApplicationContext())
                                .sendRequest(networkModelCart);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(activity,
                                CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        e.printStackTrace();
                    }
                }
            }
        });


        // A gift product is one whose is_gift_product equals "1", ignoring case. It shows "GIFT"
        // instead of a price, and its menu icon is hidden, so the bindMenuClick call further down
        // binds a listener that cannot be clicked.
        if ((product.getIs_gift_product() != null) && product.getIs_gift_product().equalsIgnoreCase("1")) {
            menuIcon.setVisibility(View.GONE);
            addInfoRow("GIFT");
        } else {
            bindMenuClick();

            // The price is hidden only when available_for_order is non-null and "0" and show_price
            // is also "0". A null availability or any other value shows it; for example, "0" with
            // "1" shows the price.
            if (product.getAvailable_for_order() == null
                    || !product.getAvailable_for_order().trim().equalsIgnoreCase("0")
                    || !product.getShow_price().trim().equalsIgnoreCase("0")) {
                addInfoRow(product.getPrice());
            }
        }

        // Customization blocks are appended after the price row, so they come last in
        // attributesList.
        if (product.getCustomizable_items().length > 0) {
            addCustomizations(product.getCustomizable_items());
            // Hiding the icon here overrides the bindMenuClick above. Items with customizations
            // are managed only through each customization's own options icon.
            menuIcon.setVisibility(View.GONE);
        } else {
            // Rebinding here replaces the listener from the non-gift branch, so either path leaves
            // one listener on the icon.
            bindMenuClick();
        }
        return view;
    }
}
