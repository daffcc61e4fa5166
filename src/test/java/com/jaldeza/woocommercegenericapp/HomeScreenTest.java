/*
 * Exercises the home screen and its navigation drawer against the test store. The tests check what
 * each home section shows, where slides, banners, tiles, drawer rows and toolbar actions lead, and
 * how language, currency, login and logout change the session and preferences. Store answers are
 * changed through store.data or by wrapping a registered endpoint before the home starts, because
 * the screen reads them on load. The menu is reached through the static MainActivity.optionsMenu,
 * so it reflects whichever home screen built its menu last.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.JsonObject;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import store.StoreServer;

/** The home screen and its drawer (issue 7); a tall screen lays out the whole drawer. */
@Config(qualifiers = "w360dp-h2400dp")
public class HomeScreenTest extends ShopTestBase {

    /**
     * Exact row texts in order for a visitor who is not logged in; Clothing is collapsed, so its
     * subcategories are absent.
     */
    private static final List<String> GUEST_DRAWER = Arrays.asList("Home", "Sellers", "Clothing", "Accessories",
            "Home & Living", "Gift Cards", "Contact us", "About us", "Delivery", "Terms and conditions", "Languages",
            "Currency", "Login", "Share log");

    @Test
    public void homeShowsTheStoreSlidesBannersAndRowsInTheirPlacesAndKeepsTheCart() {
        MainActivity home = startAtHome();

        SliderLayout slider = home.findViewById(R.id.slider);
        String[] slides = {"slide-clothing.png", "slide-backpack.png", "slide-home.png"};
        for (int i = 0; i < slides.length; i++) {
            // Moving without animation lets each slide be read in turn; each URL is the store base
            // URL plus images/ and the file name.
            slider.setCurrentPosition(i, false);
            assertEquals(store.baseUrl() + "images/" + slides[i], slider.getCurrentSlider().getUrl());
        }
        assertEquals(2, bannerImages(home).size());
        // Texts come in view order, so a section's title is followed by each tile's badges,
        // labels, name and prices. $22.00 less 20% is $17.60; the featured grid lists the sale
        // price first and the special offers list lists it second.
        assertEquals(Arrays.asList("Featured products", "New", "Wishlist", "Classic T-Shirt", "$20.00", "Sale", "Wishlist",
                "V-Neck T-Shirt", "$17.60", "$22.00", "20% off"), section(home, R.id.linearLayoutAddFragmentFeaturedProducts).subList(0, 11));
        assertEquals(Arrays.asList("Special offers", "V-Neck T-Shirt", "$22.00", "$17.60", "20% off", "Sale"),
                section(home, R.id.linearLayoutAddFragmentSpecialProducts).subList(0, 6));
        assertEquals(Arrays.asList("Best sellers", "Sticker Pack", "$4.50", "New"),
                section(home, R.id.linearLayoutAddFragmentBestSeller).subList(0, 4));
        assertEquals(Arrays.asList("New arrivals", "Classic T-Shirt", "$20.00", "New"),
                section(home, R.id.linearLayoutAddFragmentNewProducts).subList(0, 4));
        // The menu's wishlist item keeps its title even though it is shown as an icon with a
        // badge.
        assertEquals("Wishlist", MainActivity.optionsMenu.findItem(R.id.action_wishlist).getTitle().toString());

        // The cart id is the session's user name; it must exist in the store and be saved in
        // preferences so the next start reuses it.
        String cartId = session().getUserName();
        assertTrue(store.state.carts.containsKey(cartId));
        assertEquals(cartId, AppPreferences.getCartSessionData(app));
        // A normal load leaves no dialog showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aKnownCartKeepsItsBadgeCountAndAnUnknownOneStartsANewCartAtZero() {
        startAtHome();
        String cartId = session().getUserName();
        // A saved count of 2 is what the badge shows on the next start, as long as the store still
        // knows the cart.
        AppPreferences.saveCartItemCount(app, 2);

        startAtHome();
        assertEquals(cartId, session().getUserName());
        assertEquals("2", badge(R.id.action_cart).getText().toString());
        assertEquals(View.VISIBLE, badge(R.id.action_cart).getVisibility());

        // Clearing the store's carts makes the saved id unknown, so the next start creates a new
        // cart, resets the count to 0 and hides the badge.
        store.state.carts.clear();
        startAtHome();
        String newCart = session().getUserName();
        assertNotEquals(cartId, newCart);
        assertTrue(store.state.carts.containsKey(newCart));
        assertEquals(0, session().getCartCount());
        assertEquals(View.GONE, badge(R.id.action_cart).getVisibility());
    }

    @Test
    public void aCustomersEmailWithAPlusReachesTheStoreAsItIs() {
        List<StoreServer.Call> calls = watch("appGetHome");
        startLoggedIn("ann+shop@example.com");
        // The email goes in the query string, where an unencoded + reads as a space, so the store
        // must receive it unchanged.
        assertEquals("ann+shop@example.com", calls.get(calls.size() - 1).query.get("email"));
    }

    @Test
    public void slidesBannersAndProductTilesOpenWhatTheyTarget() {
        MainActivity home = startAtHome();
        SliderLayout slider = home.findViewById(R.id.slider);

        // Slide 0 targets category 1 and slide 1 targets product 6, as set in the fixture.
        slider.setCurrentPosition(0, false);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("1", nextStarted(CategoryProductsActivity.class).getStringExtra(AppConstants.categoryIdKey));
        slider.setCurrentPosition(1, false);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("6", nextStarted(ProductActivity.class).getStringExtra(AppConstants.productIdKey));

        // The first banner opens a category and the second a product.
        bannerImages(home).get(0).performClick();
        assertEquals("12", nextStarted(CategoryProductsActivity.class).getStringExtra(AppConstants.categoryIdKey));
        bannerImages(home).get(1).performClick();
        assertEquals("5", nextStarted(ProductActivity.class).getStringExtra(AppConstants.productIdKey));

        ViewGroup grid = home.findViewById(R.id.gridViewFragmentExpandableGridView);
        // Child 1 of the grid is the second featured tile, product 2, opened through its image.
        grid.getChildAt(1).findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        assertEquals("2", nextStarted(ProductActivity.class).getStringExtra(AppConstants.productIdKey));
        // In the best-seller section the first clickable ImageView is the product image and the
        // first clickable LinearLayout is the wishlist control.
        clickables(home.findViewById(R.id.linearLayoutAddFragmentBestSeller), ImageView.class).get(0).performClick();
        assertEquals("11", nextStarted(ProductActivity.class).getStringExtra(AppConstants.productIdKey));
        clickables(home.findViewById(R.id.linearLayoutAddFragmentBestSeller), LinearLayout.class).get(0).performClick();
        // A visitor tapping the wishlist control is sent to login, which carries the product id
        // and names WishlistActivity as the screen to open after success.
        Intent login = nextStarted(LoginSignupActivity.class);
        assertEquals("11", login.getStringExtra(AppConstants.productIdKey));
        assertEquals(WishlistActivity.class.getName(), login.getStringExtra(AppConstants.loginSuccessActivityKey));
    }

    @Test
    public void aCustomerHeartsAHomeProductAndTheWishlistBadgeCountsIt() {
        MainActivity home = startLoggedIn("demo@shop.example");
        // The first clickable LinearLayout of the special offers section is its first product's
        // wishlist control.
        View heart = clickables(home.findViewById(R.id.linearLayoutAddFragmentSpecialProducts), LinearLayout.class).get(0);
        heart.performClick();
        waitForNetwork();
        // The store's wishlist now holds one entry for that product, printed as [2|].
        assertEquals("[2|]", store.state.customer("demo@shop.example").wishlist.toString());
        assertEquals("1", badge(R.id.action_wishlist).getText().toString());
        // A second tap removes it, and the badge hides at zero instead of showing 0.
        heart.performClick();
        waitForNetwork();
        assertTrue(store.state.customer("demo@shop.example").wishlist.isEmpty());
        assertEquals(View.GONE, badge(R.id.action_wishlist).getVisibility());
    }

    @Test
    public void aHeartAnsweredAfterTheHomeTurnedStillCountsInTheBadge() {
        MainActivity home = startLoggedIn("demo@shop.example");
        // holdAnswers keeps the store's reply to appAddToWishlist back until the latch is counted
        // down, so the reply arrives after recreate.
        CountDownLatch answer = holdAnswers("appAddToWishlist");
        clickables(home.findViewById(R.id.linearLayoutAddFragmentSpecialProducts), LinearLayout.class).get(0).performClick();
        home.recreate();
        settle();
        answer.countDown();
        waitForNetwork();
        // The late reply must still raise the badge, read through the menu the recreated screen
        // built.
        assertEquals("1", badge(R.id.action_wishlist).getText().toString());
    }

    @Test
    public void aProductNotForOrderWithoutAShowPriceFlagKeepsItsTile() {
        // The fixture product at index 10 is marked not for order, and the wrapped answer drops
        // show_price from the first best seller; the tile must still show its name, price and
        // badge.
        store.data.getAsJsonArray("products").get(10).getAsJsonObject().addProperty("available_for_order", "0");
        StoreServer.Endpoint real = store.endpoint("appGetHome");
        store.register("appGetHome", c -> {
            JsonObject answer = (JsonObject) real.handle(c);
            answer.getAsJsonObject("bsproducts").getAsJsonArray("products").get(0).getAsJsonObject().remove("show_price");
            return answer;
        });
        MainActivity home = startAtHome();
        assertEquals(Arrays.asList("Best sellers", "Sticker Pack", "$4.50", "New"),
                section(home, R.id.linearLayoutAddFragmentBestSeller).subList(0, 4));
    }

    @Test
    public void aTileReusedFromAProductWithoutPriceForOneInStockShowsItsPrice() {
        StoreServer.Endpoint real = store.endpoint("appGetHome");
        store.register("appGetHome", c -> {
            JsonObject answer = (JsonObject) real.handle(c);
            // Neither for order nor priced: the tile hides the price.
            JsonObject first = answer.getAsJsonObject("fproducts").getAsJsonArray("products").get(0).getAsJsonObject();
            first.addProperty("available_for_order", "0");
            first.addProperty("show_price", "0");
            return answer;
        });
        GridView grid = startAtHome().findViewById(R.id.gridViewFragmentExpandableGridView);
        // The first featured tile, neither for order nor priced, hides its price.
        assertFalse(texts(grid.getChildAt(0)).contains("$20.00"));
        // getView for position 1, reusing the unpriced tile's view, rebinds it as the grid would;
        // the second product's prices must come back.
        View reused = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals(Arrays.asList("Sale", "Wishlist", "V-Neck T-Shirt", "$17.60", "$22.00", "20% off"), texts(reused));
    }

    @Test
    public void drawerForAGuestListsTheStoreMenuAndEachRowOpensItsScreen() {
        MainActivity home = startAtHome();
        // Drawer texts are compared as a whole, so any added, removed or reordered row fails here.
        assertEquals(GUEST_DRAWER, texts(drawer(home)));

        tapDrawerRow(home, "Home");
        nextStarted(MainActivity.class);
        tapDrawerRow(home, "Sellers");
        nextStarted(SellersListActivity.class);
        tapDrawerRow(home, "Gift Cards");
        assertEquals("4", nextStarted(CategoryProductsActivity.class).getStringExtra(AppConstants.categoryIdKey));
        // Tapping a group expands it in place: its All row and subcategories appear under it,
        // before the next group.
        tapDrawerRow(home, "Clothing");
        assertEquals(Arrays.asList("Clothing", "All", "T-Shirts", "Hoodies", "Accessories"), texts(drawer(home)).subList(2, 7));
        // All opens the group's own category, id 1.
        tapDrawerRow(home, "All");
        assertEquals("1", nextStarted(CategoryProductsActivity.class).getStringExtra(AppConstants.categoryIdKey));
        tapDrawerRow(home, "T-Shirts");
        Intent category = nextStarted(CategoryProductsActivity.class);
        assertEquals("11", category.getStringExtra(AppConstants.categoryIdKey));
        assertEquals("T-Shirts", category.getStringExtra(AppConstants.categoryTitleKey));
        tapDrawerRow(home, "Contact us");
        // Contact us opens the web page screen at the store's contact-us URL; other pages such as
        // Delivery use page?id= links with the row name as title.
        assertEquals(store.baseUrl() + "contact-us", nextStarted(AboutUsActivity.class).getStringExtra(AppConstants.webViewPageLinkKey));
        tapDrawerRow(home, "Delivery");
        Intent page = nextStarted(AboutUsActivity.class);
        assertEquals("Delivery", page.getStringExtra(AppConstants.webViewPageNameKey));
        assertTrue(page.getStringExtra(AppConstants.webViewPageLinkKey).startsWith(store.baseUrl() + "page?id="));
        tapDrawerRow(home, "Login");
        nextStarted(LoginSignupActivity.class);
    }

    @Test
    public void anOpenedGroupsRowReusedForALeafRowShowsNoSubEntries() {
        MainActivity home = startAtHome();
        tapDrawerRow(home, "Clothing");
        RecyclerView rows = drawer(home);
        RecyclerView.ViewHolder opened = rows.findContainingViewHolder(drawerRow(home, "Clothing"));
        int giftCards = rows.findContainingViewHolder(drawerRow(home, "Gift Cards")).getAdapterPosition();
        // As the list rebinds a recycled holder: bindViewHolder gives it the new position, which the adapter reads.
        rows.getAdapter().bindViewHolder(opened, giftCards);
        // Only the row's own title may remain; none of the opened group's subcategory rows may be
        // left.
        assertEquals(Arrays.asList("Gift Cards"), texts(opened.itemView));
    }

    @Test
    public void aLoggedInSellerGetsAccountAndDashboardAndLogoutEndsTheSession() {
        MainActivity home = startLoggedIn("seller@shop.example");
        List<String> rows = texts(drawer(home));
        // A seller gets My Account after Home and Seller dashboard after Sellers.
        assertEquals(Arrays.asList("Home", "My Account", "Sellers", "Seller dashboard", "Clothing"), rows.subList(0, 5));
        assertEquals("Logout", rows.get(rows.size() - 2));

        tapDrawerRow(home, "My Account");
        nextStarted(OrderHistoryActivity.class);
        tapDrawerRow(home, "Seller dashboard");
        nextStarted(SellerAdminActivity.class);
        tapDrawerRow(home, "Logout");
        // Logout shows a toast, finishes this home and starts a new one.
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        nextStarted(MainActivity.class);
        // It also clears the session, the IsLogin preference in AppPrefrences and the saved cart
        // id, so the next home starts a fresh cart.
        assertFalse(session().isLoggedIn());
        assertFalse(app.getSharedPreferences("AppPrefrences", 0).getBoolean("IsLogin", true));
        assertEquals("", AppPreferences.getCartSessionData(app));
    }

    @Test
    public void aLanguageChosenInTheDrawerShowsTheStoreTextsInThatLanguage() {
        MainActivity home = startAtHome();
        tapDrawerRow(home, "Languages");
        // Choosing a language restarts the home, and followHome picks up the new screen.
        tapDrawerRow(home, "Français");
        home = followHome();
        // The language is stored as the locale code fr_FR, and both the app's titles and the
        // store's section texts change with it.
        assertEquals("fr_FR", AppPreferences.getLanguageCode(app));
        assertEquals("Accueil", ((TextView) home.findViewById(R.id.textViewHomeTitle)).getText().toString());
        assertEquals("Produits phares", section(home, R.id.linearLayoutAddFragmentFeaturedProducts).get(0));
        assertTrue(texts(drawer(home)).contains("Langues"));
    }

    @Test
    public void aLanguageAnswerWithTheModuleNoticeShowsItInsteadOfTheWait() {
        MainActivity home = startAtHome();
        // Registered after the home has loaded, so only the translations request gets the notice.
        store.register("appGetTranslations", c -> {
            JsonObject answer = StoreServer.success("");
            answer.addProperty("install_module", "Install the mobile app module");
            return answer;
        });
        tapDrawerRow(home, "Languages");
        tapDrawerRow(home, "Français");
        waitForNetwork();
        // The notice takes the place of the wait dialog rather than showing beside one that never
        // closes.
        assertTrue(dialogShows("Install the mobile app module"));
        assertFalse(dialogShows("Please wait"));
    }

    @Test
    public void aCurrencyChosenInTheDrawerReloadsThePricesInThatCurrency() {
        MainActivity home = startAtHome();
        tapDrawerRow(home, "Currency");
        tapDrawerRow(home, "Euro");
        // Choosing a currency restarts the home as a language change does.
        home = followHome();
        assertEquals("EUR", AppPreferences.getCurrencyCode(app));
        // Prices come back converted: the $20.00 shirt shows as €18.40, a rate of 0.92 in the
        // fixture.
        assertEquals(Arrays.asList("Classic T-Shirt", "€18.40"), section(home, R.id.linearLayoutAddFragmentFeaturedProducts).subList(3, 5));
    }

    @Test
    public void shareLogOffersTheRequestLogByEmail() {
        MainActivity home = startAtHome();
        tapDrawerRow(home, "Share log");
        Intent mail = chosenSend();
        // The log text names the home request, and the mail has exactly one recipient.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("appGetHome"));
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void aBrokenHomeAnswerShowsTheErrorWhichOffersAReportByEmail() {
        // A success answer with no home data makes the screen fail while reading it.
        store.register("appGetHome", c -> StoreServer.success(""));
        launchApp();
        MainActivity home = follow(MainActivity.class);
        waitForNetwork();
        // The progress bar is hidden even though loading failed.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("An error occurred", error.getTitleView().getText().toString());
        // The dialog's positive button mails a report that contains the exception.
        error.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(chosenSend().getStringExtra(Intent.EXTRA_TEXT).contains("NullPointerException"));
    }

    @Test
    public void anInstallModuleNoticeIsShownAndKeepsTheToolbarClosed() {
        store.register("appGetHome", c -> {
            JsonObject answer = StoreServer.success("");
            answer.addProperty("install_module", "Install the mobile app module");
            return answer;
        });
        launchApp();
        MainActivity home = follow(MainActivity.class);
        waitForNetwork();
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("Install the mobile app module"));
        // While the notice shows, toolbar actions start nothing.
        home.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_cart));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOrderPlacedOpensTheHomeWithTheCongratulations() {
        startAtHome();
        // orderPlaced set to success in the intent makes the home open the congratulations dialog.
        launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("orderPlaced", "success"));
        waitForNetwork();
        assertEquals("Congratulations", ((MaterialDialog) shownDialog()).getTitleView().getText().toString());
    }

    @Test
    public void liveChatAndTheLogFollowTheStoreSwitches() {
        MainActivity home = startAtHome();
        assertTrue(AppPreferences.isLoggingEnabled(app));
        // With the fixture's defaults, logging is on and the chat button is shown and opens the
        // chat screen.
        assertEquals(View.VISIBLE, home.chatSupportFab.getVisibility());
        home.chatSupportFab.performClick();
        nextStarted(ZopimChatActivity.class);

        JsonObject settings = store.data.getAsJsonObject("settings");
        // Turning off live chat and log_status hides the chat button and turns logging off on the
        // next start.
        settings.getAsJsonObject("live_chat").addProperty("enabled", "0");
        settings.addProperty("log_status", "0");
        home = startAtHome();
        settle();
        assertNotEquals(View.VISIBLE, home.chatSupportFab.getVisibility());
        assertFalse(AppPreferences.isLoggingEnabled(app));
    }

    @Test
    public void toolbarActionsOpenSearchWishlistAndCart() {
        MainActivity home = startAtHome();
        home.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_search));
        nextStarted(SearchActivity.class);
        home.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_wishlist));
        nextStarted(WishlistActivity.class);
        // The cart item has an action view, so the test clicks that view instead of calling
        // onOptionsItemSelected.
        MainActivity.optionsMenu.findItem(R.id.action_cart).getActionView().performClick();
        nextStarted(ShoppingBagActivity.class);
    }

    // ---- helpers

    /** The home screen of a customer whose login the app kept from an earlier session. */
    private MainActivity startLoggedIn(String email) {
        // These saved preferences make the next start treat the customer as logged in, with no
        // login screen.
        AppPreferences.saveLoggedIn(app, true);
        AppPreferences.saveLoggedInRegisteredUser(app, true);
        AppPreferences.saveLoginUserEmail(app, email);
        return startAtHome();
    }

    private static TextView badge(int menuItem) {
        // The badge is a child tagged menuBadge inside the menu item's action view.
        return MainActivity.optionsMenu.findItem(menuItem).getActionView().findViewWithTag("menuBadge");
    }

    private static RecyclerView drawer(Activity home) {
        return home.findViewById(R.id.recycler_view_navigation);
    }

    private static List<String> section(Activity home, int container) {
        return texts(home.findViewById(container));
    }

    private static List<View> bannerImages(Activity home) {
        return clickables(home.findViewById(R.id.linearLayoutAddFragmentWhatsHot), ImageView.class);
    }

    /**
     * Walks depth-first, parent before children, so index 0 is the first clickable view of that
     * type in layout order; only views with click listeners count.
     */
    private static List<View> clickables(View view, Class<?> type) {
        List<View> out = new java.util.ArrayList<>();
        if (type.isInstance(view) && view.hasOnClickListeners()) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(clickables(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless a dialog was created and is still showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The e-mail offered through the chooser the app opened last. */
    private Intent chosenSend() {
        Intent last = null;
        // Drains every started intent and keeps the last one; earlier starts are discarded.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        // The last start must be a chooser that wraps a send intent, and the wrapped send intent
        // is returned.
        assertEquals(Intent.ACTION_CHOOSER, last.getAction());
        Intent send = last.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
