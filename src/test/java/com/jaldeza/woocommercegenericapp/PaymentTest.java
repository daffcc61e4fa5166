/*
 * Exercises the payment screen and every way an order gets placed: cash on delivery, PayPal
 * through its SDK's payment screen, and the store's web payment page, plus the refusal and guest
 * paths. payment() brings the logged-in demo customer with one beanie to the payment screen; tests
 * then tap methods, follow the started intents and compare store.state orders and carts with the
 * session the app keeps. Web payments are simulated by replaying the body the WebView posted,
 * submitting the page's form and handing the redirect back to the WebViewClient. The list helpers
 * scroll the recycling ListView one position at a time, because only rows on screen exist as
 * views.
 */
package com.jaldeza.woocommercegenericapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import store.State;
import store.StoreServer;

/** Payment methods and placing the order, reached from the checkout review (issue 13). */
public class PaymentTest extends ShopTestBase {

    @Test
    public void storesMethodsAreListedWithTheDefaultChecked() {
        PaymentMethodsActivity payment = payment();
        // The methods are listed in the store's order, and cash on delivery is the one checked
        // when the screen opens.
        assertEquals(List.of("Cash on delivery", "PayPal", "Card payment"), methods(payment));
        assertTrue(checked(payment, "Cash on delivery"));
        assertFalse(checked(payment, "PayPal"));
    }

    @Test
    public void payPalIsLeftOutForACurrencyItDoesNotTake() {
        // The customer chose rupees on an earlier visit.
        AppPreferences.saveCurrencyId(app, "4");
        // The saved currency is set before the screen opens, so the list is built for INR.
        AppPreferences.saveCurrencyCode(app, "INR");
        PaymentMethodsActivity payment = payment();
        assertEquals(List.of("Cash on delivery", "Card payment"), methods(payment));
    }

    @Test
    public void storeWithoutMobileMethodsSendsTheCustomerToThePaymentPage() {
        // An empty payment_methods array leaves the app no method of its own to offer.
        store.data.add("payment_methods", new JsonArray());
        PaymentMethodsActivity payment = payment();
        Intent toPage = nextStarted(MakePaymentActivity.class);
        // The shipping address id travels on to the payment page, and the method screen finishes
        // behind it.
        assertEquals("1", toPage.getStringExtra(AppConstants.shippingAddressIdKey));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderFromTheCartAndOpensTheHistory() {
        PaymentMethodsActivity payment = payment();
        // The session keeps the cart id as its user name, so it is read now to match the order and
        // the cart afterwards.
        String cartId = session().getUserName();
        payment.findViewById(R.id.buttonMakePayment).performClick();
        Intent history = nextStarted(OrderHistoryActivity.class);
        assertEquals("success", history.getStringExtra("orderPlaced"));
        assertEquals("Your order has been placed. You will receive a confirmation email.", ShadowToast.getTextOfLatestToast());

        assertEquals(1, store.state.orders.size());
        State.Order order = store.state.orders.get(0);
        // The order comes from that cart, is marked COD and holds the beanie as product "8".
        assertEquals(cartId, order.cartId);
        assertEquals("Processing", order.status);
        assertEquals("COD", order.paymentCode);
        assertEquals("8", order.lines.get(0).productId);
        // The store emptied the cart, and the app cleared its cart id, its cart session data and
        // its count.
        assertTrue(store.state.carts.get(cartId).lines.isEmpty());
        // The app forgets the cart it ordered from.
        assertEquals("", session().getUserName());
        assertEquals("", AppPreferences.getCartSessionData(app));
        assertEquals(0, session().getCartCount());
    }

    @Test
    public void guestsOrderEndsOnTheHomeScreen() {
        LoginActivity login = checkoutToLogin(bagWith("Wool Beanie"));
        clickText(login, "Continue as guest");
        settle();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>; position
        // 2 is the guest page.
        View guest = login.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        ((EditText) guest.findViewById(R.id.editTextEmailAddress)).setText("guest@mail.example");
        guest.findViewById(R.id.buttonContinue).performClick();
        AddNewShippingAddress address = addressForm(nextStarted(AddNewShippingAddress.class));
        String[] fields = {"first_name", "Sam", "last_name", "Lee", "mobile_no", "0700", "address_line1", "1 High St", "city", "Leeds",
                "postcode", "LS1 1AA"};
        // The array holds tag and value in pairs, so the loop steps by two.
        for (int i = 0; i < fields.length; i += 2) ((EditText) address.getWindow().getDecorView().findViewWithTag(fields[i])).setText(fields[i + 1]);
        address.findViewById(R.id.buttonSave).performClick();
        PaymentMethodsActivity payment = toPayment(nextStarted(ReviewCheckoutActivity.class));
        payment.findViewById(R.id.buttonMakePayment).performClick();
        // A guest has no order history to open, so a successful order lands on the home screen.
        assertEquals("success", nextStarted(MainActivity.class).getStringExtra("orderPlaced"));
        assertEquals("guest@mail.example", store.state.orders.get(0).email);
        assertEquals("", session().getUserName());
    }

    @Test
    public void refusedOrderClosesThePaymentScreenAndKeepsTheCart() {
        PaymentMethodsActivity payment = payment();
        // The last beanie is sold meanwhile.
        for (JsonElement product : store.data.getAsJsonArray("products")) {
            // A quantity of 0 for product "8" makes the store refuse the order.
            if (product.getAsJsonObject().get("id").getAsString().equals("8")) product.getAsJsonObject().addProperty("quantity", 0);
        }
        payment.findViewById(R.id.buttonMakePayment).performClick();
        // The screen finishes only after the store's answer, so the test waits for it.
        waitFor("the refusal", payment::isFinishing);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(store.state.orders.isEmpty());
        // The cart keeps its line, so the customer can try again.
        assertEquals(1, cart().lines.size());
    }

    @Test
    public void payPalUnpaidIsCancelledUnapprovedRefusedAndConfirmedPlacesTheOrder() {
        PaymentMethodsActivity payment = payment();
        row(payment, "PayPal").performClick();
        assertTrue(checked(payment, "PayPal"));
        assertFalse(checked(payment, "Cash on delivery"));
        // Scrolled down to the last method, PayPal's row is the screen's first.
        row(payment, "Card payment");
        payment.findViewById(R.id.buttonMakePayment).performClick();
        Intent toPayPal = nextStarted(PaypalPaymentActivity.class);
        // PayPal's screen receives the client id, the environment and the order total as a string
        // with two decimals.
        assertEquals("sandbox-client-id", toPayPal.getStringExtra(AppConstants.clientIdKey));
        assertEquals("sandbox", toPayPal.getStringExtra(AppConstants.environmentKey));
        assertEquals("20.40", toPayPal.getStringExtra(AppConstants.orderTotalPriceKey));

        // No payment was confirmed in advance, so the SDK's screen returns without one and the app
        // reports a cancellation.
        PaypalPaymentActivity unpaid = payPal(toPayPal);
        assertEquals("You cancelled the payment", ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing());
        assertTrue(store.state.orders.isEmpty());

        // A payment PayPal has not approved is refused by the store.
        PaymentActivity.confirmNextPayment("PAY-6", "pending");
        // With the next payment confirmed as pending, the app passes it to the store, which
        // refuses it, so no order is made.
        payment.findViewById(R.id.buttonMakePayment).performClick();
        assertTrue(payPal(nextStarted(PaypalPaymentActivity.class)).isFinishing());
        assertEquals("Payment failed, please contact support", ShadowToast.getTextOfLatestToast());
        assertTrue(store.state.orders.isEmpty());

        // This payment is approved, so the store accepts it.
        PaymentActivity.confirmNextPayment("PAY-7", "approved");
        payment.findViewById(R.id.buttonMakePayment).performClick();
        payPal(nextStarted(PaypalPaymentActivity.class));
        Intent history = nextStarted(OrderHistoryActivity.class);
        assertEquals("success", history.getStringExtra("orderPlaced"));
        State.Order order = store.state.orders.get(0);
        // The approved payment's id becomes the order's transaction id, and the app forgets the
        // cart as it does for cash.
        assertEquals("PAY-7", order.transactionId);
        assertEquals("paypal", order.paymentCode);
        assertEquals("", session().getUserName());
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void webPaymentPagePlacesTheOrderAndTheAppCatchesTheReceipt() throws Exception {
        PaymentMethodsActivity payment = payment();
        String cartId = session().getUserName();
        row(payment, "Card payment").performClick();
        payment.findViewById(R.id.buttonMakePayment).performClick();
        // Leaving before paying: the store has no order for the cart, so the screen closes.
        MakePaymentActivity page = follow(MakePaymentActivity.class);
        // The page is posted to the store's AppPayment endpoint with the cart id as session_data
        // and the URL-encoded email.
        assertTrue(PostedWebView.url.startsWith(store.baseUrl() + "wp-json/wmab/v1.1/AppPayment"));
        assertTrue(PostedWebView.body, PostedWebView.body.contains("session_data=" + cartId + "&email=demo%40shop.example"));
        // Back asks for confirmation; on Yes the app asks the store about the cart, finds no order
        // and closes.
        page.onBackPressed();
        clickPositive();
        waitFor("the answer", page::isFinishing);
        assertTrue(store.state.orders.isEmpty());

        // The page's own cancel link closes the screen too.
        payment.findViewById(R.id.buttonMakePayment).performClick();
        page = follow(MakePaymentActivity.class);
        // The cancel link is taken from the served page itself.
        Matcher cancel = Pattern.compile("href=\"([^\"]*cancel_order[^\"]*)\"").matcher(post(PostedWebView.url, PostedWebView.body, null));
        assertTrue(cancel.find());
        WebView web = page.findViewById(R.id.webViewMakePayment);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cancel.group(1));
        assertTrue(page.isFinishing());
        assertEquals("There was a problem processing the payment", ShadowToast.getTextOfLatestToast());

        // The order comment typed on the review reaches the order whole.
        payment.findViewById(R.id.buttonMakePayment).performClick();
        // The order message is added to the intent before launch, as the review would pass it; its
        // &, = and € test the encoding.
        page = launch(MakePaymentActivity.class, nextStarted(MakePaymentActivity.class)
                .putExtra(AppConstants.orderMessageKey, "Fish & chips = 2 €"));
        // Watching starts after launch, so the first call is payOnThePage's replay of the body the
        // screen posted, and its decoded order_message shows the app encoded the message
        // correctly.
        List<StoreServer.Call> posted = watch("AppPayment");
        String receipt = payOnThePage();
        assertEquals("Fish & chips = 2 €", posted.get(0).params.get("order_message"));
        // Once the order is placed, the page's form redirects to the store's order-received page.
        assertTrue(receipt, receipt.startsWith(store.baseUrl()) && receipt.contains("order-received"));
        assertEquals(cartId, store.state.orders.get(0).cartId);
        assertTrue(store.state.carts.get(cartId).lines.isEmpty());

        web = page.findViewById(R.id.webViewMakePayment);
        // The client recognises that receipt URL and opens the history with success.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, receipt);
        assertEquals("success", nextStarted(OrderHistoryActivity.class).getStringExtra("orderPlaced"));
        assertEquals("", session().getUserName());
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void leavingAfterPayingOnThePageAsksTheStoreAndOpensTheHistory() throws Exception {
        PaymentMethodsActivity payment = payment();
        row(payment, "Card payment").performClick();
        payment.findViewById(R.id.buttonMakePayment).performClick();
        MakePaymentActivity page = follow(MakePaymentActivity.class);
        // Paying on the page places the order in the store without the app seeing the redirect.
        payOnThePage();
        page.onBackPressed();
        // On leaving, the app asks the store, finds the order and opens the history just as after
        // a receipt.
        clickPositive();
        assertEquals("success", nextStarted(OrderHistoryActivity.class).getStringExtra("orderPlaced"));
        assertEquals(1, store.state.orders.size());
    }

    @Test
    public void stripeScreenOpensWithItsLayout() {
        StripePaymentActivity stripe = launch(StripePaymentActivity.class, new Intent(app, StripePaymentActivity.class));
        // The content view holds the single root of the screen's layout.
        assertTrue(stripe.findViewById(android.R.id.content) instanceof ViewGroup);
        assertEquals(1, ((ViewGroup) stripe.findViewById(android.R.id.content)).getChildCount());
    }

    // ---- helpers

    /** Home, a product into the bag, checkout as the demo customer, standard delivery, continue to payment. */
    private PaymentMethodsActivity payment() {
        logIn(checkoutToLogin(bagWith("Wool Beanie")), "demo@shop.example", "demo123");
        return toPayment(nextStarted(ReviewCheckoutActivity.class));
    }

    /** What the WebView does with the posted page: shows it, the customer pays; the redirect's target. */
    private static String payOnThePage() throws Exception {
        // The first post returns the payment form the WebView would render.
        String form = post(PostedWebView.url, PostedWebView.body, null);
        assertTrue(form, form.contains("Card payment"));
        StringBuilder fields = new StringBuilder();
        // Every input's name and value go into a form body, values URL-encoded as UTF-8; the
        // trailing & is left in place.
        Matcher input = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
        while (input.find()) fields.append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8")).append('&');
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(form, action.find());
        String[] location = new String[1];
        // The one-element array receives the redirect location from post, and the method returns
        // it as the receipt.
        post(action.group(1), fields.toString(), location);
        return location[0];
    }

    /** The cancel dialog's "Yes". */
    private void clickPositive() {
        // The latest dialog is the confirmation that back opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Yes triggers a store call, so the method waits for it before the caller checks the
        // results.
        waitForNetwork();
    }

    /** PayPal's screen started, its payment screen answering (the stand-in), the answer handed back. */
    private PaypalPaymentActivity payPal(Intent intent) {
        PaypalPaymentActivity payPal = launch(PaypalPaymentActivity.class, intent);
        // PaypalPaymentActivity starts the SDK's PaymentActivity for a result; that intent is
        // launched as its own screen.
        Intent asked = shadowOf(payPal).getNextStartedActivityForResult().intent;
        PaymentActivity payPalScreen = launch(PaymentActivity.class, asked);
        // That screen's result code and intent are handed back as an activity result, then the
        // store call it triggers is awaited.
        shadowOf(payPal).receiveResult(asked, shadowOf(payPalScreen).getResultCode(), shadowOf(payPalScreen).getResultIntent());
        waitForNetwork();
        return payPal;
    }

    /** The list scrolled until the method's row shows; that row. */
    private static View row(PaymentMethodsActivity payment, String method) {
        ListView list = payment.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection scrolls the position into view, and idling the main looper lets the
            // list lay out before its children are searched.
            list.setSelection(i);
            shadowOf(getMainLooper()).idle();
            View row = findText(list, method);
            // Rows off screen give no match; once found, the text's parents are climbed to the
            // row's root layout, which holds the radio button and takes the click.
            if (row == null) continue;
            while (row.getId() != R.id.linearLayoutListItem) row = (View) row.getParent();
            return row;
        }
        throw new AssertionError(method + " is not listed");
    }

    private static boolean checked(PaymentMethodsActivity payment, String method) {
        return ((RadioButton) row(payment, method).findViewById(R.id.radioButton)).isChecked();
    }

    /** The names the list shows, scrolled from top to bottom. */
    private static List<String> methods(PaymentMethodsActivity payment) {
        // The set keeps first-seen order and drops rows seen again at later scroll positions.
        Set<String> names = new LinkedHashSet<>();
        ListView list = payment.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                names.add(((TextView) list.getChildAt(c).findViewById(R.id.textBoxName)).getText().toString());
            }
        }
        return new ArrayList<>(names);
    }
}
