/*
 * Drives the order review step of checkout. On creation it posts the shipping and billing address
 * ids, the user name and the per-product shipping choices to the checkout endpoint. It then parses
 * the reply with Gson and fills the layout with fragments: the shipping address, the billing
 * address, one entry per product, the shipping methods and a payment summary. GlobalClass holds
 * the shared state that outlives the screen: the address ids, the chosen shipping method code and
 * a cache mapping product id to shipping id. Fields such as shippingMode and totalCost carry the
 * reply to the proceed button. That button checks the shipping choice for the current mode before
 * opening PaymentMethodsActivity, and showTotalDetails re-posts the shipping choice and swaps only
 * the payment summary.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CheckoutOption;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.fragments.CartItemFragment;
import com.jaldeza.woocommercegenericapp.fragments.CartTotalFragment;
import com.jaldeza.woocommercegenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.woocommercegenericapp.fragments.ShippingMethodsFragment;
import com.jaldeza.woocommercegenericapp.fragments.PerProductShippingMethodsFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.cart.Products;
import com.jaldeza.woocommercegenericapp.models.cart.Total;
import com.jaldeza.woocommercegenericapp.models.cart.Vouchers;
import com.jaldeza.woocommercegenericapp.models.checkout.Main_Checkout;
import com.jaldeza.woocommercegenericapp.models.checkout.Per_product_shipping_methods;
import com.jaldeza.woocommercegenericapp.models.checkout.Pp_default_selected;
import com.jaldeza.woocommercegenericapp.models.checkout.Shipping_methods;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are bound once in onCreate. The response fields (totalCost, currency code and
 * symbol, shippingMode, shippingMessage) keep their empty defaults until the first successful
 * reply, and each later reply overwrites them. The proceed button always reads their latest
 * values.
 */
public class ReviewCheckoutActivity extends FragmentActivity {

    Context context;
    /**
     * globalClass is the application context cast to GlobalClass, so the cast succeeds only when
     * the application object is a GlobalClass. Values stored on it persist after this activity
     * finishes and are read again by the requests below.
     */
    GlobalClass globalClass;

    ScrollView scrollView;
    private ProgressBar progressBar;
    private LinearLayout shippingAddressLayout;
    private LinearLayout billingAddressLayout;
    private LinearLayout orderSummaryLayout;
    private LinearLayout paymentSummaryLayout;
    LinearLayout shippingMethodsLayout;
    private TextView orderSummaryLabel;
    private TextView shippingDetailsLabel;
    private TextView billingDetailsLabel;
    private TextView paymentSummaryLabel;
    private TextView shippingMethodsLabel;
    private TextView orderCommentLabel;
    Button continueButton;

    EditText orderCommentEdit;

    private MaterialDialog dialog;
    private CheckBox billingSameCheckBox;

    /**
     * shippingAddressId starts empty and may be filled from the intent extra. showCheckoutDetails
     * then replaces it with the id in the store's reply, and showTotalDetails sends this field
     * rather than the global value.
     */
    String shippingAddressId = "";
    /**
     * The "0" default is overwritten by the intent extra when one is present. The billing address
     * in the reply always overwrites it before showCheckoutDetails compares it with
     * shippingAddressId.
     */
    private String billingAddressId = "0";
    /**
     * shippingMode is "pp_shipping" when the reply uses per-product shipping. Otherwise it holds
     * the trimmed shipping_available string from the reply, for example "1" or "0". While still
     * empty, the proceed button falls to its last branch.
     */
    String shippingMode = "";
    /**
     * shippingMessage holds the trimmed shipping_message from the reply. The proceed button's
     * fallback branch shows its toast only when this is non-empty.
     */
    String shippingMessage = "";
    String currencyCode = "";
    String currencySymbol = "";
    String totalCost = "";

    /**
     * responseReceived is set at the start of the first success callback, before any parsing.
     * Until then, pressing home is passed on to the superclass instead of finishing the screen.
     */
    boolean responseReceived = false;

    @Override
    public void onBackPressed() {
        // Clears the value stored via setShippingMethodCode. showTotalDetails sends that same value
        // as shipping_method, so clearing it keeps a choice from this screen out of later
        // requests.
        globalClass.setShippingMethodCode("");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The review builds its parts again from the store's answer, so parts restored from an
        // earlier instance (after a rotation) are let go first; the tags read later find the new
        // parts alone.
        CommonMethods.removeRestoredFragments(this);
        setContentView(R.layout.activity_review_checkout);

        context = getApplicationContext();
        // Both names refer to the same application object; context is also what the toasts and
        // string lookups use below.
        globalClass = (GlobalClass) context;

        final ActionBar actionBar = getActionBar();
        CommonMethods.setActionBarTitleOrDefault(actionBar, this, CommonMethods.getLocalizedString(context, R.string.app_text_review_your_order));
        CommonMethods.applyActionBarColor(context, actionBar);

        // Each extra is copied independently into both the field and GlobalClass. A missing key
        // leaves the global value from an earlier screen in place, and the POST below reads that
        // global value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.shippingAddressIdKey)) {
                shippingAddressId = extras.getString(AppConstants.shippingAddressIdKey);
                globalClass.setShippingAddressId(shippingAddressId);
            }
            if (extras.containsKey(AppConstants.billingAddressIdKey)) {
                billingAddressId = extras.getString(AppConstants.billingAddressIdKey);
                globalClass.setBillingAddressId(billingAddressId);
            }
        }

        // Without a connection the no-internet screen opens. No views are bound, no request is
        // sent and neither listener is attached, so nothing below may run in that case.
        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternetScreen(this);
        } else {

            scrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            billingSameCheckBox = (CheckBox) findViewById(R.id.checkBoxBillingAddressSameAsShippingAddress);
            shippingAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutShippingAddressFragment);
            orderSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutOrderSummaryFragment);
            paymentSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentSummaryFragment);
            shippingMethodsLayout = (LinearLayout) findViewById(R.id.linearLayoutShippingMethodsFragment);
            billingAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutBillingAddressFragment);
            shippingDetailsLabel = (TextView) findViewById(R.id.textViewShippingDetails);
            billingDetailsLabel = (TextView) findViewById(R.id.textViewBillingDetails);
            orderSummaryLabel = (TextView) findViewById(R.id.textViewOrderSummary);
            paymentSummaryLabel = (TextView) findViewById(R.id.textViewPaymentSummary);
            shippingMethodsLabel = (TextView) findViewById(R.id.textViewShippingMethods);
            orderCommentLabel = (TextView) findViewById(R.id.textViewOrderComment);
            continueButton = (Button) findViewById(R.id.buttonContinueToCheckOut);
            orderCommentEdit = (EditText) findViewById(R.id.editTextOrderComment);
            billingDetailsLabel = (TextView) findViewById(R.id.textViewBillingDetails);

            CommonMethods.animateView(continueButton);
            CommonMethods.applyButtonShape(context, continueButton);

            continueButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_proceed));
            shippingDetailsLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_history));
            billingDetailsLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_billing_details));
            billingSameCheckBox.setText(CommonMethods.getLocalizedString(context, R.string.app_text_same_as_shipping_details));
            orderSummaryLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_summary));
            paymentSummaryLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_payment_summary));
            shippingMethodsLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_shipping_methods));
            orderCommentLabel.setText(CommonMethods.getLocalizedString(context,R.string.app_text_comment));
            orderCommentEdit.setHint(CommonMethods.getLocalizedString(context,R.string.app_text_enter_your_comment));

            // The content stays hidden behind the progress bar until showContent runs. The success
            // path in this method never makes the scroll view visible itself.
            scrollView.setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            HashMap<String, String> postParams = new HashMap<String, String>();
            // id_billing_address takes getBillingAddressId() when it is non-blank after trimming.
            // Otherwise it takes the same value sent as id_shipping_address.
            postParams.put("id_shipping_address", globalClass.getShippingAddressId());
            if (!globalClass.getBillingAddressId().trim().isEmpty()) {
                postParams.put("id_billing_address", globalClass.getBillingAddressId());
            } else {
                postParams.put("id_billing_address", globalClass.getShippingAddressId());

            }
            // session_data carries the value returned by getUserName().
            postParams.put("session_data", globalClass.getUserName());
            // pp_shippings is always sent here, even for stores without per-product shipping; it
            // is "[]" when the cache is empty or missing. With one cached choice it looks like
            // [{"product_id":"12","shipping_id":"3"}].
            postParams.put("pp_shippings", buildPpShippingsJson());

            NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this)
                    .setContext(getApplicationContext()).setURL(AppConstants.endpointCheckout)
                    .setMessage("ReviewCheckoutActivity.java - showReviewCheckoutDetails - Review Checkout Page")
                    .setHeaderParams(null).setParams(postParams)
                    .setVolleyCallback(new NetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(String data) {

                            try {
                                // Because the flag is set before parsing, even a reply that fails
                                // to parse lets the home button finish the screen.
                                responseReceived = true;
                                JSONObject mainObject = new JSONObject(data);
                                // getString throws when a key is missing, and the catch below
                                // turns that into an error dialog. A non-empty install_module
                                // takes precedence over status: only the warning is shown and the
                                // rest of the reply is ignored.
                                String installModuleResponse = mainObject.getString("install_module");
                                if (!installModuleResponse.toString().trim().isEmpty()) {
                                    CommonMethods.showWarningDialog(ReviewCheckoutActivity.this, installModuleResponse.toString().trim());
                                } else {
                                    // These three values are stored before status is checked, so
                                    // they are kept even when the status is failure or unknown.
                                    totalCost = mainObject.getString("total_cost");
                                    currencyCode = mainObject.getString("currency_code");
                                    currencySymbol = mainObject.getString("currency_symbol");

                                    String status = mainObject.getString("status");
                                    String message = mainObject.getString("message");
                                    if (status.equalsIgnoreCase("success")) {
                                        showCheckoutDetails(data.toString());
                                        // When the stored view-store URL differs from baseUrl, the
                                        // button is greyed here. The click handler refuses the
                                        // same case with a toast, so the colour and the behaviour
                                        // match.
                                        if (!AppConstants.baseUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(context))) {
                                            continueButton.setBackgroundResource(R.color.dark_gary);
                                        }
                                    } else if (status.equalsIgnoreCase("failure")) {
                                        CommonMethods.showFailureDialog(ReviewCheckoutActivity.this, context, message);
                                    } else {
                                        Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                CommonMethods.showErrorDialog(ReviewCheckoutActivity.this, e);
                            }

                        }

                        @Override
                        public void onError(VolleyError error) {
                            // The progress bar stops; the scroll view stays hidden.
                            hideDialog();
                            progressBar.setVisibility(View.GONE);
                        }

                    });
            NetworkManager.getInstance(context).sendRequest(networkModel);


            // Proceeding is allowed only when the stored view-store URL matches baseUrl. The check
            // then depends on shippingMode. In per-product mode, every product needs an available
            // shipping method. In mode "1", some listed option must be selected. Any other mode
            // only scrolls to the shipping section.
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConstants.baseUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(context))) {
                        if (shippingMode.equalsIgnoreCase("pp_shipping")) {
                            FragmentManager fragmentManagerPP = getSupportFragmentManager();
                            // The per-product check fails only when the fragment exists and its
                            // allShippingAvailable flag is false. If no fragment is found under
                            // that tag, proceeding is allowed.
                            PerProductShippingMethodsFragment perProductShippingFragment = (PerProductShippingMethodsFragment) fragmentManagerPP.findFragmentByTag("fragmentPerProductShippingMethods");
                            boolean allShippingOk = true;
                            if (perProductShippingFragment != null) {
                                if (!perProductShippingFragment.allShippingAvailable) {
                                    allShippingOk = false;
                                }
                            } else {
                                allShippingOk = true;
                            }
                            if (allShippingOk) {
                                CartTotalFragment fragment = (CartTotalFragment) fragmentManagerPP.findFragmentByTag("PaymentSummary");
                                ArrayList<Total> totals = new ArrayList<>();
                                if (fragment != null) {
                                    totals = fragment.totals;
                                }

                                // This path adds pp_shippings, built from the cache at click time,
                                // so choices stored after the page loaded are included. The
                                // single-method path below leaves it out. Both paths pass the
                                // trimmed order comment.
                                Intent paymentMethodsIntent = new Intent(ReviewCheckoutActivity.this, PaymentMethodsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(AppConstants.ppShippingsKey, buildPpShippingsJson());
                                bundle.putString(AppConstants.orderTotalPriceKey, totalCost);
                                bundle.putString(AppConstants.shippingAddressIdKey, shippingAddressId);
                                bundle.putString(AppConstants.currencySymbolKey, currencySymbol);
                                bundle.putString(AppConstants.currencyCodeKey, currencyCode);
                                bundle.putString(AppConstants.orderMessageKey,orderCommentEdit.getText().toString().trim());
                                paymentMethodsIntent.putExtras(bundle);
                                startActivity(paymentMethodsIntent);
                            } else {
                                // scrollTo uses the top of the shipping methods layout within the
                                // scroll view, so that section comes into view next to the toast.
                                scrollView.scrollTo(0, shippingMethodsLayout.getTop());
                                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_shipping_methods_unavailable), Toast.LENGTH_SHORT).show();
                            }

                        } else if (shippingMode.equalsIgnoreCase("1")) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // isShipping becomes false only when all of these hold: the fragment
                            // exists, its shippingAvailable is "1", the list has rows and no row's
                            // CheckoutOption is selected. For example, three options with none
                            // selected give a scroll and a toast, while an empty list lets the
                            // user proceed.
                            ShippingMethodsFragment shippingMethodsFragment = (ShippingMethodsFragment) fragmentManager.findFragmentByTag("fragmentShippingMethods");
                            boolean isShipping = true;
                            if (shippingMethodsFragment != null) {
                                if (shippingMethodsFragment.shippingAvailable.equalsIgnoreCase("1")) {
                                    if (shippingMethodsFragment.listView.getCount() > 0) {
                                        isShipping = false;
                                        for (int i = 0; i < shippingMethodsFragment.listView.getCount(); i++) {
                                            if (((CheckoutOption) shippingMethodsFragment.listView.getItemAtPosition(i)).isSelected()) {
                                                isShipping = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (isShipping) {
                                CartTotalFragment fragment = (CartTotalFragment) fragmentManager.findFragmentByTag("PaymentSummary");
                                ArrayList<Total> totals = new ArrayList<>();
                                if (fragment != null) {
                                    totals = fragment.totals;
                                }

                                Intent paymentMethodsIntent = new Intent(ReviewCheckoutActivity.this, PaymentMethodsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(AppConstants.shippingAddressIdKey, shippingAddressId);
                                bundle.putString(AppConstants.orderTotalPriceKey, totalCost);
                                bundle.putString(AppConstants.currencySymbolKey, currencySymbol);
                                bundle.putString(AppConstants.currencyCodeKey, currencyCode);
                                bundle.putString(AppConstants.orderMessageKey,orderCommentEdit.getText().toString().trim());
                                paymentMethodsIntent.putExtras(bundle);
                                startActivity(paymentMethodsIntent);
                            } else {
                                scrollView.scrollTo(0, shippingMethodsLayout.getTop());
                                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_select_shipping_methods), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // This branch covers any other mode, such as "0" or the empty value
                            // before a reply arrives. The screen always scrolls to the shipping
                            // section, but the toast appears only when the store sent a shipping
                            // message.
                            scrollView.scrollTo(0, shippingMethodsLayout.getTop());
                            if (!shippingMessage.isEmpty()) {
                                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_select_shipping_methods), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_no_make_payment), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            billingSameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checking the box reloads this activity with the billing id set to
                        // whatever globalClass.getShippingAddressId() returns, unless getBillingAddressId()
                        // already equals it. finish() runs before startActivity(getIntent()), so
                        // the reloaded copy replaces this one. The setChecked calls in
                        // showCheckoutDetails also reach this listener whenever they change the
                        // state, so a programmatic check can restart the activity too.
                        if (!globalClass.getBillingAddressId().equalsIgnoreCase(globalClass.getShippingAddressId())) {
                            Intent i = getIntent();
                            i.putExtra(AppConstants.billingAddressIdKey, globalClass.getShippingAddressId());
                            finish();
                            startActivity(i);
                        }
                    } else {
                        // Unchecking the box opens the address screen with the billing key set,
                        // leaving this activity beneath it without a reload. The setChecked(false)
                        // call in showCheckoutDetails reaches this branch only when the box was
                        // checked before, since the listener fires only on a change of state.
                        Intent address = new Intent(context, ShippingAddressActivity.class);
                        Bundle addressbundle = new Bundle();
                        addressbundle.putString(AppConstants.billingKey, "billing");
                        address.putExtras(addressbundle);
                        startActivity(address);
                    }
                }
            });
        }
    }


    /**
     * checkoutJson holds the whole checkout response JSON. "&quot;" is replaced
     * first, with an escaped quote, then "&amp;", with "&". For example, "Tea &amp; Cake" becomes "Tea & Cake". The
     * patterns contain no regex metacharacters, so replaceAll matches them literally.
     */
    final void showCheckoutDetails(String checkoutJson) {
        try {
            checkoutJson = checkoutJson.replaceAll("&quot;", "\\\\\"");
            checkoutJson = checkoutJson.replaceAll("&amp;", "&");
            JSONObject mainObject = new JSONObject(checkoutJson.toString());

            Gson gson = new Gson();
            // Gson maps the whole reply onto Main_Checkout for the fragments. mainObject is kept
            // alongside so order_total can be read directly from the JSON.
            Main_Checkout userResult = gson.fromJson(mainObject.toString(), Main_Checkout.class);

            Shipping_address shipping_address = userResult.getCheckout_page().getShipping_address();
            // The reply's address ids replace those that were sent, in both the fields and
            // GlobalClass. Later requests and the checkbox listener therefore compare and send the
            // store's values.
            shippingAddressId = shipping_address.getId_shipping_address();
            globalClass.setShippingAddressId(shippingAddressId);

            Shipping_address billing_address = userResult.getCheckout_page().getBilling_address();
            // The billing address is parsed into the same Shipping_address model, so its id is
            // read through getId_shipping_address.
            billingAddressId = billing_address.getId_shipping_address();
            globalClass.setBillingAddressId(billingAddressId);

            FragmentManager fragmentManagerShippingAddress = getSupportFragmentManager();
            FragmentTransaction fragmentTransactionShippingAddress = fragmentManagerShippingAddress.beginTransaction();
            Fragment sAddressFragment = new ShippingAddressFragment();
            Bundle argusShipping = new Bundle();
            argusShipping.putString("fragmentActivity", "Review Checkout");
            argusShipping.putSerializable("shippingAddress", shipping_address);
            sAddressFragment.setArguments(argusShipping);
            // add stacks the fragment on whatever the container already holds; it runs once per
            // successful reply here.
            fragmentTransactionShippingAddress.add(shippingAddressLayout.getId(), sAddressFragment, "ShippingAddress");
            fragmentTransactionShippingAddress.commit();

            // Ids that are equal ignoring case tick the box and add no billing fragment. Otherwise
            // a second ShippingAddressFragment replaces the billing container's content, receiving
            // its address under the "billingAddress" key instead of "shippingAddress".
            if (shippingAddressId.equalsIgnoreCase(billingAddressId)) {
                billingSameCheckBox.setChecked(true);
            } else {
                billingSameCheckBox.setChecked(false);
                FragmentManager fragmentManagerBillingAddress = getSupportFragmentManager();
                FragmentTransaction fragmentTransactionBillingAddress = fragmentManagerBillingAddress.beginTransaction();
                Fragment bAddressFragment = new ShippingAddressFragment();
                Bundle argus = new Bundle();
                argus.putString("fragmentActivity", "Review Checkout");
                argus.putSerializable("billingAddress", billing_address);
                bAddressFragment.setArguments(argus);
                fragmentTransactionBillingAddress.replace(billingAddressLayout.getId(), bAddressFragment, "billingAddress");
                fragmentTransactionBillingAddress.commit();
            }

            boolean noProducts = true;
            // Each product gets its own CartItemFragment in its own transaction, all under the tag
            // "OrderSummary", so a lookup by that tag finds only one of them. noProducts stays
            // true only for an empty products array.
            for (Products data : userResult.getCheckout_page().getProducts()) {

                FragmentManager fragmentManager2 = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                Fragment cartItemFragment = new CartItemFragment();
                Bundle bundle = new Bundle();
                bundle.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.CategoryProductsActivity");
                bundle.putString("fragmentActivity", "Review Checkout");
                bundle.putSerializable("productInfo", data);
                cartItemFragment.setArguments(bundle);
                fragmentTransaction2.add(orderSummaryLayout.getId(), cartItemFragment, "OrderSummary");
                fragmentTransaction2.commit();
                noProducts = false;
            }


            // Per-product mode applies only when per_products_shipping equals "1" ignoring case. A
            // null or any other value uses the single shipping methods list.
            if (userResult.getCheckout_page().getPer_products_shipping() != null && userResult.getCheckout_page().getPer_products_shipping().equalsIgnoreCase("1")) {
                // The store's defaults are merged into the cache before the fragment is built. A
                // later proceed click therefore sends a shipping id for each product, even when
                // the user changed nothing.
                storePerProductShippingDefaults(userResult.getCheckout_page().getPp_default_selected());
                Per_product_shipping_methods[] ppShippings = userResult.getCheckout_page().getPer_products_shipping_methods();
                String ppShippingMessage = userResult.getCheckout_page().getPp_shipping_message().trim();

                FragmentManager fragmentManagerPP = getSupportFragmentManager();
                FragmentTransaction fragmentTransactionPP = fragmentManagerPP.beginTransaction();
                Fragment perProductshippingMethodsFragment = new PerProductShippingMethodsFragment();
                Bundle argus3 = new Bundle();
                argus3.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.CategoryProductsActivity");
                argus3.putString("shippingMessage", ppShippingMessage);
                argus3.putSerializable("ppShippingMethods", ppShippings);
                perProductshippingMethodsFragment.setArguments(argus3);
                fragmentTransactionPP.add(shippingMethodsLayout.getId(), perProductshippingMethodsFragment, "fragmentPerProductShippingMethods");
                fragmentTransactionPP.commit();
                // shippingMode selects the per-product branch of the proceed button.
                // checkPerProductShipping only changes the button's colour; the button still
                // responds to clicks.
                shippingMode = "pp_shipping";
                checkPerProductShipping(userResult.getCheckout_page().getPer_products_shipping_methods());
            } else {
                HashMap<String, String> ppShippingsHashMap = globalClass.getCache();
                if (ppShippingsHashMap == null) {
                    ppShippingsHashMap = new HashMap<>();
                }

                // The same trimmed shipping_available value sets shippingMode and is passed to the
                // fragment as "shippingAvailable". A value of "0" shows the disabled shape, but a
                // click still reaches the fallback branch rather than being blocked.
                shippingMode = userResult.getCheckout_page().getShipping_available().trim();
                shippingMessage = userResult.getCheckout_page().getShipping_message().trim();
                Shipping_methods[] shippingMethods = userResult.getCheckout_page().getShipping_methods();
                String defaultShipping = userResult.getCheckout_page().getDefault_shipping();

                FragmentManager fragmentManagerShipping = getSupportFragmentManager();
                FragmentTransaction fragmentTransactionShipping = fragmentManagerShipping.beginTransaction();
                Fragment shippingMethodsFragment = new ShippingMethodsFragment();
                Bundle argus2 = new Bundle();
                argus2.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.CategoryProductsActivity");
                argus2.putSerializable("shippingMethods", shippingMethods);
                argus2.putString("shippingMessage", shippingMessage);
                argus2.putString("shippingAvailable", shippingMode);
                argus2.putString("defaultShipping", defaultShipping);
                shippingMethodsFragment.setArguments(argus2);
                fragmentTransactionShipping.add(shippingMethodsLayout.getId(), shippingMethodsFragment, "fragmentShippingMethods");
                fragmentTransactionShipping.commit();

                if (shippingMode.equalsIgnoreCase("0")) {
                    continueButton.setBackgroundResource(R.drawable.disable_button_shape);
                } else {
                    CommonMethods.applyButtonShape(context, continueButton);
                }
            }

            // The payment summary is built after the shipping section and replaces anything
            // already in its container.
            showPaymentSummary(userResult.getCheckout_page().getTotal(), userResult.getCheckout_page().getVouchers());

            int orderTotalPrice = 0;
            // order_total is read only when present. A value that cannot be read as a number
            // throws and lands in the catch below.
            if (mainObject.getJSONObject("checkout_page").has("order_total")) {
                orderTotalPrice = mainObject.getJSONObject("checkout_page").getInt("order_total");
            }

            // An empty products array hides both the content and the progress bar and shows a
            // toast. The fragments added above stay inside the hidden scroll view.
            if (noProducts) {
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            CommonMethods.showErrorDialog(this, e);
        }

    }

    /**
     * Copies the Total array into an ArrayList so it can be passed as a Serializable argument
     * under "attributesHashMap"; the vouchers go in unchanged under "discountsHashMap". Using
     * replace leaves one summary in the container under "PaymentSummary" after each call, whether
     * from the first load or from showTotalDetails. A null total array throws in the loop, and the
     * caller's catch handles it.
     */
    private void showPaymentSummary(Total[] total, Vouchers[] vouchers) {
        FragmentManager fragmentManager3 = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
        ArrayList<Total> totals = new ArrayList<>();
        for (Total totalArr : total) {
            totals.add(totalArr);
        }
        Fragment cartTotalFragment = new CartTotalFragment();
        Bundle argus4 = new Bundle();
        argus4.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity");
        argus4.putString("fragmentActivity", "review checkout");
        argus4.putSerializable("attributesHashMap", totals);
        argus4.putSerializable("discountsHashMap", vouchers);
        cartTotalFragment.setArguments(argus4);
        fragmentTransaction3.replace(paymentSummaryLayout.getId(), cartTotalFragment, "PaymentSummary");
        fragmentTransaction3.commit();
    }

    // Greys out the proceed button when a product has no shipping method at all
    private void checkPerProductShipping(Per_product_shipping_methods[] ppShippingMethods) {
        if (ppShippingMethods.length > 0) {
            for (Per_product_shipping_methods ppShipping : ppShippingMethods) {
                // Only a product whose shipping_available is "0" and whose available_shippings
                // list is empty greys the button, and the loop stops at the first such product.
                // For example, entries ("1", none) and ("0", one option) leave the button
                // unchanged, while ("0", none) greys it.
                if (ppShipping.getShipping_available().equalsIgnoreCase("0")) {
                    if (ppShipping.getAvailable_shippings().length <= 0) {
                        continueButton.setBackgroundResource(R.color.dark_gary);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Merges the store's default shipping per product into the cache, keyed by product id, and
     * keeps any id already cached for that product. For example, a cache of {12→3} with defaults
     * 12→5 and 14→2 becomes {12→3, 14→2}. The map is always written back, including a new empty
     * one when the cache was null.
     */
    private void storePerProductShippingDefaults(Pp_default_selected[] defaultShippings) {
        HashMap<String, String> ppShippingsHashMap = globalClass.getCache();
        if (ppShippingsHashMap == null) {
            ppShippingsHashMap = new HashMap<>();
        }

        if (defaultShippings != null) {
            if (defaultShippings.length > 0) {
                for (Pp_default_selected defaultShipping : defaultShippings) {
                    if (!ppShippingsHashMap.containsKey(defaultShipping.getProduct_id())) {
                        ppShippingsHashMap.put(defaultShipping.getProduct_id(), defaultShipping.getShipping_id());
                    }
                }
            }
        }
        globalClass.setCache(ppShippingsHashMap);
    }

    /**
     * Turns the product-to-shipping cache into a JSON array of {product_id, shipping_id} objects.
     * A null cache gives "[]", and a JSONException on any entry gives "[]" rather than a partial
     * array. The entry order follows HashMap iteration, not the order the choices were made.
     */
    final String buildPpShippingsJson() {
        HashMap<String, String> ppShippingsHashMap = globalClass.getCache();
        JSONArray jsonArray = new JSONArray();
        JSONArray failArray = new JSONArray();
        if (ppShippingsHashMap == null || ppShippingsHashMap.size() < 0) {
            return failArray.toString();
        }
        for (Map.Entry<String, String> entry : ppShippingsHashMap.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("product_id", entry.getKey());
                jsonObject.put("shipping_id", entry.getValue());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                return failArray.toString();
            }
        }
        return jsonArray.toString();
    }

    /**
     * Swaps the progress bar for the content. This is the only place in the class that makes the
     * scroll view visible.
     */
    public final void showContent() {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows a blocking progress dialog and posts the current shipping choice to the
     * set-shipping-method endpoint. On success it rebuilds only the payment summary and scrolls to
     * it; the addresses, products and shipping fragments stay as they are. Each call creates a new
     * dialog in the field, so hideDialog closes only the latest one.
     */
    public final void showTotalDetails(final String shippingType) {

        dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(context)
                        .replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(context, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(context, R.string.app_text_loading))
                .progress(true, 0).build();
        dialog.show();

        HashMap<String, String> postParams = new HashMap<String, String>();
        // The billing fallback matches the initial load, but id_shipping_address comes from the
        // field, which showCheckoutDetails set from the reply, rather than from GlobalClass.
        postParams.put("id_shipping_address", shippingAddressId);
        if (!globalClass.getBillingAddressId().trim().isEmpty()) {
            postParams.put("id_billing_address", globalClass.getBillingAddressId());
        } else {
            postParams.put("id_billing_address", globalClass.getShippingAddressId());
        }
        // shipping_method is read from the value stored via setShippingMethodCode. Back and home
        // both clear it.
        postParams.put("shipping_method", globalClass.getShippingMethodCode());
        postParams.put("session_data", globalClass.getUserName());
        // pp_shippings is sent only when shippingType equals "pp_shipping_method" ignoring case.
        // Any other value, including empty, leaves it out.
        if (!shippingType.isEmpty() && shippingType.equalsIgnoreCase("pp_shipping_method")) {
            postParams.put("pp_shippings", buildPpShippingsJson());
        }

        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this)
                .setContext(getApplicationContext()).setURL(AppConstants.endpointSetShippingMethod)
                .setMessage("ReviewCheckoutActivity.java - showTotalDetails - Show Total Amount for Checkout Details")
                .setHeaderParams(null).setParams(postParams)
                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String data) {

                        try {
                            // The dialog is dismissed before any parsing, so every branch below
                            // leaves it closed, including the error paths.
                            hideDialog();
                            JSONObject mainObject = new JSONObject(data);
                            String installModuleResponse = mainObject.getString("install_module");
                            if (!installModuleResponse.toString().trim().isEmpty()) {
                                CommonMethods.showWarningDialog(ReviewCheckoutActivity.this, installModuleResponse.toString().trim());
                            } else {
                                // These overwrite the values from the first load, so the proceed
                                // button forwards the totals from the latest shipping choice.
                                totalCost = mainObject.getString("total_cost");
                                currencyCode = mainObject.getString("currency_code");
                                currencySymbol = mainObject.getString("currency_symbol");

                                String status = mainObject.getString("status");
                                String message = mainObject.getString("message");
                                if (status.equalsIgnoreCase("success")) {
                                    String checkoutJson = data.toString();

                                    try {
                                        // Applies the same entity unescaping as
                                        // showCheckoutDetails before parsing.
                                        checkoutJson = checkoutJson.replaceAll("&quot;", "\\\\\"");
                                        checkoutJson = checkoutJson.replaceAll("&amp;", "&");
                                        JSONObject mainObject2 = new JSONObject(checkoutJson.toString());

                                        Gson gson = new Gson();
                                        Main_Checkout userResult = gson.fromJson(mainObject2.toString(), Main_Checkout.class);

                                        showPaymentSummary(userResult.getCheckout_page().getTotal(), userResult.getCheckout_page().getVouchers());

                                        int orderTotalPrice = 0;
                                        if (mainObject2.getJSONObject("checkout_page").has("order_total")) {
                                            orderTotalPrice = mainObject2.getJSONObject("checkout_page").getInt("order_total");
                                        }

                                        // Scrolls to the payment summary container's top so the
                                        // updated totals come into view.
                                        scrollView.scrollTo(0, paymentSummaryLayout.getTop());
                                    } catch (Exception e) {
                                        CommonMethods.showErrorDialog(ReviewCheckoutActivity.this, e);
                                    }
                                } else if (status.equalsIgnoreCase("failure")) {
                                    CommonMethods.showFailureDialog(ReviewCheckoutActivity.this, context, message);
                                } else {
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            CommonMethods.showErrorDialog(ReviewCheckoutActivity.this, e);
                            progressBar.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error only the dialog closes, and the payment summary keeps
                        // its previous totals.
                        hideDialog();
                    }

                });
        NetworkManager.getInstance(context).sendRequest(networkModel);
    }

    /**
     * The null check covers the case where no dialog has been built yet, such as the first
     * request's onError running before showTotalDetails was ever called.
     */
    public final void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be displayed even though nothing is inflated into
        // it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen only after a reply has arrived, clearing the shipping method
        // code just as back does. Before that, the event goes to the superclass.
        if (responseReceived && id == android.R.id.home) {
            globalClass.setShippingMethodCode("");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
