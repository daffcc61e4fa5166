/*
 * Robolectric tests that drive the app's seller screens against the StoreServer test store, which
 * each test seeds through store.data or store.state and whose endpoints it wraps or replaces with
 * store.register before the screen that calls them opens. Call lists from watch, or hand-made
 * CopyOnWriteArrayLists filled inside handlers, record each request so its parameters can be
 * checked after the network settles. The helpers at the end chain the navigation: sellersList
 * opens the drawer of the saved home field, or a fresh home screen, and sellerPage and reviews
 * build on it. A test that sets home first, for example by logging in, makes every later helper
 * call reuse that session.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import store.StoreServer;

/** Marketplace sellers (issue 16): the sellers list, a seller's page, reviews and the seller dashboard. */
public class SellersTest extends ShopTestBase {

    @Test
    public void drawerSellersListsEachSellerAndLoadsTheNextPageNearTheEnd() {
        // Appends ten copies of the second seller with ids 3 to 12, for twelve sellers in all: a
        // first page of 10, a second of 2, then an empty third.
        JsonArray sellers = store.data.getAsJsonArray("sellers");
        for (int i = 3; i <= 12; i++) {
            // deepCopy keeps the added properties from changing the seeded seller that the copy is
            // taken from.
            JsonObject seller = sellers.get(1).getAsJsonObject().deepCopy();
            seller.addProperty("id", String.valueOf(i));
            seller.addProperty("name", "Seller " + i);
            sellers.add(seller);
        }
        List<StoreServer.Call> pages = watch("appGetSellers");
        List<StoreServer.Call> images = watch("images/");

        SellersListActivity list = sellersList();
        RecyclerView rows = list.findViewById(R.id.recycler_view_sellers_list);
        assertEquals(10, rows.getAdapter().getItemCount());
        // Each card yields its name and then its rating, so the first two cards give four texts.
        assertEquals(Arrays.asList("Northwind Crafts", "4.5", "Urban Threads", "4.0"), texts(rows).subList(0, 4));
        // Card banners are fetched as images, so the check waits for a request whose path ends
        // with the first seller's banner file.
        waitFor("the banners", () -> images.stream().anyMatch(c -> c.path.endsWith("/seller-1-banner.png")));

        // Scrolling to row 9, the last of the first page, makes the list ask for page 2, which
        // adds 2 rows for 12.
        rows.scrollToPosition(9);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 12);
        // Reaching row 11 asks for page 3. It comes back empty, so no page 4 request follows and
        // the list stops at pages 1, 2 and 3.
        rows.scrollToPosition(11);
        settle();
        assertEquals("an empty page ends the list", Arrays.asList("1", "2", "3"), values(pages, "page_number"));

        // The card opens the seller's page, the rating its reviews.
        rows.scrollToPosition(0);
        settle();
        // Tapping the name opens the seller's page, and tapping the rating opens the reviews. Both
        // carry the seller id "2" in the intent extra.
        tapRow(list, "Urban Threads");
        assertEquals("2", nextStarted(SellerDetailActivity.class).getStringExtra(AppConstants.sellerIdKey));
        tapRow(list, "4.0");
        assertEquals("2", nextStarted(SellerCommentsActivity.class).getStringExtra(AppConstants.sellerIdKey));
    }

    @Test
    public void theSellersListLetsGoOfItsProgressDialogWhenNoSellersCome() {
        MainActivity home = startAtHome();
        // The answer succeeds but carries an install_module message instead of sellers. The list
        // must show that message and still close its wait dialog.
        store.register("appGetSellers", c -> {
            JsonObject answer = StoreServer.success("");
            answer.addProperty("install_module", "Install the marketplace module to list sellers.");
            return answer;
        });
        tapDrawerRow(home, "Sellers");
        follow(SellersListActivity.class);
        waitFor("the warning", () -> dialogTexts().contains("Install the marketplace module to list sellers."));
        assertFalse(dialogShows("Please wait"));

        // A handler that throws stands in for a failed request. waitForNetwork and settle let the
        // failure callback run before the dialog is checked.
        store.register("appGetSellers", c -> { throw new RuntimeException("store down"); });
        tapDrawerRow(home, "Sellers");
        follow(SellersListActivity.class);
        waitForNetwork();
        settle();
        assertFalse(dialogShows("Please wait"));
    }

    @Test
    public void aSellersPageTheStoreFailsStopsItsSpinnerLeavesOnUpAndAsksAgainOnTheNextScroll() {
        // Five more copies of product 11, ids 101 to 105, make this seller's catalogue span two
        // pages, 12 items as the later wait shows.
        JsonArray products = store.data.getAsJsonArray("products");
        for (int i = 1; i <= 5; i++) {
            JsonObject product = products.get(11).getAsJsonObject().deepCopy();
            product.addProperty("id", String.valueOf(100 + i));
            products.add(product);
        }
        // The real endpoint is kept so the wrapper can delegate every call it does not fail.
        StoreServer.Endpoint real = store.endpoint("appGetSellerProducts");
        List<String> asked = new CopyOnWriteArrayList<>();
        store.register("appGetSellerProducts", c -> {
            asked.add(c.params.get("page_number"));
            // Fails the 1st and 3rd calls: page 1 on the first visit fails, page 1 on the second
            // visit succeeds, the first page 2 fails, and the retried page 2 succeeds, giving "1",
            // "1", "2", "2".
            if (asked.size() == 1 || asked.size() == 3) throw new RuntimeException("store down");
            return real.handle(c);
        });
        // Saving home makes both sellerPage calls reuse this one home screen.
        home = startAtHome();
        SellerDetailActivity failed = sellerPage("Northwind Crafts");
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
        // The Up item on a page whose load failed must finish the activity.
        failed.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(failed.isFinishing());

        SellerDetailActivity detail = sellerPage("Northwind Crafts");
        RecyclerView list = detail.findViewById(R.id.list);
        list.scrollToPosition(9);
        waitForNetwork();
        settle();
        // After the failed page 2 the progress bar must be hidden again, not left spinning.
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
        // Scrolling away and back to row 9 is what asks for page 2 a second time.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("1", "1", "2", "2"), asked.subList(0, 4));
    }

    @Test
    public void aSortWithoutADirectionSortsByItsFieldAlone() {
        StoreServer.Endpoint real = store.endpoint("appGetSellerProducts");
        List<StoreServer.Call> pages = new CopyOnWriteArrayList<>();
        store.register("appGetSellerProducts", c -> {
            pages.add(c);
            JsonObject answer = (JsonObject) real.handle(c);
            JsonObject newest = new JsonObject();
            newest.addProperty("label", "Newest");
            newest.addProperty("order_by_label", "Latest first");
            newest.addProperty("order_by", "date");
            newest.addProperty("order_way", "");
            // Adds a sort entry whose order_way is empty to the seller's filters.sort array in
            // every answer, so the spinner offers it.
            answer.getAsJsonObject("seller_info").getAsJsonObject("filters").getAsJsonArray("sort").add(newest);
            return answer;
        });
        SellerDetailActivity detail = sellerPage("Northwind Crafts");
        // On this screen the button with id buttonAddNewAddress opens the filter panel, as the
        // later visibility check shows.
        detail.findViewById(R.id.buttonAddNewAddress).performClick();
        // The spinner label joins the entry's label and its order_by_label in parentheses, with
        // three spaces between them.
        choose(detail.findViewById(R.id.sellerProductSort), "Newest   (Latest first)");
        // Counting calls first makes pages.get(before) the request sent by Apply.
        int before = pages.size();
        detail.findViewById(R.id.buttonApplyFilter).performClick();
        waitForNetwork();
        Map<String, String> applied = pages.get(before).params;
        // The request restarts at page 1 with order_by "date", and the empty order_way arrives as
        // an empty sort_by.
        assertEquals(Arrays.asList("1", "date", ""), Arrays.asList(applied.get("page_number"), applied.get("order_by"), applied.get("sort_by")));
    }

    @Test
    public void aSellersPageShowsTheSellerAndProductsFilteredSortedAndPagedAndOpensAProduct() {
        JsonArray products = store.data.getAsJsonArray("products");
        for (int i = 1; i <= 5; i++) {
            JsonObject product = products.get(11).getAsJsonObject().deepCopy();
            product.addProperty("id", String.valueOf(100 + i));
            product.addProperty("name", "Notebook " + i);
            products.add(product);
        }
        List<StoreServer.Call> pages = watch("appGetSellerProducts");
        SellerDetailActivity detail = sellerPage("Northwind Crafts");

        assertEquals(Arrays.asList("Northwind Crafts", "7 Mill Lane, Bath BA1 1AA", "4.5", "Menu"),
                texts(detail.findViewById(R.id.linearLayoutSellerDetails)));
        RecyclerView list = detail.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Classic T-Shirt", "$20.00"), texts(list).subList(2, 4));
        list.scrollToPosition(9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        settle();
        waitForNetwork();
        // Page 1 is sent with only_products "0" and page 2 with "1", so only the first page asks
        // for the seller block.
        assertEquals(Arrays.asList("1", "2"), values(pages, "page_number").subList(0, 2));
        assertEquals(Arrays.asList("0", "1"), values(pages, "only_products").subList(0, 2));
        // Joining every filter_category_id gives "" only when none of the unfiltered requests
        // carried a category.
        assertEquals("the next page is not filtered", "", String.join("", values(pages, "filter_category_id")));

        // Filter: Home & Living, price high to low; the list is replaced, the header kept.
        detail.findViewById(R.id.buttonAddNewAddress).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayoutFilter).getVisibility());
        choose(detail.findViewById(R.id.sellerProductCategory), "Home & Living");
        choose(detail.findViewById(R.id.sellerProductSort), "Price   (High to low)");
        // Marks where the filtered requests start in pages.
        int unfiltered = pages.size();
        detail.findViewById(R.id.buttonApplyFilter).performClick();
        waitForNetwork();
        settle();
        assertEquals(View.GONE, detail.findViewById(R.id.relativeLayoutFilter).getVisibility());
        // Each tile yields "Wishlist", then its name and price. With the high-to-low price sort
        // the mug comes before the notebook.
        assertEquals(Arrays.asList("Wishlist", "Ceramic Mug", "$9.50", "Wishlist", "Linen Notebook", "$7.00"),
                texts(list).subList(0, 6));
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Northwind Crafts", texts(detail.findViewById(R.id.linearLayoutSellerDetails)).get(0));
        // The filtered list pages from its own page 1, with its filter.
        list.scrollToPosition(7);
        settle();
        List<String> filtered = new ArrayList<>();
        for (StoreServer.Call c : pages.subList(unfiltered, pages.size())) {
            filtered.add(c.params.get("page_number") + " " + c.params.get("filter_category_id") + " " + c.params.get("order_by")
                    + " " + c.params.get("sort_by"));
        }
        // Each request is rendered as "page category order_by sort_by". Both filtered pages keep
        // category 3 and price desc.
        assertEquals(Arrays.asList("1 3 price desc", "2 3 price desc"), filtered);

        // Clear sends no filter and shows every product again.
        detail.findViewById(R.id.buttonAddNewAddress).performClick();
        detail.findViewById(R.id.buttonClearFilter).performClick();
        waitForNetwork();
        settle();
        StoreServer.Call cleared = pages.get(pages.size() - 1);
        assertEquals("1", cleared.params.get("page_number"));
        // Concatenating the two values gives "" only if both are empty strings, because a null
        // would print as "null".
        assertEquals("", cleared.params.get("filter_category_id") + cleared.params.get("order_by"));
        list.scrollToPosition(0);
        settle();
        assertEquals("Classic T-Shirt", texts(list).get(2));

        // Climbs from the name text to the direct child of the RecyclerView, the whole tile, so
        // its image view can be found.
        View tile = findText(list, "Classic T-Shirt");
        while (tile.getParent() != list) tile = (View) tile.getParent();
        tile.findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        assertEquals("1", nextStarted(ProductActivity.class).getStringExtra(AppConstants.productIdKey));
    }

    @Test
    public void aSellerWithoutProductsOrReviewsSaysSoAndTheMenuShowsItsPolicies() {
        // A copy of seller 2 under the new id 3 has no products or reviews in the store, as the
        // empty-state checks show.
        JsonObject empty = store.data.getAsJsonArray("sellers").get(1).getAsJsonObject().deepCopy();
        empty.addProperty("id", "3");
        empty.addProperty("name", "Empty Shelf");
        store.data.getAsJsonArray("sellers").add(empty);
        SellerDetailActivity detail = sellerPage("Empty Shelf");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayoutEmptyOrder).getVisibility());
        assertEquals("No products found", ((android.widget.TextView) detail.findViewById(R.id.textViewEmptyProduct)).getText().toString());

        PopupMenu menu = sellerMenu(detail);
        // No one is logged in here: home is null, so sellersList started a fresh home screen.
        // Writing a review is then disabled.
        assertFalse("a guest writes no review", menu.getMenu().findItem(R.id.writeReview).isEnabled());
        // Robolectric cannot tap popup items, so the popup's own click listener is called with the
        // item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.viewShippingPolicy));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Shipping policy", texts(dialog.getWindow().getDecorView()).get(0));
        android.webkit.WebView page = dialog.findViewById(R.id.webview_layout_dialog_webview);
        // The policy is loaded into the dialog's WebView as HTML data, not from a URL.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<p>Orders placed before noon are sent the same day.</p>"));
        dialog.dismiss();

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.viewReview));
        SellerCommentsActivity reviews = follow(SellerCommentsActivity.class);
        waitForNetwork();
        settle();
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.linearLayoutEmptyOrder).getVisibility());
        // A guest's reviews page hides the write button.
        assertEquals(View.GONE, reviews.findViewById(R.id.buttonAddNewAddress).getVisibility());
    }

    @Test
    public void reviewsPageAndALoggedInCustomerWritesReviewsListedOnReload() {
        List<StoreServer.Call> pages = watch("appGetSellerReviews");
        List<StoreServer.Call> saves = watch("appSaveSellerReview");
        // Puts ten copies in front of seller 2's existing review, 11 in all: a page of 10, a page
        // of 1, then an empty page.
        List<JsonObject> older = store.state.reviews.get("2");
        for (int i = 1; i <= 10; i++) {
            JsonObject review = older.get(0).deepCopy();
            review.addProperty("title", "Review " + i);
            older.add(0, review);
        }

        // Stores the logged-in home screen so sellersList opens the drawer of this session.
        home = loggedInHome("demo@shop.example", "demo123");
        SellersListActivity list = sellersList();
        tapRow(list, "4.0");
        SellerCommentsActivity reviews = reviews();
        RecyclerView rows = reviews.findViewById(R.id.list);
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Urban Threads", "88 Canal Street, Manchester M1 3HE", "4.0"),
                texts(reviews.findViewById(R.id.linearLayoutSellerDetails)));
        assertEquals(Arrays.asList("Great fit", "4", "Seller comment", "The v-neck fits well and washes well.", "Commented by",
                "Chris Lee", "Posted on", "2024-05-20"), texts(rows).subList(0, 8));
        rows.scrollToPosition(9);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 11);
        settle();
        assertEquals(Arrays.asList("1", "2", "3"), values(pages, "page_number"));
        // The first reviews request sends only_comments empty, and the later pages send "1".
        assertEquals(Arrays.asList("", "1", "1"), values(pages, "only_comments"));

        // Title and text are required, checked before any call; the stars may stay empty.
        reviews.findViewById(R.id.buttonAddNewAddress).performClick();
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        EditText title = reviews.findViewById(R.id.editTextTitle);
        EditText text = reviews.findViewById(R.id.editTextComment);
        text.setText("Arrived in two days.");
        // With the title empty the save stops at the title error. A text of one space then counts
        // as empty too, and neither attempt reaches the store.
        reviews.findViewById(R.id.buttonSaveUserDetails).performClick();
        assertEquals("Required", title.getError().toString());
        title.setText("Quick delivery");
        text.setText(" ");
        reviews.findViewById(R.id.buttonSaveUserDetails).performClick();
        assertEquals("Required", text.getError().toString());
        settle();
        assertTrue(saves.isEmpty());

        text.setText("Arrived in two days.");
        reviews.findViewById(R.id.buttonSaveUserDetails).performClick();
        // The save succeeds with no stars: the rating goes out as "0.0" and the form is hidden and
        // cleared.
        waitFor("the review saved", () -> "Thank you for your review.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> saved = saves.get(0).params;
        assertEquals(Arrays.asList("2", "Quick delivery", "Arrived in two days.", "0.0"),
                Arrays.asList(saved.get("seller_id"), saved.get("title"), saved.get("text"), saved.get("rating")));
        assertEquals(View.GONE, reviews.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        assertEquals("", title.getText().toString());

        // The seller's page writes reviews too, there with stars required.
        tapRow(list, "Urban Threads");
        SellerDetailActivity detail = follow(SellerDetailActivity.class);
        waitForNetwork();
        PopupMenu menu = sellerMenu(detail);
        assertTrue(menu.getMenu().findItem(R.id.writeReview).isEnabled());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.writeReview));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        ((EditText) detail.findViewById(R.id.editTextTitle)).setText("Well made");
        ((EditText) detail.findViewById(R.id.editTextComment)).setText("Sturdy hoodie.");
        detail.findViewById(R.id.buttonSaveUserDetails).performClick();
        // Unlike the reviews page, this form refuses to save without stars, so the save count
        // stays at 1.
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(1, saves.size());
        ((RatingBar) detail.findViewById(R.id.ratingBar)).setRating(4);
        detail.findViewById(R.id.buttonSaveUserDetails).performClick();
        waitFor("the second review saved", () -> saves.size() == 2 && detail.findViewById(R.id.relativeLayoutWriteReview)
                .getVisibility() == View.GONE);
        // A rating of 4 is sent as "4.0".
        assertEquals("4.0", saves.get(1).params.get("rating"));

        menu = sellerMenu(detail);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.viewReview));
        SellerCommentsActivity reloaded = reviews();
        List<String> shown = texts(reloaded.findViewById(R.id.list));
        assertEquals(Arrays.asList("Well made", "4.0", "Seller comment", "Sturdy hoodie.", "Commented by", "Alex Morgan"),
                shown.subList(0, 6));
        // Each review yields eight texts: title, rating, two label-and-value pairs and a label
        // with its date. So the older review starts at index 8.
        assertEquals(Arrays.asList("Quick delivery", "0.0"), shown.subList(8, 10));
    }

    @Test
    public void aProductsSellerBlockOpensTheSellersPage() {
        MainActivity home = startAtHome();
        // The first product of the featured row, the Classic T-Shirt, sold by Northwind Crafts.
        firstClickable(home.findViewById(R.id.linearLayoutAddFragmentFeaturedProducts), ImageView.class).performClick();
        ProductActivity product = follow(ProductActivity.class);
        waitForNetwork();
        settle();
        // The parent of the "Sold by" label holds the whole seller block, whose texts are compared
        // in order.
        View block = findText(product.getWindow().getDecorView(), "Sold by");
        assertEquals(Arrays.asList("Sold by", "Northwind Crafts", "4.5", "View seller products", "View reviews"),
                texts((View) block.getParent()));
        tapRow(product, "View seller products");
        assertEquals("1", nextStarted(SellerDetailActivity.class).getStringExtra(AppConstants.sellerIdKey));
    }

    @Test
    public void theSellerDashboardShowsTheStoresPageForTheSellerAndItsBackLinkClosesIt() throws Exception {
        MainActivity home = loggedInHome("seller@shop.example", "seller123");
        tapDrawerRow(home, "Seller dashboard");
        SellerAdminActivity dashboard = follow(SellerAdminActivity.class);
        // The dashboard's only content is a WebView added as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(store.baseUrl() + "index.php?"));
        // Fetches the same URL over HTTP to check that the store serves that seller's page with
        // its products.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<title>Northwind Crafts</title>") && html.contains("Classic T-Shirt"));

        // A link inside the store returns false, so the WebView loads it itself and the dashboard
        // stays open. The redirect URL returns true and finishes the activity.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store.baseUrl() + "index.php?page=2"));
        assertFalse(dashboard.isFinishing());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://kbmobileappsellerredirect/"));
        assertTrue(dashboard.isFinishing());
    }

    // ---- helpers

    private MainActivity home;

    /** The sellers list, from the drawer of the home screen last opened (or a new one). */
    private SellersListActivity sellersList() {
        // JUnit makes a new instance for each test, so home is null unless the test set it.
        tapDrawerRow(home != null ? home : startAtHome(), "Sellers");
        SellersListActivity list = follow(SellersListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_sellers_list);
        // Waits for the first page of sellers before any caller reads or taps rows.
        waitFor("the sellers", () -> rows.getAdapter().getItemCount() > 0);
        settle();
        return list;
    }

    private SellerDetailActivity sellerPage(String seller) {
        SellersListActivity list = sellersList();
        RecyclerView rows = list.findViewById(R.id.recycler_view_sellers_list);
        // Scrolls to the last loaded row so sellers added at the end, such as "Empty Shelf", are
        // laid out before tapRow looks for them.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        tapRow(list, seller);
        SellerDetailActivity detail = follow(SellerDetailActivity.class);
        waitForNetwork();
        settle();
        return detail;
    }

    private SellerCommentsActivity reviews() {
        SellerCommentsActivity reviews = follow(SellerCommentsActivity.class);
        waitForNetwork();
        settle();
        return reviews;
    }

    private static PopupMenu sellerMenu(SellerDetailActivity detail) {
        detail.findViewById(R.id.iconMenu).performClick();
        // Returns the popup that the menu icon just opened, as the shadow records it.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(Spinner spinner, String item) {
        // Selects every position whose item equals the label. The final assert fails the test when
        // no entry matched.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }
}
