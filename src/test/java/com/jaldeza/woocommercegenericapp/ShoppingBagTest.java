/*
 * Tests the shopping bag end to end against the store: each test builds a bag through bagWith or
 * an intent, then drives it through its public fields and views. Store state is changed behind the
 * app through cart() and store.state, or failures are forced by registering handlers that throw
 * and restoring the saved handler afterwards. Results are checked both on screen, through texts
 * and dialogTexts, and in the store, through cart(), with the app's cart count read from the
 * session. Every wait polls through waitFor, so a missing text fails after the timeout rather than
 * hanging.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import store.State;
import store.StoreServer;

public class ShoppingBagTest extends ShopTestBase {

    @Test
    public void bagListsEachLineWithTotalsAndRefreshes() {
        // Wool Beanie at $14.00 with 10% tax gives $1.40, so the total is $15.40.
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        List<String> shown = texts(bag.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Wool Beanie", "Subtotal", "$14.00", "Tax (10%)", "$1.40", "Total", "$15.40")));
        // The session's count reflects the single beanie that was added.
        assertEquals(1, cartCount());

        // Lines added behind the app (another device) show after a pull to refresh.
        State.Cart cart = cart();
        // Lines are added straight to the store's cart, so the app learns of them only through the
        // refresh.
        cart.lines.add(line("1", "101", 2));
        // A line without an attribute id, given a custom id and one custom field whose value the
        // bag must show.
        State.Line tote = line("5", "", 1);
        tote.customId = "cz7";
        tote.custom.put("1", "AM");
        cart.lines.add(tote);
        bag.onRefresh();
        waitFor("the refreshed bag", () -> texts(bag.getWindow().getDecorView()).contains("Canvas Tote Bag"));
        shown = texts(bag.getWindow().getDecorView());
        // The refreshed total is $69.00 plus 10% tax: $69.00 + $6.90 = $75.90.
        assertTrue(shown.toString(), shown.containsAll(List.of("Classic T-Shirt", "Colour", "Red", "Size", "S", "AM", "$69.00", "$75.90")));
        // The count adds up quantities, not lines: 1 beanie + 2 + 1 tote = 4.
        assertEquals(4, cartCount());
        // The pull-to-refresh spinner must stop once the answer is handled.
        assertFalse(bag.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void aTurnedBagListsEachLineOnceAndRefreshes() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        // A second bag is built from the same intent and then recreated, as a configuration change
        // would, to check that rows are not added twice.
        ActivityController<ShoppingBagActivity> turned = Robolectric.buildActivity(ShoppingBagActivity.class, bag.getIntent()).setup();
        waitFor("the bag", () -> turned.get().dataLoaded);
        turned.recreate();
        waitFor("the turned bag", () -> turned.get().dataLoaded);
        settle();
        // Exactly once: a recreated bag that kept its old rows and added the reloaded ones would
        // show the beanie twice.
        assertEquals(1, Collections.frequency(texts(turned.get().getWindow().getDecorView()), "Wool Beanie"));

        // Product 9, shown as Ceramic Mug, is added behind the app to check that refreshing a
        // recreated bag still shows each line once.
        cart().lines.add(line("9", "", 1));
        turned.get().onRefresh();
        waitFor("the refreshed bag", () -> texts(turned.get().getWindow().getDecorView()).contains("Ceramic Mug"));
        settle();
        List<String> shown = texts(turned.get().getWindow().getDecorView());
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Wool Beanie"));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Ceramic Mug"));
    }

    @Test
    public void emptyBagLeadsBackHome() {
        MainActivity home = startAtHome();
        // Calls the menu handler directly with a fake item, with no menu inflated.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_cart));
        ShoppingBagActivity bag = follow(ShoppingBagActivity.class);
        waitFor("the bag", () -> bag.dataLoaded);
        // A new session's store cart is empty, so the empty layout is shown.
        assertEquals(View.VISIBLE, bag.emptyCartLayout.getVisibility());
        clickText(bag, "Go to home page");
        // Fails by timeout unless the button starts a home screen.
        nextStarted(MainActivity.class);
    }

    @Test
    public void quantityChangesAndRemovalFollowTheStore() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        chooseFromMenu(bag, "Update quantity");
        assertEquals("1", bag.quantityField.getText().toString());
        bag.quantityField.setText(" ");
        bag.updateQuantityButton.performClick();
        // Blank input is refused with a toast, and the store is not waited on.
        assertEquals("Please enter a quantity", ShadowToast.getTextOfLatestToast());

        chooseFromMenu(bag, "Update quantity");
        bag.quantityField.setText("3");
        bag.updateQuantityButton.performClick();
        // Three beanies: 3 × $14.00 = $42.00 plus $4.20 tax = $46.20.
        waitFor("the new totals", () -> texts(bag.getWindow().getDecorView()).contains("$46.20"));
        assertEquals(3, cartCount());

        chooseFromMenu(bag, "Update quantity");
        bag.quantityField.setText("25");
        bag.updateQuantityButton.performClick();
        // 25 is more than the 20 in stock, so a dialog refuses it.
        waitFor("the refusal", () -> dialogTexts().contains("Only 20 of Wool Beanie left in stock."));
        // The store's own count confirms the refusal kept quantity 3.
        assertEquals(3, cart().itemCount());

        clickText(bag, "Remove");
        waitFor("the empty bag", () -> bag.emptyCartLayout.getVisibility() == View.VISIBLE);
        // Both the app's count and the store's lines must be emptied by the removal.
        assertEquals(0, cartCount());
        assertTrue(cart().lines.isEmpty());
    }

    @Test
    public void voucherIsCheckedAppliedAndRemoved() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        bag.voucherHeadingLayout.performClick();
        bag.voucherCodeField.setText("NOPE");
        bag.applyVoucherButton.performClick();
        // An unknown code is refused with a dialog quoting it.
        waitFor("the refusal", () -> dialogTexts().contains("The voucher \"NOPE\" does not exist."));

        // The code is accepted in lower case and shown in upper case.
        bag.voucherCodeField.setText("save10");
        bag.applyVoucherButton.performClick();
        waitFor("the discount", () -> texts(bag.getWindow().getDecorView()).contains("10% off your order"));
        List<String> shown = texts(bag.getWindow().getDecorView());
        // -$1.40 is 10% of the $14.00 subtotal, and $13.86 is the $15.40 total less 10%.
        assertTrue(shown.toString(), shown.containsAll(List.of("-$1.40", "$13.86", "SAVE10")));

        // The first clickable image in the subtotal section removes the voucher.
        firstClickable(bag.findViewById(R.id.linearLayoutAddFragmentSubTotal), ImageView.class).performClick();
        waitFor("the full price", () -> texts(bag.getWindow().getDecorView()).contains("$15.40"));
        assertTrue(cart().vouchers.isEmpty());
    }

    @Test
    public void couponIsAppliedAndRemovedAfterAFailedRefresh() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        StoreServer.Endpoint details = store.endpoint("appGetCartDetails");
        // While this handler throws, the test expects the refresh to hide the product list.
        store.register("appGetCartDetails", c -> { throw new RuntimeException("store down"); });
        bag.onRefresh();
        waitFor("the failed refresh", () -> bag.productInfoScrollView.getVisibility() == View.GONE);
        // The saved handler is restored, so the second refresh gets a real answer.
        store.register("appGetCartDetails", details);
        bag.onRefresh();
        waitFor("the refreshed bag", () -> bag.productInfoScrollView.getVisibility() == View.VISIBLE);
        // After a failed refresh is recovered, the coupon card is shown again.
        assertEquals(View.VISIBLE, bag.applyCouponCard.getVisibility());

        bag.couponHeadingLayout.performClick();
        bag.couponCodeField.setText("save10");
        bag.applyCouponButton.performClick();
        waitFor("the discount", () -> texts(bag.getWindow().getDecorView()).contains("10% off your order"));
        // The store holds the code in upper case.
        assertEquals(List.of("SAVE10"), cart().vouchers);
        bag.couponLabelLayout.performClick();
        waitFor("the removal", () -> dialogTexts().contains("Coupon code removed"));
        assertTrue(cart().vouchers.isEmpty());
        assertEquals(View.GONE, bag.couponLabelLayout.getVisibility());
    }

    @Test
    public void voucherRemovalAnsweredAfterTheBagTurnedIsKept() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        bag.voucherHeadingLayout.performClick();
        bag.voucherCodeField.setText("save10");
        bag.applyVoucherButton.performClick();
        waitFor("the discount", () -> texts(bag.getWindow().getDecorView()).contains("10% off your order"));
        // The removal's answer is held, so it comes after the bag is recreated.
        CountDownLatch answer = holdAnswers("appRemoveVoucher");
        firstClickable(bag.findViewById(R.id.linearLayoutAddFragmentSubTotal), ImageView.class).performClick();
        bag.recreate();
        settle();
        // Releasing the latch lets the store handle the removal; waitForNetwork then waits until
        // the app has handled the answer.
        answer.countDown();
        waitForNetwork();
        assertTrue(cart().vouchers.isEmpty());
    }

    @Test
    public void giftWrapCostsAndDelayedShippingIsKept() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        bag.giftWrapCheckBox.performClick();
        // $14.00 + $2.50 wrapping = $16.50, and with 10% tax that is $18.15.
        waitFor("the gift wrap cost", () -> texts(bag.getWindow().getDecorView()).containsAll(List.of("Gift wrapping", "$2.50", "$18.15")));
        bag.giftWrapCheckBox.performClick();
        waitFor("the plain total", () -> texts(bag.getWindow().getDecorView()).contains("$15.40"));
        assertFalse(cart().giftWrap);

        bag.delayShippingCheckBox.performClick();
        waitFor("the answer", () -> dialogTexts().contains("Available products will be sent first."));
        assertTrue(cart().delayShipping);
        bag.delayShippingCheckBox.performClick();
        waitFor("the answer", () -> dialogTexts().contains("All products will be sent together."));
        assertFalse(cart().delayShipping);
    }

    @Test
    public void anOptionChangeTheStoreMissesLeavesItsBoxAsItWas() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        // Removals are recorded so the test can check that a failed apply is not followed by a
        // removal call.
        List<StoreServer.Call> removals = watch("appRemoveDelayShipping");
        StoreServer.Endpoint apply = store.endpoint("appApplyDelayShipping");
        store.register("appApplyDelayShipping", c -> { throw new RuntimeException("store down"); });
        bag.delayShippingCheckBox.performClick();
        waitForNetwork();
        settle();
        // The store's failure puts the box back to unchecked.
        assertFalse(bag.delayShippingCheckBox.isChecked());
        assertTrue(removals.isEmpty());

        store.register("appApplyDelayShipping", apply);
        bag.delayShippingCheckBox.performClick();
        // The restored handler must set the store's flag before the failing removal is tried.
        waitFor("delayed shipping", () -> cart().delayShipping);
        store.register("appRemoveDelayShipping", c -> { throw new RuntimeException("store down"); });
        bag.delayShippingCheckBox.performClick();
        waitForNetwork();
        // A failed removal leaves the box checked, as the store still has delayed shipping.
        assertTrue(bag.delayShippingCheckBox.isChecked());

        store.register("appAddGiftWrapping", c -> { throw new RuntimeException("store down"); });
        bag.giftWrapCheckBox.performClick();
        waitForNetwork();
        // A failed gift-wrap add leaves the box unchecked.
        assertFalse(bag.giftWrapCheckBox.isChecked());
    }

    @Test
    public void guestGoesToLoginWithTheGiftMessageSaved() {
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        bag.giftWrapCheckBox.performClick();
        waitFor("the gift wrap", () -> cart().giftWrap);
        // Waits until the gift-wrap answer is handled before the message is typed.
        waitForNetwork();
        bag.giftWrapMessageField.setText("Happy birthday");
        // A save the store misses leaves the bag as it was, to continue again.
        StoreServer.Endpoint save = store.endpoint("appSaveGiftMessage");
        store.register("appSaveGiftMessage", c -> { throw new RuntimeException("store down"); });
        bag.continueToCheckoutButton.performClick();
        waitForNetwork();
        // After the failed save, the bag stays on screen with its continue button layout, ready to
        // continue again.
        assertEquals(View.VISIBLE, bag.productInfoScrollView.getVisibility());
        assertEquals(View.VISIBLE, bag.continueToCheckoutLayout.getVisibility());
        store.register("appSaveGiftMessage", save);
        bag.continueToCheckoutButton.performClick();
        nextStarted(LoginActivity.class);
        // The message reaches the store only through the second, successful save.
        assertEquals("Happy birthday", cart().giftMessage);
    }

    @Test
    public void customerGoesOnToAddresses() {
        // Must run before the app starts, since the app reads these preferences at launch.
        logInEarlier();
        ShoppingBagActivity bag = bagWith("Wool Beanie");
        bag.continueToCheckoutButton.performClick();
        Intent review = nextStarted(ReviewCheckoutActivity.class);
        // A logged-in customer goes straight to the review, carrying a shipping address id from
        // the store's data.
        assertEquals("1", review.getStringExtra(AppConstants.shippingAddressIdKey));
    }

    @Test
    public void minimumPurchaseAndShortStockStopCheckout() {
        ShoppingBagActivity bag = bagWith("Ceramic Mug");
        // A mug alone is below the minimum, and the button says so.
        assertEquals("A minimum purchase of $10.00 is needed to check out", bag.continueToCheckoutButton.getText().toString());
        // tap is used rather than performClick, because a touch on a disabled button does nothing.
        tap(bag.continueToCheckoutButton);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A quantity set straight to 50 exceeds stock, so a refresh marks the line as out of
        // stock.
        cart().lines.get(0).quantity = 50;
        bag.onRefresh();
        waitFor("the stock strip", () -> texts(bag.getWindow().getDecorView()).contains("This product is out of stock"));
        tap(bag.continueToCheckoutButton);
        waitFor("the refusal", () -> dialogTexts().contains("The product is not available in the desired quantity"));
        // Neither attempt may start an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reorderBringsTheOrderedProductsBack() {
        logInEarlier();
        MainActivity home = startAtHome();
        State.Order order = new State.Order();
        order.id = "900";
        order.number = "#900";
        order.email = "demo@shop.example";
        // The order gets a new store cart, and the bag is opened with that cart id and the order
        // id.
        order.cartId = store.state.newCart().id;
        order.lines.add(line("9", "", 2));
        order.lines.add(line("2", "201", 1));
        store.state.orders.add(order);
        // As the order card opens it.
        ShoppingBagActivity bag = launch(ShoppingBagActivity.class, new Intent(home, ShoppingBagActivity.class)
                .putExtra(AppConstants.cartIdKey, order.cartId).putExtra(AppConstants.orderIdKey, order.id));
        // The V-Neck T-Shirt line appears only once the reorder has been loaded.
        waitFor("the reordered bag", () -> texts(bag.getWindow().getDecorView()).contains("V-Neck T-Shirt"));
        settle();
        List<String> shown = texts(bag.getWindow().getDecorView());
        // The mug appears once, even though its line has quantity 2.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Ceramic Mug"));
        assertEquals(View.GONE, bag.emptyCartLayout.getVisibility());
        // The count is 2 mugs + 1 shirt = 3.
        assertEquals(3, cartCount());
    }

    // ---- helpers

    /** A customer who logged in on an earlier run of the app, in this store. */
    private void logInEarlier() {
        // commit writes synchronously, so the values are present when the app reads them at start.
        app.getSharedPreferences("AppPrefrences", 0).edit().putString("viewStoreURL", store.baseUrl()).putBoolean("IsLogin", true)
                .putBoolean("IsLoginRegisteredUser", true).putString("LoginUserEmail", "demo@shop.example").commit();
    }

    private int cartCount() {
        // The app's count from the session, not the store's.
        return session().getCartCount();
    }

    private static State.Line line(String productId, String attributeId, int quantity) {
        // A line with no custom fields; callers add them when needed.
        State.Line line = new State.Line();
        line.productId = productId;
        line.attributeId = attributeId;
        line.quantity = quantity;
        return line;
    }

    /** A finger's tap, which a disabled or unclickable view ignores. */
    private static void tap(View view) {
        // A down and an up at (1, 1) in the view's coordinates, 50 ms apart, go through the normal
        // touch path, so a disabled view ignores them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets any work the tap starts run before the caller checks.
        settle();
    }
}
