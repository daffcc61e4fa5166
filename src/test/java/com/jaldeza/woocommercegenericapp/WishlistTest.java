/*
 * Robolectric tests of the wishlist, reached from the hearts on the home screen's featured tiles,
 * from a product page's button and from the toolbar's wishlist screen. Each test drives the app as
 * the demo customer and then checks two things: the test store's own wishlist for that customer,
 * and the app's session count and badge. Store entries are a product id followed by "|". Some
 * tests edit the store's set directly, so the app's view goes stale. Others replace a store action
 * with store.register to make it fail. loggedInHome gives most tests a common start: logged in
 * with product 1 wished and a count of 1.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class WishlistTest extends ShopTestBase {

    /**
     * The demo customer, who logs in with the password "demo123".
     */
    private static final String DEMO = "demo@shop.example";

    private Set<String> wished() {
        // This is the store's live set and not a copy: tests add to it or clear it to change what
        // the store holds without the app knowing.
        return store.state.customer(DEMO).wishlist;
    }

    /** The heart of the home screen's featured tile at this position (1 Classic T-Shirt, 2 V-Neck, 6 Backpack, 9 Mug). */
    private static ImageView heart(MainActivity home, int tile) {
        GridView grid = home.findViewById(R.id.gridViewFragmentExpandableGridView);
        // The tile is a grid child index, and children 0 to 3 carry products 1, 2, 6 and 9. For
        // example, heart(home, 3) wishes "9|".
        return grid.getChildAt(tile).findViewById(R.id.iconMenu);
    }

    private static int drawn(ImageView image) {
        // This is the resource the drawable was made from, which tells the filled heart from the
        // bordered one.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String badge(android.view.Menu menu) {
        // The count is read from the view tagged "menuBadge" inside the wishlist item's action
        // view.
        return ((TextView) menu.findItem(R.id.action_wishlist).getActionView().findViewWithTag("menuBadge")).getText().toString();
    }

    /** Home, then as a guest the first featured tile's heart, then the login it asks for (which wishes that product). */
    private MainActivity loggedInHome() {
        MainActivity home = startAtHome();
        heart(home, 0).performClick();
        logIn(nextStarted(LoginSignupActivity.class));
        // Logging in from a guest's heart wishes that product, so the store must hold "1|" and the
        // app's count must be 1.
        waitFor("the wish made at login", () -> wished().contains("1|") && session().getWishlistCount() == 1);
        return home;
    }

    private void logIn(Intent loginIntent) {
        LoginSignupActivity login = launch(LoginSignupActivity.class, loginIntent);
        logIn(login, DEMO, "demo123");
        waitFor("the login", () -> session().isLoggedIn());
    }

    private WishlistActivity openWishlist(MainActivity home, String... shown) {
        // The toolbar item is handed straight to onOptionsItemSelected, with no real menu needed.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_wishlist));
        WishlistActivity screen = follow(WishlistActivity.class);
        // The screen loads from the store, so the test waits until every given text is shown. With
        // no texts given, containsAll is true at once.
        waitFor("the wishlist", () -> texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(shown)));
        return screen;
    }

    /** The row of a wished product: its options menu offers add to cart (0) and remove (1). */
    private static void pickFromRowMenu(WishlistActivity screen, String product, int item) {
        View row = findText(screen.getWindow().getDecorView(), product);
        ((View) row.getParent()).findViewById(R.id.iconMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not show the popup, so the chosen item is handed straight to its click
        // listener.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    @Test
    public void guestsTileHeartAsksForLoginWhichThenWishesTheProduct() {
        MainActivity home = startAtHome();
        heart(home, 0).performClick();
        Intent login = nextStarted(LoginSignupActivity.class);
        // The login Intent carries the screen to return to after success and the product id of
        // tile 0.
        assertEquals(AppConstants.packageName + ".WishlistActivity", login.getStringExtra(AppConstants.loginSuccessActivityKey));
        assertEquals("1", login.getStringExtra(AppConstants.productIdKey));

        logIn(login);
        waitFor("the wish and its count", () -> wished().contains("1|") && session().getWishlistCount() == 1);
    }

    @Test
    public void toolbarWishlistShowsTheCustomersWishedProducts() {
        MainActivity home = loggedInHome();
        // The mug is added in the store only, so seeing it and a count of 2 proves the screen
        // reloads from the store and updates the count.
        wished().add("9|");
        WishlistActivity screen = openWishlist(home, "Classic T-Shirt", "Ceramic Mug");
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, session().getWishlistCount());
    }

    @Test
    public void aFailedWishlistRequestStopsTheSpinnerAndSaysSo() {
        MainActivity home = startAtHome();
        // Every "appGetWishlist" request now throws, so the screen's failure path has to hide the
        // progress bar and show the error dialog.
        store.register("appGetWishlist", c -> {
            throw new Exception("the store is down");
        });
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_wishlist));
        WishlistActivity screen = follow(WishlistActivity.class);
        waitFor("the failure", () -> dialogTexts().contains("Something went wrong"));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void wishlistScreenGivesAGuestTheStoresAnswerAndAnEmptyListItsMessage() {
        MainActivity home = startAtHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_wishlist));
        follow(WishlistActivity.class);
        // A guest's request gets the store's refusal, shown as a toast.
        waitFor("the store's answer", () -> "Log in to see your wishlist.".equals(ShadowToast.getTextOfLatestToast()));

        heart(home, 0).performClick();
        logIn(nextStarted(LoginSignupActivity.class));
        waitFor("the wish made at login", () -> session().getWishlistCount() == 1);
        // The store's list is emptied after login, so the screen gets an empty answer and the
        // count has to drop from 1 to 0.
        wished().clear();
        WishlistActivity screen = openWishlist(home, "Your wishlist is empty");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutEmptyWishlist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, session().getWishlistCount());
    }

    @Test
    public void tileHeartAddsAndRemovesWithHeartToastAndBadge() {
        MainActivity home = loggedInHome();
        // Tile 3 is the mug (product 9). Starting from a count of 1, adding makes 2 and the badge
        // "2", and removing brings it back to "1".
        ImageView heart = heart(home, 3);
        heart.performClick();
        waitFor("the added toast", () -> "Added to wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wished().contains("9|"));
        assertEquals(R.drawable.ic_favorite_pink_300_36dp, drawn(heart));
        assertEquals(2, session().getWishlistCount());
        // optionsMenu is read from MainActivity's static field.
        assertEquals("2", badge(MainActivity.optionsMenu));

        heart.performClick();
        waitFor("the removed toast", () -> "Removed from wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wished().contains("9|"));
        assertEquals(R.drawable.ic_favorite_border_grey_600_36dp, drawn(heart));
        assertEquals("1", badge(MainActivity.optionsMenu));
    }

    @Test
    public void staleTileHeartKeepsItsStateAndShowsTheStoresRefusal() {
        MainActivity home = loggedInHome();
        // Tile 0 still shows the unwished heart although login wished product 1. Its click asks to
        // add, the store refuses, and the heart and both counts stay as they were.
        ImageView heart = heart(home, 0);
        heart.performClick();
        waitFor("the refusal", () -> "Classic T-Shirt is already in your wishlist.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_favorite_border_grey_600_36dp, drawn(heart));
        assertEquals(1, wished().size());
        assertEquals(1, session().getWishlistCount());
    }

    @Test
    public void aTileHeartStopsPulsingWhenItsRequestFails() {
        MainActivity home = loggedInHome();
        // Adding to the wishlist now fails, and the heart's pulse animation has to be cleared once
        // the request returns.
        store.register("appAddToWishlist", c -> {
            throw new Exception("the store is down");
        });
        ImageView heart = heart(home, 3);
        heart.performClick();
        waitForNetwork();
        assertTrue(dialogShows("Something went wrong"));
        assertNull(heart.getAnimation());
    }

    @Test
    public void productPageHeartAddsAndRemoves() {
        MainActivity home = loggedInHome();
        GridView grid = home.findViewById(R.id.gridViewFragmentExpandableGridView);
        // The image of tile 2 opens product 6, the backpack. Its page button then toggles the
        // wish: the first click adds it (count 2), the second removes it (count 1).
        grid.getChildAt(2).findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        ProductActivity page = follow(ProductActivity.class);
        waitFor("the product", () -> texts(page.getWindow().getDecorView()).contains("Leather Backpack"));
        page.findViewById(R.id.buttonAddToWishlist).performClick();
        waitFor("the wish", () -> wished().contains("6|") && session().getWishlistCount() == 2);
        assertEquals("Added to wishlist", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.buttonAddToWishlist).performClick();
        waitFor("the removal", () -> !wished().contains("6|") && session().getWishlistCount() == 1);
        assertEquals("Removed from wishlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wishlistRowsAreRemovedByTheirMenuAndTheirButton() {
        MainActivity home = loggedInHome();
        wished().add("9|");
        WishlistActivity screen = openWishlist(home, "Classic T-Shirt", "Ceramic Mug");

        pickFromRowMenu(screen, "Ceramic Mug", 1);
        waitFor("the mug's row to go", () -> !texts(screen.getWindow().getDecorView()).contains("Ceramic Mug"));
        // Only product 1 is left. The check relies on the Set's toString form.
        assertEquals("[1|]", wished().toString());
        assertEquals(1, session().getWishlistCount());

        View row = findText(screen.getWindow().getDecorView(), "Classic T-Shirt");
        ((View) row.getParent().getParent()).findViewById(R.id.buttonRemoveProduct).performClick();
        waitFor("the empty message", () -> texts(screen.getWindow().getDecorView()).contains("Your wishlist is empty"));
        assertTrue(wished().isEmpty());
        assertEquals(0, session().getWishlistCount());
    }

    @Test
    public void wishedProductMovesToTheBag() {
        MainActivity home = loggedInHome();
        wished().add("9|");
        WishlistActivity screen = openWishlist(home, "Ceramic Mug");
        // Item 0 does not add to the cart directly; it opens product 9's page, where the cart
        // button does.
        pickFromRowMenu(screen, "Ceramic Mug", 0);
        Intent productIntent = nextStarted(ProductActivity.class);
        assertEquals("9", productIntent.getStringExtra(AppConstants.productIdKey));
        ProductActivity page = launch(ProductActivity.class, productIntent);
        waitFor("the product", () -> texts(page.getWindow().getDecorView()).contains("Ceramic Mug"));

        page.findViewById(R.id.buttonAddToCart).performClick();
        nextStarted(ShoppingBagActivity.class);
        // Adding the product to the cart also takes it off the wishlist in the store.
        waitFor("the wish to go", () -> !wished().contains("9|"));
        // Any cart is accepted because the test does not know which key the app's cart has.
        assertTrue(store.state.carts.values().stream().anyMatch(cart -> cart.lines.stream().anyMatch(line -> "9".equals(line.productId))));
    }
}
