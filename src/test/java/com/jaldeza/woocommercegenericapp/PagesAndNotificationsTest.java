/*
 * Covers the app's web-page screens, the no-internet screen, push notifications and FlowLayout's
 * row placement, using Robolectric with the test store. The page tests run under the PostedWebView
 * shadow, which records the URL and body each WebView posts, so the test can replay that post
 * against the store and call the WebViewClient's callbacks by hand. The no-internet tests stop or
 * stall the store while a category loads, then bring back network and store to see the screen hand
 * control back. Notification tests pass messages straight to the messaging service on a worker
 * thread and read the results from the shadow notification manager.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.DefaultRetryPolicy;
import com.forzaeu.woocommercegenericapp.R;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldeza.woocommercegenericapp.classes.FlowLayout;
import com.jaldeza.woocommercegenericapp.classes.PushMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import store.StoreServer;

/** The web pages, the no-internet screen, push notifications and FlowLayout (issue 17). */
public class PagesAndNotificationsTest extends ShopTestBase {

    /**
     * CategoryProductsActivity keeps its filter, search and sort in static fields, which outlive a
     * single test, so each test starts from an empty query sorted low.
     */
    @Before
    public void freshCategoryQuery() {
        CategoryProductsActivity.filterValue = "";
        CategoryProductsActivity.searchTerm = "";
        CategoryProductsActivity.selectedSort = "";
        CategoryProductsActivity.sortBy = "low";
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void cmsPageFromTheDrawerIsPostedAndServedAndKeepsItsLinks() throws IOException {
        MainActivity home = startAtHome();
        tapDrawerRow(home, "About us");
        AboutUsActivity page = follow(AboutUsActivity.class);

        assertEquals("About us", page.getActionBar().getTitle().toString());
        // The page is chosen by an id in the URL, and the posted body marks the request as coming
        // from the app.
        assertTrue(PostedWebView.url, PostedWebView.url.startsWith(store.baseUrl() + "page?id=about-us"));
        assertEquals("&request_type=kb_mobile_app", PostedWebView.body);
        // Replaying the recorded post against the store yields the page the WebView would receive.
        assertTrue(post(PostedWebView.url, PostedWebView.body, null).contains("We are a small shop in Bristol"));

        WebView web = page.findViewById(R.id.webViewMakePayment);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client shows a loading dialog when a page starts and dismisses it when the page
        // finishes.
        client.onPageStarted(web, PostedWebView.url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, PostedWebView.url);
        assertFalse(loading.isShowing());
        // Links on a page other than the contact page are not followed.
        assertTrue(client.shouldOverrideUrlLoading(web, store.baseUrl() + "page?id=terms"));
        // Returning true means the client took the link over, and nothing was loaded in the
        // WebView.
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void contactPageSendsTheCustomersEmailAndFollowsLinks() throws IOException {
        MainActivity home = startAtHome();
        // The contact page takes the customer's email from the session, so it is set before the
        // drawer opens the page.
        session().setUserEmail("ann@example.com");
        tapDrawerRow(home, "Contact us");
        AboutUsActivity page = follow(AboutUsActivity.class);

        assertEquals(store.baseUrl() + "contact-us", PostedWebView.url);
        // The email is appended to the posted body, and the served form comes back prefilled with
        // it.
        assertEquals("&request_type=kb_contact_us&email=ann@example.com", PostedWebView.body);
        String form = post(PostedWebView.url, PostedWebView.body, null);
        assertTrue(form.contains("<form") && form.contains("value=\"ann@example.com\""));

        WebView web = page.findViewById(R.id.webViewMakePayment);
        // On the contact page a link is loaded in the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store.baseUrl() + "page?id=terms");
        assertEquals(store.baseUrl() + "page?id=terms", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lostStoreOpensNoInternetScreenWhichReturnsWhenOnlineAgain() throws IOException {
        MainActivity home = startAtHome();
        // The port is kept so the store can later restart where the app already points.
        int port = store.port();
        store.stop();
        tapDrawerRow(home, "Clothing");
        settle();
        tapDrawerRow(home, "All");
        // A controller is kept for the category screen so it can later be stopped and restarted.
        ActivityController<CategoryProductsActivity> category =
                Robolectric.buildActivity(CategoryProductsActivity.class, nextStarted(CategoryProductsActivity.class)).setup();
        // With the store gone the category's load fails, and the no-internet screen opens instead.
        NoInternetActivity noInternet = follow(NoInternetActivity.class);

        // Still offline: retry says so and the screen stays; back does nothing either.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        noInternet.findViewById(R.id.buttonTryAgain).performClick();
        assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
        noInternet.onBackPressed();
        assertFalse(noInternet.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A new store is started on the same port with its stub data, so requests succeed again.
        store = new StoreServer(Paths.get("stubs/store/data")).start(port);
        noInternet.findViewById(R.id.buttonTryAgain).performClick();
        // With both a network and the store back, retry closes the screen.
        assertTrue(noInternet.isFinishing());
        // Back on the category screen, it opens again and loads.
        category.pause().stop().restart();
        CategoryProductsActivity again = follow(CategoryProductsActivity.class);
        waitFor("the category's products", () -> texts(again.getWindow().getDecorView()).contains("Classic T-Shirt"));
    }

    @Test
    public void aStoreThatStallsOpensTheNoInternetScreen() throws InterruptedException {
        MainActivity home = startAtHome();
        // The real endpoint is kept so the delayed handler can still answer with genuine data.
        StoreServer.Endpoint real = store.endpoint("appGetCategoryDetails");
        store.register("appGetCategoryDetails", call -> {
            Thread.sleep(6000);
            return real.handle(call);
        });
        tapDrawerRow(home, "Gift Cards");
        launch(CategoryProductsActivity.class, nextStarted(CategoryProductsActivity.class));
        // The request gives up after Volley's default timeout, long before the store answers.
        Thread.sleep(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS);
        // nextStarted fails unless the no-internet screen was started by now.
        nextStarted(NoInternetActivity.class);
    }

    @Test
    public void pushTokenIsRegisteredAndMessagesOpenTheirScreens() throws Exception {
        // The service is built and created directly, so its callbacks can be invoked without any
        // real message source.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        launchApp();
        // Once the app runs, a new token is sent to the store, and the fcmLoggedOnServer
        // preference records that the store has it.
        service.onNewToken("device-token-1");
        follow(MainActivity.class);
        waitFor("the token on the store", () -> store.state.fcmTokens.containsValue("device-token-1"));
        waitFor("the registration flag", () -> app.getSharedPreferences("AppPrefrences", 0).getBoolean("fcmLoggedOnServer", false));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive(service, "product", "1", store.baseUrl() + "images/classic-tshirt-1.png");
        // Port 1 on the loopback address serves nothing, so this image cannot load.
        receive(service, "category", "21", "http://127.0.0.1:1/none.png");
        receive(service, "home", "", "");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // One notification per message, all on the app's channel, which the app has created.
        assertEquals(3, shown.size());
        assertNotNull(manager.getNotificationChannel("CHANNEL_ID_MAB_PRESTASHOP"));
        Notification product = find(shown, "product");
        assertEquals("CHANNEL_ID_MAB_PRESTASHOP", product.getChannelId());
        // Only the product's image loaded, so only that notification carries a big picture; the
        // other two fall back to big text.
        assertNotNull(shadowOf(product).getBigPicture());
        // An image that does not load, or none, gives a text notification.
        assertEquals("Message for category", shadowOf(find(shown, "category")).getBigText().toString());
        assertEquals("Message for home", shadowOf(find(shown, "home")).getBigText().toString());
        // A home message opens the home screen, and a category message opens the category screen
        // with its id as categoryId.
        assertEquals(MainActivity.class.getName(), shadowOf(find(shown, "home").contentIntent).getSavedIntent().getComponent().getClassName());
        Intent category = shadowOf(find(shown, "category").contentIntent).getSavedIntent();
        assertEquals(CategoryProductsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("21", category.getStringExtra("categoryId"));

        // The product notification's saved intent opens the product, and back from a screen opened
        // this way starts the home screen.
        ProductActivity page = launch(ProductActivity.class, shadowOf(product.contentIntent).getSavedIntent());
        waitFor("the product", () -> texts(page.getWindow().getDecorView()).contains("Classic T-Shirt"));
        page.onBackPressed();
        nextStarted(MainActivity.class);
    }

    @Test
    public void twoMessagesForProductsEachOpenTheirOwnProduct() throws Exception {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // Neither message has an image, so no network is needed.
        receive(service, "product", "1", "");
        receive(service, "product", "5", "");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> opened = new ArrayList<>();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            // The earlier notification, still shown, opens its product too.
            shown.contentIntent.send();
            // Each send starts a product screen, whose productId is read from the started intent.
            opened.add(nextStarted(ProductActivity.class).getStringExtra("productId"));
        }
        // The order of notifications is not under test, so ids are sorted; seeing both shows the
        // second message did not change what the first notification opens.
        opened.sort(null);
        assertEquals(List.of("1", "5"), opened);
    }

    @Test
    public void flowLayoutWrapsRowsAtItsWidthAndPlacesThemByItsGravity() {
        // Gravity center_horizontal is given through an attribute set, as a layout file would give
        // it.
        FlowLayout flow = new FlowLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "center_horizontal").build());
        for (int i = 0; i < 3; i++) {
            flow.addView(new View(app), new FlowLayout.LayoutParams(new ViewGroup.LayoutParams(120, 40)));
        }
        // Exact width 300 with an unspecified height, so the height comes from the rows: two rows
        // of 40 make 80.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, flow.getMeasuredHeight());
        flow.layout(0, 0, 300, 80);
        // Two fit in a row of 300 (240 wide, centred at 30); the third wraps, centred at 90.
        int[][] expected = {{30, 0}, {150, 0}, {90, 40}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], flow.getChildAt(i).getLeft());
            assertEquals(expected[i][1], flow.getChildAt(i).getTop());
        }
    }

    @Test
    public void flowLayoutKeepsItsRowsInsideItsPadding() {
        FlowLayout flow = new FlowLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "right").build());
        // Left padding 20 and right padding 10 leave 270 for the rows, from x=20 to x=290.
        flow.setPadding(20, 0, 10, 0);
        // The last child asks for MATCH_PARENT in both directions.
        int[][] sizes = {{120, 40}, {120, 40}, {40, 40}, {ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT}};
        for (int[] size : sizes) {
            flow.addView(new View(app), new FlowLayout.LayoutParams(new ViewGroup.LayoutParams(size[0], size[1])));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Under an EXACTLY spec the measured width stays 300 whatever the children ask for.
        assertEquals(300, flow.getMeasuredWidth());
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        // 270 between the paddings: two of 120 fit, the third wraps; the full-width child has a row of its own.
        int[][] expected = {{50, 0, 170}, {170, 0, 290}, {250, 40, 290}, {20, 80, 290}};
        for (int i = 0; i < sizes.length; i++) {
            View child = flow.getChildAt(i);
            assertEquals("child " + i, List.of(expected[i][0], expected[i][1], expected[i][2]), List.of(child.getLeft(), child.getTop(), child.getRight()));
        }
    }

    private static void receive(PushMessagingService service, String type, String id, String image) throws InterruptedException {
        // Title and message are built from the type, so find can pick each notification by its
        // title and the big text can be checked.
        RemoteMessage message = new RemoteMessage.Builder("app").addData("type", type).addData("id", id)
                .addData("title", "Title for " + type).addData("message", "Message for " + type).addData("image", image).build();
        // The messaging service delivers on a worker thread, where the image is fetched.
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        // join waits at most 20 seconds, which leaves room for the image fetch.
        delivery.join(20000);
    }

    private static Notification find(List<Notification> shown, String type) {
        for (Notification n : shown) {
            // contentEquals compares against the title as a CharSequence, whatever its concrete
            // type.
            if (("Title for " + type).contentEquals(shadowOf(n).getContentTitle())) {
                return n;
            }
        }
        // Throwing AssertionError fails the test with the missing type in the message.
        throw new AssertionError("no notification for " + type);
    }
}
