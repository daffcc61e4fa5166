/*
 * Drives the account screen through Robolectric against the test store, checking what a customer
 * sees after placing an order or opening the account from the drawer. Most tests start from
 * placeOrder, which walks bag, login, review and payment so the store holds exactly one order, or
 * from account, which logs in with no order at all. Assertions read both the rendered view texts
 * and store.state, tying what the screen shows to what the store recorded. The rotation test uses
 * ActivityController so recreate can replay a configuration change, and the helpers at the end
 * wait for loading and network work before any text is read.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import store.State;
import store.StoreServer;

/** Order history, order details and profile, from the drawer's My Account row or after an order (issue 14). */
public class OrderHistoryTest extends ShopTestBase {

    /**
     * Email of the demo customer, used both to log in and to look the customer up in store.state.
     */
    private static final String DEMO = "demo@shop.example";
    /**
     * The saved address exactly as the account and detail screens render it, so list contents can
     * be matched whole and counted.
     */
    private static final String ADDRESS = "4 Harbour Road Flat 2 Bristol, England, United Kingdom - BS1 5DB";

    @Test
    public void placedOrderOpensTheAccountWithTheOrderAndTheMessage() {
        OrderHistoryActivity account = placeOrder(false);
        // On the account screen the confirmation appears in the latest dialog, not only as the
        // toast the payment tests check.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your order has been placed. You will receive a confirmation email."));
        List<String> shown = texts(account.getWindow().getDecorView());
        // The date is read from the store's order rather than written out, so the check does not
        // depend on when the test runs.
        State.Order order = store.state.orders.get(0);
        assertTrue(shown.toString(), shown.containsAll(List.of("Alex Morgan", DEMO, "Order reference", "#1001", order.date,
                "Processing", "$20.40", "Reorder")));
        // The status is looked up inside the order list container, so the header's texts cannot
        // match it; its colour is the one the app gives Processing.
        TextView status = (TextView) findText(account.findViewById(R.id.linearLayoutAddFragmentOrderProduct), "Processing");
        assertEquals(Color.parseColor("#1E88E5"), status.getCurrentTextColor());
    }

    @Test
    public void orderCardOpensTheDetailsWithLinesTotalsHistoryGiftAndComment() {
        OrderHistoryActivity account = placeOrder(true);
        // Cash on delivery sends no comment; the store keeps one given on its payment page.
        store.state.orders.get(0).details.addProperty("order_comment", " Leave at the door ");
        // The order card is found by its reference and tapped, which starts the details screen
        // that follow picks up.
        tapRow(account.findViewById(R.id.linearLayoutAddFragmentOrderProduct), "#1001");
        OrderHistoryDetailsActivity details = follow(OrderHistoryDetailsActivity.class);
        // The details scroll view stays hidden until the order's details have loaded, so its
        // visibility signals that the data has arrived.
        waitFor("the details", () -> details.findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE);
        settle();
        // Checkout used one saved address for both roles, so the same text is expected in the
        // shipping and the billing sections.
        assertTrue(texts(details.findViewById(R.id.linearLayoutShippingAddressFragment)).contains(ADDRESS));
        assertTrue(texts(details.findViewById(R.id.linearLayoutBillingAddressFragment)).contains(ADDRESS));
        assertTrue(texts(details.findViewById(R.id.linearLayoutOrderSummaryFragment)).containsAll(List.of("Wool Beanie", "$14.00")));
        assertEquals("Standard delivery", text(details, R.id.textViewShippingMethod));
        assertEquals("Cash on delivery", text(details, R.id.textViewPaymentMethod));
        List<String> totals = texts(details.findViewById(R.id.linearLayoutPaymentSummaryFragment));
        // The gift-wrapping line appears among the totals only because placeOrder(true) ticked it;
        // the test without a gift checks that it is absent.
        assertTrue(totals.toString(), totals.containsAll(List.of("Subtotal", "$14.00", "Gift wrapping", "$2.50", "Shipping", "$5.00", "Total")));
        assertEquals("Happy birthday", text(details, R.id.textViewGiftWrappingMessage));
        // The comment was stored with a space on each side, so this also checks that the screen
        // trims it.
        assertEquals("Leave at the door", text(details, R.id.textViewOrderComment));
        // Both entries of the history show, each in its status colour.
        ViewGroup history = details.findViewById(R.id.listViewStatusHistory);
        // The order went from pending payment to processing, and both steps stay listed rather
        // than only the latest.
        assertTrue(texts(history).toString(), texts(history).containsAll(List.of("Pending payment", "Processing")));
        assertEquals(Color.parseColor("#1E88E5"), ((TextView) findText(history, "Processing")).getCurrentTextColor());
        // The order's own card here opens nothing.
        assertFalse(details.findViewById(R.id.linearLayoutOrderProductDetail).hasOnClickListeners());
    }

    @Test
    public void orderWithoutGiftOrCommentHidesThoseCards() {
        OrderHistoryActivity account = placeOrder(false);
        tapRow(account.findViewById(R.id.linearLayoutAddFragmentOrderProduct), "#1001");
        OrderHistoryDetailsActivity details = follow(OrderHistoryDetailsActivity.class);
        waitFor("the details", () -> details.findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE);
        // Both optional cards are GONE rather than INVISIBLE, so they take no space.
        assertEquals(View.GONE, details.findViewById(R.id.cardViewGiftWrapping).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.cardViewOrderComment).getVisibility());
        // Searching the whole window also proves the totals leave out a gift-wrapping line when
        // nothing was wrapped.
        assertFalse(texts(details.getWindow().getDecorView()).contains("Gift wrapping"));
    }

    @Test
    public void turnedAccountAndDetailsShowEachPartOnce() {
        // The placed order's own intent is reused to build a controllable copy, so recreate can
        // replay a rotation with the same extras.
        ActivityController<OrderHistoryActivity> account = Robolectric.buildActivity(OrderHistoryActivity.class,
                placeOrder(false).getIntent()).setup();
        loaded(account.get());
        // recreate destroys and rebuilds the activity as a rotation does; a screen that added its
        // fragment again on restore would list the order twice.
        account.recreate();
        assertEquals(1, count(loaded(account.get()), "#1001"));
        // Addresses shown from the menu are let go with the old screen, which opens on the orders again.
        chooseFromMenu(account.get(), "Shipping addresses");
        waitFor("the addresses", () -> texts(account.get().getWindow().getDecorView()).contains(ADDRESS));
        account.recreate();
        // After the rebuild the address list is dropped and the screen shows the orders, which
        // must still appear exactly once.
        assertEquals(0, count(loaded(account.get()), ADDRESS));
        assertEquals(1, count(account.get(), "#1001"));

        tapRow(account.get().findViewById(R.id.linearLayoutAddFragmentOrderProduct), "#1001");
        // The details screen is also built through a controller, from the intent the tap started,
        // so it can be recreated.
        ActivityController<OrderHistoryDetailsActivity> details = Robolectric.buildActivity(OrderHistoryDetailsActivity.class,
                nextStarted(OrderHistoryDetailsActivity.class)).setup();
        // The first load finishes before the rebuild, so the rebuilt screen must show that content
        // once instead of stacking a second copy.
        waitForNetwork();
        details.recreate();
        waitFor("the turned details", () -> details.get().findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE);
        settle();
        assertEquals(1, count(details.get(), "#1001"));
        assertEquals(1, count(details.get(), "Wool Beanie"));
        // Two, because the shipping and the billing sections each show the address once.
        assertEquals(2, count(details.get(), ADDRESS));
    }

    @Test
    public void reorderAsksTheBagForTheOrdersCartAndRefillsIt() {
        OrderHistoryActivity account = placeOrder(false);
        State.Order order = store.state.orders.get(0);
        // Placing the order emptied the cart it came from, so the refill below shows on that same
        // cart.
        assertEquals(0, store.state.carts.get(order.cartId).itemCount());
        account.findViewById(R.id.buttonReorder).performClick();
        // Reorder hands the bag both the cart id and the order id, and the bag then has the store
        // refill that cart.
        Intent reorder = nextStarted(ShoppingBagActivity.class);
        assertEquals(order.cartId, reorder.getStringExtra(AppConstants.cartIdKey));
        assertEquals(order.id, reorder.getStringExtra(AppConstants.orderIdKey));
        ShoppingBagActivity bag = launch(ShoppingBagActivity.class, reorder);
        waitFor("the reordered bag", () -> texts(bag.getWindow().getDecorView()).contains("Wool Beanie"));
        // Once the bag shows the beanie, the store's cart holds product "8" again at its ordered
        // quantity of one.
        State.Line line = store.state.carts.get(order.cartId).lines.get(0);
        assertEquals("8", line.productId);
        assertEquals(1, line.quantity);
    }

    @Test
    public void personalDetailsSaveNamesAndTitle() {
        OrderHistoryActivity account = account();
        // account() places no order, so the list shows its empty message.
        assertTrue(texts(account.getWindow().getDecorView()).contains("No order details"));
        chooseFromMenu(account, "Personal details");
        // Choosing the menu item shows the edit panel, prefilled from the customer's stored
        // details, including the title's radio button.
        assertEquals(View.VISIBLE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
        assertEquals("Alex", input(account, R.id.editTextUpdateFirstName).getText().toString());
        assertTrue(((RadioButton) findText(account.getWindow().getDecorView(), "Ms")).isChecked());

        input(account, R.id.editTextUpdateFirstName).setText("Alexa");
        ((RadioButton) findText(account.getWindow().getDecorView(), "Mr")).performClick();
        // The current password is needed for any change; no new password is typed, so the stored
        // one stays as it was.
        input(account, R.id.editTextCurrentPassword).setText("demo123");
        account.findViewById(R.id.buttonSaveUserDetails).performClick();
        waitFor("the answer", () -> "Your details were saved.".equals(ShadowToast.getTextOfLatestToast()));
        State.Customer demo = store.state.customer(DEMO);
        assertEquals("Alexa", demo.firstName);
        // The store records the title as the value the app sends for the chosen radio button, here
        // "1" after choosing Mr.
        assertEquals("1", demo.title);
        assertEquals("demo123", demo.password);
        // A successful save updates the header name, hides the panel and clears the current
        // password field.
        assertEquals("Alexa Morgan", text(account, R.id.textViewUserName));
        assertEquals(View.GONE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
        assertEquals("", input(account, R.id.editTextCurrentPassword).getText().toString());
    }

    @Test
    public void personalDetailsNeedNamesAndPasswordsThenTheStoreChecksTheCurrentOne() {
        OrderHistoryActivity account = account();
        // watch collects each appUpdateProfile call the store receives, telling refusals made in
        // the app apart from those the store makes.
        List<StoreServer.Call> calls = watch("appUpdateProfile");
        chooseFromMenu(account, "Personal details");
        View save = account.findViewById(R.id.buttonSaveUserDetails);
        // A single space counts as empty, so the last name is refused as Required.
        input(account, R.id.editTextUpdateLastName).setText(" ");
        save.performClick();
        // Each click stops at the first problem, in a fixed order: last name, current password, a
        // confirmation once a new password is typed, then whether the two new passwords match.
        assertEquals("Required", input(account, R.id.editTextUpdateLastName).getError().toString());
        input(account, R.id.editTextUpdateLastName).setText("Morgan");
        save.performClick();
        assertEquals("Required", input(account, R.id.editTextCurrentPassword).getError().toString());
        input(account, R.id.editTextCurrentPassword).setText("wrong1");
        input(account, R.id.editTextNewPassword).setText("secret9");
        save.performClick();
        assertEquals("Required", input(account, R.id.editTextConfirmPassword).getError().toString());
        input(account, R.id.editTextConfirmPassword).setText("secret8");
        save.performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        settle();
        // None of these refused attempts reached the store; settle first lets any late request
        // show up before the list is checked.
        assertTrue(calls.isEmpty());

        input(account, R.id.editTextConfirmPassword).setText("secret9");
        save.performClick();
        // Only the store can check the current password, so this refusal arrives as a toast after
        // the call, and the panel stays open for another try.
        waitFor("the refusal", () -> "The current password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
        assertEquals("demo123", store.state.customer(DEMO).password);

        input(account, R.id.editTextCurrentPassword).setText("demo123");
        input(account, R.id.editTextNewPassword).setText("secret9");
        input(account, R.id.editTextConfirmPassword).setText("secret9");
        save.performClick();
        waitFor("the new password", () -> "secret9".equals(store.state.customer(DEMO).password));
        // Two calls: the one refused for the wrong current password and the one that succeeded.
        assertEquals(2, calls.size());
    }

    @Test
    public void addressesFromTheAccountMenuAreAddedAndEditedThroughTheForm() {
        OrderHistoryActivity account = account();
        chooseFromMenu(account, "Shipping addresses");
        waitFor("the addresses", () -> texts(account.findViewById(R.id.linearLayoutAddFragmentShippingAddress)).contains(ADDRESS));

        account.findViewById(R.id.buttonAddNewAddress).performClick();
        // Adding starts the address form, which form() checks was opened from the account rather
        // than from checkout.
        AddNewShippingAddress add = form(nextStarted(AddNewShippingAddress.class));
        // Form fields are found by tag, each tag being the address key that goes to the store.
        for (String[] field : new String[][]{{"first_name", "Sam"}, {"last_name", "Lee"}, {"mobile_no", "07700900999"},
                {"address_line1", "1 Mill Lane"}, {"city", "Leeds"}, {"postcode", "LS1 4AP"}}) {
            ((EditText) add.getWindow().getDecorView().findViewWithTag(field[0])).setText(field[1]);
        }
        add.findViewById(R.id.buttonSave).performClick();
        // Saving finishes the form and sends the customer back to the account, which
        // addressesAgain opens on its address list.
        OrderHistoryActivity back = addressesAgain(nextStarted(OrderHistoryActivity.class));
        assertTrue(add.isFinishing());
        assertTrue(texts(back.findViewById(R.id.linearLayoutAddFragmentShippingAddress)).contains("1 Mill Lane  Leeds, England, United Kingdom - LS1 4AP"));
        assertEquals(2, store.state.customer(DEMO).addresses.size());

        // The row's icon menu opens the form for that address, identified by the store's address
        // id.
        back.findViewById(R.id.linearLayoutIconMenu).performClick();
        Intent edit = nextStarted(AddNewShippingAddress.class);
        assertEquals("1", edit.getStringExtra(AppConstants.shippingAddressIdKey));
        AddNewShippingAddress form = form(edit);
        ((EditText) form.getWindow().getDecorView().findViewWithTag("city")).setText("Bath");
        form.findViewById(R.id.buttonSave).performClick();
        // Editing changes only the city within the rendered address line.
        OrderHistoryActivity again = addressesAgain(nextStarted(OrderHistoryActivity.class));
        assertTrue(texts(again.findViewById(R.id.linearLayoutAddFragmentShippingAddress))
                .contains("4 Harbour Road Flat 2 Bath, England, United Kingdom - BS1 5DB"));

        again.findViewById(R.id.buttonAddNewAddress).performClick();
        AddNewShippingAddress cancelled = form(nextStarted(AddNewShippingAddress.class));
        // Cancel also returns to the address list, and the store keeps its two addresses.
        cancelled.findViewById(R.id.buttonCancel).performClick();
        assertEquals("Shipping Address", nextStarted(OrderHistoryActivity.class).getStringExtra("activityFragment"));
        assertEquals(2, store.state.customer(DEMO).addresses.size());

        // The menu's order item goes back to the orders.
        chooseFromMenu(again, "Order details");
        // The wait needs both the address container gone and the orders' empty message shown.
        waitFor("the orders", () -> again.findViewById(R.id.linearLayoutAddFragmentShippingAddress).getVisibility() == View.GONE
                && texts(again.getWindow().getDecorView()).contains("No order details"));
    }

    @Test
    public void backFromTheAccountGoesHome() {
        OrderHistoryActivity account = account();
        chooseFromMenu(account, "Personal details");
        // The first back only closes the open details panel and keeps the screen.
        account.onBackPressed();
        assertEquals(View.GONE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
        assertFalse(account.isFinishing());
        // With nothing open, back finishes the account and starts the home screen.
        account.onBackPressed();
        assertTrue(account.isFinishing());
        Intent home = nextStarted(MainActivity.class);
        // CLEAR_TOP makes the start return to an existing home screen, removing the screens above
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- helpers

    /** Home, drawer Login as the demo customer, then the drawer's My Account row. */
    private OrderHistoryActivity account() {
        tapDrawerRow(loggedInHome(DEMO, "demo123"), "My Account");
        return loaded(follow(OrderHistoryActivity.class));
    }

    /** Home, Wool Beanie into the bag (gift-wrapped if asked), checkout as the demo customer, standard delivery, cash on delivery. */
    private OrderHistoryActivity placeOrder(boolean gift) {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        if (gift) {
            // Ticking gift wrap makes the bag call the store, so the test waits for that call
            // before typing the message.
            bag.giftWrapCheckBox.performClick();
            waitForNetwork();
            bag.giftWrapMessageField.setText("Happy birthday");
        }
        logIn(checkoutToLogin(bag), DEMO, "demo123");
        PaymentMethodsActivity payment = toPayment(nextStarted(ReviewCheckoutActivity.class));
        payment.findViewById(R.id.buttonMakePayment).performClick();
        Intent placed = nextStarted(OrderHistoryActivity.class);
        // The orderPlaced extra marks the account as opened right after an order, which makes it
        // show the confirmation.
        assertEquals("success", placed.getStringExtra("orderPlaced"));
        return loaded(launch(OrderHistoryActivity.class, placed));
    }

    private OrderHistoryActivity loaded(OrderHistoryActivity account) {
        // The progress bar hides once the account's first load ends; waiting for the network and
        // settling then let any follow-up requests finish.
        waitFor("the account", () -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        waitForNetwork();
        settle();
        return account;
    }

    /** The account as the address form sends the customer back to it: the address list. */
    private OrderHistoryActivity addressesAgain(Intent intent) {
        // The form sends the account the fragment to open along with CLEAR_TOP, so an existing
        // account screen is reused rather than stacked.
        assertEquals("Shipping Address", intent.getStringExtra("activityFragment"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        OrderHistoryActivity account = loaded(launch(OrderHistoryActivity.class, intent));
        // Fragment transactions are committed asynchronously; running them now puts the address
        // list in place before the test reads it.
        account.getSupportFragmentManager().executePendingTransactions();
        return account;
    }

    private AddNewShippingAddress form(Intent intent) {
        // The fragmentActivity extra tells the form it was opened from the account, which decides
        // where Save and Cancel return.
        assertEquals("OrderHistoryShippingAddress", intent.getStringExtra("fragmentActivity"));
        return addressForm(intent);
    }

    /**
     * Counts exact matches among all texts in the window, so a duplicated fragment or row shows as
     * a count above one.
     */
    private static long count(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).stream().filter(text::equals).count();
    }

    private static EditText input(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
