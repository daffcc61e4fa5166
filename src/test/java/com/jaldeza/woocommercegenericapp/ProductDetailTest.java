/*
 * Drives the product page against the test store: each test opens a product from the home screen,
 * acts on the page, and checks what it shows and what reached the store. Tests that need other
 * answers change `store.data` before opening, or swap an endpoint with `store.register` and
 * restore it after. They then read `store.state` to see what the store recorded. `openProduct`
 * must run first, because it keeps the page's controller in `page`. The turn and lifecycle steps
 * in the tests act through that controller.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.JsonObject;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.fragments.AttachmentsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import store.State;
import store.StoreServer;

public class ProductDetailTest extends ShopTestBase {

    /**
     * Set only by openProduct, so it holds the controller of the last product opened; recreate and
     * pause/resume calls in a test act on that page.
     */
    private ActivityController<ProductActivity> page;

    @Test
    public void productPageShowsDetailsVideoInformationSellerAndAttachments() {
        ProductActivity product = openProduct(startAtHome(), "Leather Backpack");
        // Every text in the page's view tree, so the checks below match whole texts exactly, not
        // substrings.
        List<String> shown = texts(product.getWindow().getDecorView());
        // The sale price is the regular price less the shown discount: 89.00 × 0.9 = 80.10. The
        // download label must match with its inner and trailing spaces, since contains compares
        // whole strings.
        for (String text : new String[]{"Leather Backpack", "Sale", "In stock", "$80.10", "$89.00", "10% off",
                "Video Bkpk2024xyz (the player is unavailable here)", "Material", "Full-grain leather", "Minimal quantity",
                "Sold by", "Urban Threads", "Care guide", "Download ( 188 B ) ", "Accessories", "Canvas Tote Bag"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // The backpack carries no "New" badge, while the T-shirt test below expects one, so the
        // badge follows the product data.
        assertFalse(shown.contains("New"));
        WebView description = product.findViewById(R.id.webViewShowProductInformation);
        // The description is handed to the WebView as data, so the shadow's last loaded data is
        // checked rather than the view's texts.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("A full-grain leather backpack"));

        tapRow(product, "View reviews");
        // The reviews row opens the seller's comments with the seller id as an extra.
        assertEquals("2", nextStarted(SellerCommentsActivity.class).getStringExtra(AppConstants.sellerIdKey));
        tapRow(product, "Download ( 188 B ) ");
        DownloadManager downloads = (DownloadManager) product.getSystemService(Context.DOWNLOAD_SERVICE);
        // A single tap queues exactly one download, whose address is the store's base plus the
        // attachment's file path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(store.baseUrl() + "files/backpack-care.txt",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // One receiver for finished downloads in the attachments part and one in its list, however often the rows bind.
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
        // A turned page shows its parts once, and the attachments part's receiver went with its old view.
        page.recreate();
        // Recreation loads the page again over the network, so the test waits for the attachment
        // to reappear before counting.
        waitFor("the turned page", () -> texts(page.get().getWindow().getDecorView()).contains("Care guide"));
        // Exactly one "Care guide" shows that the recreated page did not stack a second copy of
        // its parts.
        assertEquals(1, texts(page.get().getWindow().getDecorView()).stream().filter("Care guide"::equals).count());
        // Receivers are matched by class name prefix, so nested and anonymous classes of
        // AttachmentsFragment count while the list's own receiver does not.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).stream()
                .filter(receiver -> receiver.getClass().getName().startsWith(AttachmentsFragment.class.getName())).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn, so long lines wrap
    public void anAttachmentWhoseDescriptionWrapsIsShownWhole() {
        // The description is lengthened in the data of the sixth product, the one opened by name
        // below, before the page loads it.
        store.data.getAsJsonArray("products").get(5).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject()
                .addProperty("description", "How to clean and feed the leather, dry it away from heat and keep its shape when stored for a season");
        ProductActivity product = openProduct(startAtHome(), "Leather Backpack");
        View row = findText(product.getWindow().getDecorView(), "Care guide");
        // Walks up from the name's text view to the ListView's direct child, which is the whole
        // attachment row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // The row's bottom must lie within the list's height, so a wrapped description makes the
        // list taller instead of being cut off.
        assertTrue(row.getBottom() + " > " + ((View) row.getParent()).getHeight(), row.getBottom() <= ((View) row.getParent()).getHeight());
    }

    @Test
    public void anAttachmentRowReusedFromOneWithoutNameOrDescriptionShowsBoth() {
        JsonObject unnamed = new JsonObject();
        unnamed.addProperty("file", "files/backpack-care.txt");
        // The attachment has only a file, so it becomes row 1, after the named "Care guide" row 0.
        store.data.getAsJsonArray("products").get(5).getAsJsonObject().getAsJsonArray("attachments").add(unnamed);
        ProductActivity product = openProduct(startAtHome(), "Leather Backpack");
        // The name's text view sits two levels below the ListView.
        ListView list = (ListView) findText(product.getWindow().getDecorView(), "Care guide").getParent().getParent();
        // Row 0 is built into row 1's view, as a recycling list would do, so leftovers from the
        // unnamed row would show up here.
        View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
        // The exact list also checks order, and checks that name and description come back after
        // the blank row.
        assertEquals(List.of("Care guide", "How to clean and feed the leather", "Download ( 188 B ) ", "Open"), texts(reused));
    }

    @Test
    public void addToCartAsksForEachOptionThenAddsTheCombinationAndTheBadgeCounts() {
        ProductActivity product = openProduct(startAtHome(), "Classic T-Shirt");
        // Unlike the backpack, this product is flagged new in the data.
        assertTrue(texts(product.getWindow().getDecorView()).contains("New"));
        product.findViewById(R.id.buttonAddToCart).performClick();
        // Each option dialog lists its prompt first, then the values, and Size is asked before
        // Colour.
        assertEquals("[Select Size, S, M, L]", openOptions().toString());
        pick("M");
        assertEquals("[Select Colour, Red, Navy]", openOptions().toString());
        pick("Red");

        follow(ShoppingBagActivity.class);
        waitForNetwork();
        State.Line line = onlyLine();
        // The M/Red choice is stored as product 1 with combination 102, quantity 1.
        assertEquals("1 102 1", line.productId + " " + line.attributeId + " " + line.quantity);
        // A stop and restart runs the page's resume path again, which is where the cart badge is
        // expected to refresh.
        page.pause().stop().restart().resume();
        settle();
        assertEquals("[Cart, 1]", texts(product.optionsMenu.findItem(R.id.action_cart).getActionView()).toString());
    }

    @Test
    public void aCombinationOutOfStockShowsItsPriceAndIsNotAdded() {
        ProductActivity product = openProduct(startAtHome(), "Classic T-Shirt");
        // The options are chosen on the page's own boxes, with no add-to-cart tap, so the toast
        // below comes from choosing the combination.
        choose(product, "Size", "L");
        choose(product, "Colour", "Red");

        List<String> shown = texts(product.getWindow().getDecorView());
        // The page switches to the combination's own price and stock label.
        assertTrue(shown.toString(), shown.contains("$22.00") && shown.contains("Out of stock"));
        assertEquals("This product is not in stock", ShadowToast.getTextOfLatestToast());
        assertNull(onlyLine());
    }

    @Test
    public void aCombinationsMinimalQuantityIsShownAndAddedForANewLine() {
        ProductActivity product = openProduct(startAtHome(), "V-Neck T-Shirt");
        // V-Neck has only a Size option, so this one choice completes the combination.
        choose(product, "Size", "XL");

        List<String> shown = texts(product.getWindow().getDecorView());
        // The value shown right after the "Minimal quantity" label.
        assertEquals("2", shown.get(shown.indexOf("Minimal quantity") + 1));
        follow(ShoppingBagActivity.class);
        // The new line starts at the combination's minimal quantity of 2, not 1.
        assertEquals(2, onlyLine().quantity);
    }

    @Test
    public void aRequiredCustomisationFieldIsCheckedBeforeAdding() {
        ProductActivity product = openProduct(startAtHome(), "Canvas Tote Bag");
        // The customisation field is found by its tag, as laid out from the product data.
        EditText initials = product.getWindow().getDecorView().findViewWithTag("1_1");
        product.findViewById(R.id.buttonAddToCart).performClick();
        settle();
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals("Required", String.valueOf(initials.getError()));
        assertNull(onlyLine());

        initials.setText("AB");
        product.findViewById(R.id.buttonAddToCart).performClick();
        follow(ShoppingBagActivity.class);
        // Custom values are stored keyed by field id.
        assertEquals("{1=AB}", onlyLine().custom.toString());
    }

    @Test
    public void theStoresRefusalIsShownInsteadOfTheBag() {
        ProductActivity product = openProduct(startAtHome(), "Ceramic Mug");
        // Stock is dropped only after the page has loaded, so the page still offers the product
        // and the refusal comes from the store at add time.
        store.data.getAsJsonArray("products").get(8).getAsJsonObject().addProperty("quantity", 0);
        product.findViewById(R.id.buttonAddToCart).performClick();
        waitForNetwork();
        // Only the end is checked, because the store's message may carry text before the product
        // name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Ceramic Mug is out of stock."));
        // No activity was started, so the bag did not open.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A failed request closes the wait dialog under the error.
        store.register("appAddToCart", c -> {
            throw new Exception("the store is down");
        });
        product.findViewById(R.id.buttonAddToCart).performClick();
        waitForNetwork();
        assertTrue(dialogShows("Something went wrong"));
        assertFalse(dialogShows("Please wait"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // So does the store's module notice.
        store.register("appAddToCart", c -> {
            // A successful answer that carries an `install_module` field must still end in the
            // notice dialog, not in the bag.
            JsonObject answer = StoreServer.success("");
            answer.addProperty("install_module", "Install the mobile app module");
            return answer;
        });
        product.findViewById(R.id.buttonAddToCart).performClick();
        waitForNetwork();
        assertTrue(dialogShows("Install the mobile app module"));
        assertFalse(dialogShows("Please wait"));
    }

    @Test
    public void aGuestIsSentToLoginAndTheProductIsAddedToTheWishlistAfterwards() {
        ProductActivity product = openProduct(startAtHome(), "Leather Backpack");
        product.findViewById(R.id.buttonAddToWishlist).performClick();
        // As a guest, the wishlist tap opens login carrying the product id and the screen to
        // return to.
        Intent login = nextStarted(LoginSignupActivity.class);
        assertEquals("6", login.getStringExtra(AppConstants.productIdKey));
        assertEquals(WishlistActivity.class.getName(), login.getStringExtra(AppConstants.loginSuccessActivityKey));

        logIn(launch(LoginSignupActivity.class, login));
        // After login the pending product is in the customer's wishlist with no further tap.
        assertEquals("[6|]", store.state.customer("demo@shop.example").wishlist.toString());
    }

    @Test
    public void aCustomerAddsAndRemovesTheProductFromTheWishlist() {
        ProductActivity product = openProduct(loggedInHome(), "Classic T-Shirt");
        // The same button toggles: the first tap adds, the second below removes.
        product.findViewById(R.id.buttonAddToWishlist).performClick();
        waitForNetwork();
        assertEquals("Added to wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals("[1|]", store.state.customer("demo@shop.example").wishlist.toString());
        // The toolbar badge counts the new wishlist entry.
        assertEquals("[Wishlist, 1]", texts(product.optionsMenu.findItem(R.id.action_wishlist).getActionView()).toString());

        product.findViewById(R.id.buttonAddToWishlist).performClick();
        waitForNetwork();
        assertEquals("Removed from wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(store.state.customer("demo@shop.example").wishlist.isEmpty());
    }

    @Test
    public void sliderTapShowsAllImagesWhoseThumbnailsSelectPages() {
        ProductActivity product = openProduct(startAtHome(), "Leather Backpack");
        // The first clickable view inside the slider stands for a tap on the current image.
        firstClickable(product.findViewById(R.id.slider), View.class).performClick();
        ProductImageViewerActivity viewer = follow(ProductImageViewerActivity.class);
        assertEquals(3, viewer.pager.getAdapter().getCount());
        // The viewer gets all three product images, ordered as the store sends them, with full
        // URLs.
        assertEquals(store.baseUrl() + "images/backpack-3.png", viewer.imageUrls.get(2));

        // Tapping the third thumbnail moves the pager to page index 2.
        viewer.thumbnailContainer.getChildAt(2).performClick();
        assertEquals(2, viewer.pager.getCurrentItem());
        viewer.findViewById(R.id.buttonClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareSendsTheProductLinkAndTheSellerReviewNeedsTitleTextAndRating() {
        ProductActivity product = openProduct(loggedInHome(), "Classic T-Shirt");
        product.findViewById(R.id.shareProductImageButton).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent rides inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store.baseUrl() + "product?id=1"));

        tapRow(product, "Write a review");
        assertEquals(View.VISIBLE, product.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        EditText title = product.findViewById(R.id.editTextTitle);
        EditText text = product.findViewById(R.id.editTextComment);
        // An empty save stops at the title check before the rating is looked at.
        product.findViewById(R.id.buttonSaveUserDetails).performClick();
        assertEquals("Required", String.valueOf(title.getError()));
        title.setText("Great");
        text.setText("Soft and well made");
        // With title and text filled but no rating (0), the save stops at the rating toast.
        product.findViewById(R.id.buttonSaveUserDetails).performClick();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        // The count before saving, so the new review is found at this index whatever the data held
        // before.
        int before = store.state.reviews.get("1").size();

        ((RatingBar) product.findViewById(R.id.ratingBar)).setRating(4);
        // A failed save closes the wait dialog under the error and keeps the form for another try.
        StoreServer.Endpoint save = store.endpoint("appSaveSellerReview");
        store.register("appSaveSellerReview", c -> {
            throw new Exception("the store is down");
        });
        product.findViewById(R.id.buttonSaveUserDetails).performClick();
        waitForNetwork();
        assertTrue(dialogShows("Something went wrong"));
        assertFalse(dialogShows("Please wait"));
        // The form stays open with its input, so the next tap can resend it.
        assertEquals(View.VISIBLE, product.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        store.register("appSaveSellerReview", save);
        product.findViewById(R.id.buttonSaveUserDetails).performClick();
        waitForNetwork();
        assertEquals("Thank you for your review.", ShadowToast.getTextOfLatestToast());
        List<com.google.gson.JsonObject> reviews = store.state.reviews.get("1");
        assertEquals(before + 1, reviews.size());
        // The rating reaches the store as a float, so 4 is stored as "4.0".
        assertEquals("Great 4.0", reviews.get(before).get("title").getAsString() + " " + reviews.get(before).get("rating").getAsString());
        // A successful save hides the form.
        assertEquals(View.GONE, product.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
    }

    // ---- helpers ----

    /** A tap on the product's tile image on the home screen opens its page, loaded. */
    private ProductActivity openProduct(MainActivity home, String name) {
        inTile(home, name, ImageView.class).performClick();
        // The page is built from the intent the tile tap started, and setup runs it through to
        // resumed; the controller is kept in `page`.
        page = Robolectric.buildActivity(ProductActivity.class, nextStarted(ProductActivity.class)).setup();
        waitForNetwork();
        // Waiting for the requests and then idling the main looper lets their answers reach the
        // views before tests read them.
        settle();
        return page.get();
    }

    /** The home screen after a customer logged in from the drawer's Login row. */
    private MainActivity loggedInHome() {
        // Logs in from the drawer, then follows the app back to the home screen.
        logIn(loginFromDrawer());
        return followHome();
    }

    private void logIn(LoginSignupActivity login) {
        // Lets the login screen finish laying out before its fields are filled.
        settle();
        logIn(login, "demo@shop.example", "demo123");
        waitFor("the login", login::isFinishing);
        // Logging in can start more requests after the screen closes, and those must finish before
        // the test reads store state.
        waitForNetwork();
    }

    /** A tap on the option's box (below its heading), then on the value in the selector. */
    private static void choose(ProductActivity product, String option, String value) {
        // The option's heading, such as "Select Size", found by its text.
        View heading = findText(product.getWindow().getDecorView(), "Select " + option);
        ((ViewGroup) heading.getParent()).getChildAt(1).performClick();
        pick(value);
    }

    /** The texts of the option dialog on top. */
    private static List<String> openOptions() {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no option dialog is up, rather than reading texts from an old closed
        // dialog.
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    /** Picks a value in the option dialog on top. */
    private static void pick(String value) {
        // Called for its check that a dialog is showing before the tap.
        openOptions();
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), value);
    }

    /** The only line of any cart, null when all are empty. */
    private State.Line onlyLine() {
        // Lines are gathered across every cart, since the test does not know which cart the app
        // used.
        List<State.Line> lines = new ArrayList<>();
        for (State.Cart cart : store.state.carts.values()) {
            lines.addAll(cart.lines);
        }
        // More than one line anywhere fails, so a double add cannot pass as a single line.
        assertTrue(lines.size() <= 1);
        return lines.isEmpty() ? null : lines.get(0);
    }
}
