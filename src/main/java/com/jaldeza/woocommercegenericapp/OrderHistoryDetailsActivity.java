/*
 * Shows every detail of one past order. onCreate reads the order id from the intent extras. If the
 * device is offline it opens the no-internet screen; otherwise it binds the views, sets localized
 * titles, hides the content and posts an order-details request. The success callback checks
 * install_module and status, then passes the raw response to loadOrderDetails. loadOrderDetails
 * parses it with Gson, adds one fragment per section into the container layouts, and fills or
 * hides the text sections. The view fields are set only in onCreate's online branch, so
 * loadOrderDetails and showPaymentSummary depend on that branch having run first.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.customs.StatusHistoryAdapter;
import com.jaldeza.woocommercegenericapp.fragments.CartTotalFragment;
import com.jaldeza.woocommercegenericapp.fragments.OrderHeadingFragment;
import com.jaldeza.woocommercegenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.woocommercegenericapp.fragments.CartItemFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.cart.Products;
import com.jaldeza.woocommercegenericapp.models.cart.Total;
import com.jaldeza.woocommercegenericapp.models.cart.Vouchers;
import com.jaldeza.woocommercegenericapp.models.order_history.Order_history;
import com.jaldeza.woocommercegenericapp.models.order_history_details.Main_Order_Details;
import com.jaldeza.woocommercegenericapp.models.order_history_details.Status_history;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>OrderHistoryDetailsActivity</h1>
 * <p>
 * This class is designated to show all the details of an order. The details
 * includes shipping address, Billing Address, orders, shipping method, payment
 * method, payment summary, gift wrapping message(if any) and status history
 * (every activity od the order)
 */
public class OrderHistoryDetailsActivity extends FragmentActivity {
    /**
     * Container layouts whose ids are used as fragment container ids; the address, order-heading,
     * product and payment-summary sections are fragments added into them.
     */
    private LinearLayout shippingAddressLayout, billingAddressLayout,
            orderSummaryLayout, paymentSummaryLayout, orderDetailsLayout,
            giftWrappingMessageLayout;
    /**
     * onCreate sets the localized titles on these views, and loadOrderDetails sets the order
     * values and visibility on some of them.
     */
    private TextView shippingMethodText, paymentMethodText, orderDetailsText,
            shippingDetailsText, billingDetailsText, orderSummaryText,
            paymentSummaryText, shippingMethodTitle, paymentMethodTitle,
            giftWrappingMessageText, giftWrappingTitle, statusHistoryTitle,
            orderCommentTitle, orderCommentText, giftWrappingText;
    /**
     * Gets a StatusHistoryAdapter only when the order has at least one status history entry.
     */
    private ListView statusHistoryList;

    /**
     * Wrapper cards that loadOrderDetails hides with their titles when the matching section has
     * nothing to show.
     */
    private CardView giftWrappingCard, statusHistoryCard, orderCommentCard;

    /**
     * Stays an empty string when the extras lack AppConstants.orderIdKey, and is then sent as
     * order_id "" in the request.
     */
    private String orderId = "";
    /**
     * Application context, used for localized strings, toasts and the status history adapter.
     */
    Context context;
    /**
     * Hidden while the request is running and shown again once a success or failure status is
     * handled.
     */
    ScrollView productInfoScrollView;
    ProgressBar progressBar;

    /**
     * This method used to bind the order history details to the controls on the
     * UI. using JAVA GSON library, the json string gets parsed to the
     * Main_Order_Details object
     *
     * @param responseString String
     */
    final void loadOrderDetails(final String responseString) {

        // Parsed only to check the unescaped text is valid JSON; it is turned back into a string
        // for Gson.
        JSONObject jsonObject;
        try {
            // The replacement string is a backslash followed by a quote, so &quot; turns into an
            // escaped quote inside JSON string values. For example "5&quot; tile" becomes "5\"
            // tile", which still parses, and "A &amp; B" becomes "A & B".
            String singleLevelResponseString = responseString.replaceAll(
                    "&quot;", "\\\\\"").replaceAll("&amp;", "&");
            // A JSONException here skips all binding and reaches the outer catch.
            jsonObject = new JSONObject(singleLevelResponseString.toString());
            try {
                /**
                 * JAVA GSON library used to parse the json string
                 */
                Gson gson = new Gson();
                // Any exception from Gson or from a missing nested section below is caught by the
                // inner catch, which shows an error dialog.
                Main_Order_Details mainOrderObject = gson.fromJson(
                        jsonObject.toString(), Main_Order_Details.class);

                // Order_history is passed through the Bundle with putSerializable, so the heading
                // fragment receives the parsed object in its arguments.
                Order_history orderHistory = mainOrderObject.getOrder_details()
                        .getOrder_history();
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Each section uses its own transaction, and each commit is queued, so the
                // fragments attach after this method returns.
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                Fragment fragment = new OrderHeadingFragment();
                Bundle arguments = new Bundle();
                arguments.putString("fragmentActivity", "order history");
                arguments.putSerializable("orderDetails", orderHistory);
                fragment.setArguments(arguments);
                // The fragment is added rather than replaced, so each call appends another heading
                // fragment. onCreate clears restored fragments so a rotation does not double the
                // sections.
                fragmentTransaction.add(orderDetailsLayout.getId(), fragment,
                        "orderHeadingfragment");
                fragmentTransaction.commit();

                Shipping_address shipAddress = mainOrderObject
                        .getOrder_details().getShipping_address();
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // ShippingAddressFragment is reused for the billing address below with the same
                // "shippingAddress" argument key; only the container and tag differ.
                fragment = new ShippingAddressFragment();
                arguments = new Bundle();
                arguments.putString("fragmentActivity", "Order History");
                arguments.putSerializable("shippingAddress", shipAddress);
                fragment.setArguments(arguments);
                fragmentTransaction.add(shippingAddressLayout.getId(),
                        fragment, "ShippingAddress");
                fragmentTransaction.commit();

                // Billing address is optional. When it is null the header is hidden and its
                // container stays empty.
                if (mainOrderObject.getOrder_details().getBilling_address() != null) {
                    billingDetailsText.setVisibility(View.VISIBLE);
                    Shipping_address billAddress = mainOrderObject
                            .getOrder_details().getBilling_address();
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragment = new ShippingAddressFragment();
                    arguments = new Bundle();
                    arguments.putString("fragmentActivity", "Order History");
                    arguments.putSerializable("shippingAddress", billAddress);
                    fragment.setArguments(arguments);
                    fragmentTransaction.add(billingAddressLayout.getId(),
                            fragment, "BillingAddress");
                    fragmentTransaction.commit();
                } else {
                    billingDetailsText.setVisibility(View.GONE);
                }

                // One CartItemFragment is added per product in array order, all with the tag
                // "OrderSummary". An empty array adds none, and a null array throws into the inner
                // catch.
                for (Products product : mainOrderObject.getOrder_details()
                        .getProducts()) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragment = new CartItemFragment();
                    arguments = new Bundle();
                    // The fully qualified class name of this activity is passed as a plain string
                    // for the fragment's click handling.
                    arguments
                            .putString(
                                    "activityNameForClickEvent",
                                    "com.jaldeza.woocommercegenericapp.OrderHistoryDetailsActivity");
                    arguments.putString("fragmentActivity", "Review Checkout");
                    arguments.putSerializable("productInfo", product);
                    fragment.setArguments(arguments);
                    fragmentTransaction.add(orderSummaryLayout.getId(),
                            fragment, "OrderSummary");
                    fragmentTransaction.commit();
                }

                // A null shipping or payment method throws here. Fragments committed above stay on
                // screen, while the later sections are left unset.
                shippingMethodText.setText(mainOrderObject.getOrder_details()
                        .getShipping_method().getName());
                paymentMethodText.setText(mainOrderObject.getOrder_details()
                        .getPayment_method().getName());
                // Totals and vouchers are handed to showPaymentSummary, which builds the
                // payment-summary fragment.
                showPaymentSummary(mainOrderObject.getOrder_details()
                        .getTotal(), mainOrderObject.getOrder_details()
                        .getVouchers());

                // The gift section shows only when both available and applied equal "1", ignoring
                // case. With available "1" and applied "0", the title and card are hidden.
                if (mainOrderObject.getOrder_details().getGift_wrapping()
                        .getAvailable().equalsIgnoreCase("1")
                        && mainOrderObject.getOrder_details()
                        .getGift_wrapping().getApplied()
                        .equalsIgnoreCase("1")) {
                    // When gift wrapping is applied but the message is blank, only the message row
                    // is hidden; the card stays up with its requested-gift text.
                    if (!mainOrderObject.getOrder_details()
                            .getGift_wrapping().getMessage().trim()
                            .isEmpty()) {
                        giftWrappingMessageText.setText(mainOrderObject
                                .getOrder_details().getGift_wrapping()
                                .getMessage().trim());
                    } else {
                        giftWrappingMessageLayout.setVisibility(View.GONE);
                    }
                } else {
                    giftWrappingTitle.setVisibility(View.GONE);
                    giftWrappingCard.setVisibility(View.GONE);
                }

                // The array is copied into a List for the adapter. An empty array hides the status
                // history title and card instead.
                if (mainOrderObject.getOrder_details().getStatus_history().length > 0) {
                    List<Status_history> statusHistoryItems = new ArrayList<>();
                    for (Status_history order_status : mainOrderObject
                            .getOrder_details().getStatus_history()) {
                        statusHistoryItems.add(order_status);
                    }
                    StatusHistoryAdapter statusHistoryListAdapter = new StatusHistoryAdapter(
                            context, statusHistoryItems);
                    statusHistoryList.setAdapter(statusHistoryListAdapter);
                } else {
                    statusHistoryTitle.setVisibility(View.GONE);
                    statusHistoryCard.setVisibility(View.GONE);
                }

                // The comment is trimmed first, so a comment of only whitespace counts as empty
                // and hides the comment section.
                if (!mainOrderObject.getOrder_details().getOrder_comment()
                        .trim().isEmpty()) {
                    orderCommentText.setText(mainOrderObject.getOrder_details()
                            .getOrder_comment().trim());
                    orderCommentTitle.setVisibility(View.VISIBLE);
                    orderCommentCard.setVisibility(View.VISIBLE);
                } else {
                    orderCommentTitle.setVisibility(View.GONE);
                    orderCommentCard.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Catches any failure while binding, including null pointers from absent JSON
                // sections, and reports it in an error dialog.
                CommonMethods.showErrorDialog(OrderHistoryDetailsActivity.this,
                        e);
            }
        } catch (JSONException e) {
            // Reached only when the unescaped response is not valid JSON.
            CommonMethods.showErrorDialog(OrderHistoryDetailsActivity.this, e);
        }
    }

    /**
     * This method used to bind the payment summary to the controls on the UI.
     *
     * @param total     Total object array
     * @param discounts Vouchers Array
     */
    private void showPaymentSummary(Total[] total, Vouchers[] discounts) {
        // The Total array is copied into an ArrayList so it can be cast to Serializable for the
        // Bundle; the Vouchers array goes in as it is.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        List<Total> list_total = new ArrayList<>();
        for (Total totalItem : total) {
            list_total.add(totalItem);
        }
        Fragment cartTotalFragment = new CartTotalFragment();
        Bundle arguments = new Bundle();
        arguments
                .putString("activityNameForClickEvent",
                        "com.jaldeza.woocommercegenericapp.OrderHistoryDetailsActivity");
        arguments.putSerializable("attributesHashMap",
                (Serializable) list_total);
        arguments.putSerializable("discountsHashMap",
                discounts);
        cartTotalFragment.setArguments(arguments);
        // Uses replace, unlike the other sections, so a repeated call swaps the payment-summary
        // fragment instead of stacking a second one. A null total array throws into the inner
        // catch of loadOrderDetails.
        transaction.replace(paymentSummaryLayout.getId(),
                cartTotalFragment, "PaymentSummary");
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super first so the fragment manager exists before restored fragments are removed.
        super.onCreate(savedInstanceState);
        // The details build their sections again from the store's answer, so sections restored
        // from an earlier instance (after a rotation) are let go first.
        CommonMethods.removeRestoredFragments(this);
        setContentView(R.layout.activity_order_history_details);
        // The application context is kept because the callbacks and fragments below need it.
        context = getApplicationContext();

        ActionBar actionBar = getActionBar();
        CommonMethods.setActionBarTitleOrDefault(actionBar, this, CommonMethods.getLocalizedString(context, R.string.app_text_order_details)); //Order Details
        CommonMethods.applyActionBarColor(context, actionBar);

        // The order id is read only when the extras exist and contain the key; otherwise orderId
        // keeps its empty default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(AppConstants.orderIdKey)) {
                orderId = bundle.getString(AppConstants.orderIdKey);
            }
        }

        // When offline, the no-internet screen opens and none of the views are bound or requested,
        // so the view fields stay null.
        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternetScreen(this);
        } else {
            giftWrappingCard = (CardView) findViewById(R.id.cardViewGiftWrapping);
            statusHistoryCard = (CardView) findViewById(R.id.cardViewStatusHistory);
            orderCommentCard = (CardView) findViewById(R.id.cardViewOrderComment);

            productInfoScrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            shippingAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutShippingAddressFragment);
            billingAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutBillingAddressFragment);
            orderSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutOrderSummaryFragment);
            paymentSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentSummaryFragment);
            orderDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutOrderDetailsFragment);
            giftWrappingMessageLayout = (LinearLayout) findViewById(R.id.linearLayoutGiftWrappingMessage);
            shippingMethodText = (TextView) findViewById(R.id.textViewShippingMethod);
            paymentMethodText = (TextView) findViewById(R.id.textViewPaymentMethod);
            orderDetailsText = (TextView) findViewById(R.id.textViewOrderDetails);
            shippingDetailsText = (TextView) findViewById(R.id.textViewShippingDetails);
            billingDetailsText = (TextView) findViewById(R.id.textViewBillingDetails);
            orderSummaryText = (TextView) findViewById(R.id.textViewOrderSummary);
            paymentSummaryText = (TextView) findViewById(R.id.textViewPaymentSummary);
            shippingMethodTitle = (TextView) findViewById(R.id.textViewShippingMethodTitle);
            paymentMethodTitle = (TextView) findViewById(R.id.textViewPaymentMethodTitle);
            giftWrappingMessageText = (TextView) findViewById(R.id.textViewGiftWrappingMessage);
            giftWrappingTitle = (TextView) findViewById(R.id.textViewGiftWrappingTitle);
            statusHistoryTitle = (TextView) findViewById(R.id.textViewStatusHistoryTitle);
            orderCommentTitle = (TextView) findViewById(R.id.textViewOrderCommentTitle);
            orderCommentText = (TextView) findViewById(R.id.textViewOrderComment);
            giftWrappingText = (TextView) findViewById(R.id.textViewGiftWrappingText);
            statusHistoryList = (ListView) findViewById(R.id.listViewStatusHistory);

            // Titles come from localized strings, so they are set here rather than fixed in the
            // layout.
            orderDetailsText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_order_details));
            shippingDetailsText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_shipping_address));
            orderSummaryText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_order_summary));
            paymentSummaryText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_payment_summary));
            shippingMethodTitle.setText(CommonMethods.getLocalizedString(context, R.string.app_text_shipping_method));
            paymentMethodTitle.setText(CommonMethods.getLocalizedString(context, R.string.app_text_payment_method));
            giftWrappingTitle.setText(CommonMethods.getLocalizedString(context, R.string.app_text_gift_wrapping));
            orderCommentTitle.setText(CommonMethods.getLocalizedString(context, R.string.app_text_comment));
            statusHistoryTitle.setText(CommonMethods.getLocalizedString(context, R.string.app_text_status_history));
            billingDetailsText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_billing_address));
            giftWrappingText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_requested_gift_order));

            // The content stays hidden until the response has been handled.
            productInfoScrollView.setVisibility(ScrollView.GONE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Sends the order as a registered user's order together with the id taken from the
            // extras.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_type", "registered");
            params.put("order_id", orderId);

            // No header params are set; the message string is a label describing this request.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.endpointGetOrderDetails)
                    .setMessage("OrderHistoryDetailsActivity.java - showOrderDetails - Fetch the history of the order")
                    .setHeaderParams(null)
                    .setParams(params)
                    .setVolleyCallback(new NetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // getString throws when install_module, status or message is missing,
                            // and the catch below shows an error dialog. All three keys must
                            // therefore be present even on success.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String installModule = jsonObject.getString("install_module");
                                // A non-empty install_module shows a warning and returns without
                                // revealing the content, so the progress bar stays visible.
                                if (!installModule.toString().trim().isEmpty()) {
                                    CommonMethods.showWarningDialog(OrderHistoryDetailsActivity.this, installModule.toString().trim());
                                } else {
                                    String status = jsonObject
                                            .getString("status");
                                    String message = jsonObject
                                            .getString("message");
                                    // Status is compared ignoring case. "success" binds the order,
                                    // "failure" shows the server's message, and any other status
                                    // shows a generic error.
                                    if (status.equalsIgnoreCase("success")) {
                                        // loadOrderDetails catches its own exceptions, so the
                                        // lines that reveal the content still run after a parse
                                        // failure.
                                        loadOrderDetails(result.toString());
                                    } else if (status
                                            .equalsIgnoreCase("failure")) {
                                        Toast.makeText(
                                                context,
                                                message,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    // The content is shown after failure and unknown statuses as
                                    // well, in which case its sections remain empty.
                                    productInfoScrollView.setVisibility(ScrollView.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Errors from reading the JSON skip the visibility changes, so the
                                // progress bar keeps showing behind the dialog.
                                CommonMethods.showErrorDialog(OrderHistoryDetailsActivity.this, e);
                            }
                        }

                        // A network error hides both the content and the progress bar and shows no
                        // message.
                        @Override
                        public void onError(VolleyError error) {
                            //some error happened
                            productInfoScrollView.setVisibility(ScrollView.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // The request goes through the shared NetworkManager instance, and the callback above
            // runs when it completes.
            NetworkManager networkManager = NetworkManager.getInstance(context);
            //Send Network Request
            networkManager.sendRequest(networkModel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes this screen instead of moving up to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
