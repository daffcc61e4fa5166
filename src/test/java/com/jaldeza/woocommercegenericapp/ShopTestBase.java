/*
 * Each test gets a fresh store server built from the data folder, with AppConstants.baseUrl aimed
 * at it and the NetworkManager singleton rebuilt so that its Volley queue belongs to this test's
 * application. Main-thread work, including the handling of store answers, is driven by idling the
 * main looper: waitFor and settle step it in 50 ms slices, with short real sleeps so the store's
 * and Volley's threads can answer. The navigation helpers read the intents the app starts and
 * launch those activities themselves, and they chain into flows such as home, product, bag and
 * checkout. The view helpers search a window's view tree by shown text and click the nearest view
 * that listens.
 */
package com.jaldeza.woocommercegenericapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.android.volley.RequestQueue;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import store.State;
import store.StoreServer;

/**
 * Runs the app as its start does (see stubs/host/StartApp): a fresh stand-in store per test, the app
 * pointed at it through AppConstants.baseUrl, activities started from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /**
     * Replaced before every test and stopped after it, so tests never share store state.
     */
    protected StoreServer store;
    protected Application app;

    @Before
    public void startStore() throws Exception {
        // The base URL must be set before NetworkManager.getInstance below, so that the new queue
        // and every later request use this test's store.
        store = new StoreServer(Paths.get("stubs/store/data")).start(0);
        AppConstants.baseUrl = store.baseUrl();
        // The Robolectric application for this test, also used below as the app's session object.
        app = RuntimeEnvironment.getApplication();
        // The request queue of an earlier test belongs to that test's application and looper.
        Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static singleton, so getInstance creates a fresh NetworkManager for this
        // test's application.
        instance.set(null, null);
        // Counts the app's requests not yet answered (see waitForNetwork).
        Field queue = NetworkManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(NetworkManager.getInstance(app))).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    private final AtomicInteger pending = new AtomicInteger();

    /** Runs the main looper until every request the app sent has been answered and handled. */
    protected void waitForNetwork() {
        // Each round advances the looper before checking, so a count that is already zero still
        // lets queued main-thread work run once.
        waitFor("the store's answers", () -> pending.get() == 0);
    }

    @After
    public void stopStore() {
        // AppConstants.baseUrl keeps pointing at the stopped server until the next test's
        // startStore replaces it.
        store.stop();
    }

    /** Runs the main looper (and so the network answers) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // At most 200 rounds: 10 s of looper time and about 2 s of real sleep before the test
        // fails. The condition is checked after each idle, never before the first one.
        for (int round = 0; round < 200; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep lets work on other threads (store handlers, Volley network
                // threads) progress; idling the looper alone does not wait for them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets pending work run for a while without waiting for anything in particular. */
    protected static void settle() {
        // A fixed 20 rounds, about 1 s of looper time and 200 ms of real sleep, with no condition
        // to end it early.
        for (int round = 0; round < 20; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity from an intent, as the system would. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and are laid out when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher intent. */
    protected SplashScreenActivity launchApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the launcher entry is not the splash screen. A package without a launch intent
        // would make intent null here and throw.
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        return launch(SplashScreenActivity.class, intent);
    }

    /** The next activity the app asked to start, which must be of the given type; it is started. */
    protected <T extends Activity> T follow(Class<T> type) {
        // Blocks, up to the waitFor limit, until the app has started an activity of this type.
        Intent intent = nextStarted(type);
        return launch(type, intent);
    }

    /** The next intent the app started for an activity of the given type (earlier ones are skipped). */
    protected Intent nextStarted(Class<? extends Activity> type) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back the intent it finds.
        Intent[] found = new Intent[1];
        waitFor("an intent for " + type.getSimpleName(), () -> {
            Intent next;
            // Drains the application's queue of started intents; intents for other types are
            // consumed and lost, so a later nextStarted cannot see them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Implicit intents have no component and are skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Never null here: a timeout ends in fail, which throws before this line is reached.
        return found[0];
    }

    /** From the start screen to the home screen with its content loaded. */
    protected MainActivity startAtHome() {
        launchApp();
        return followHome();
    }

    /** The home screen the app asked to start next, with its content loaded. */
    protected MainActivity followHome() {
        MainActivity home = follow(MainActivity.class);
        // The content is shown once the home answer is handled; the log and chat switches come
        // from answers of their own.
        View content = home.findViewById(R.id.linearLayoutScrollView);
        // Both checks are needed: the visible content shows that the home answer was handled, and
        // pending at zero also covers the separate answers behind the log and chat switches.
        waitFor("the home content", () -> pending.get() == 0 && content.getVisibility() == View.VISIBLE);
        // Attaches any fragments the handled answers committed, so their views can be searched
        // right away.
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** Every shown text under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped along with their whole subtree, so hidden rows
        // never appear in the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and typed text are included;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first pre-order: a parent's text comes before its children's, and children
            // follow their index order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The view showing exactly this text, clicked. */
    protected static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // The search includes hidden views, so a match may be one the user could not see.
        assertNotNull("no view shows \"" + text + "\"", view);
        // performClick calls the listener even when the view is disabled.
        view.performClick();
    }

    protected static View findText(View view, String text) {
        return findText(view, text, false);
    }

    /** The first view showing exactly this text where it can be seen (under shown parents), or null. */
    protected static View shownText(View view, String text) {
        return findText(view, text, true);
    }

    private static View findText(View view, String text, boolean shownOnly) {
        // In shownOnly mode a hidden view cuts off its whole subtree, so a match under a hidden
        // parent is not returned.
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled (Spanned) text matches a plain String of
        // the same characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first match in depth-first order is returned. With duplicate texts, the
                // earliest in the tree wins.
                View found = findText(group.getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row showing this text, tapped where it listens. */
    protected static void tapRow(View root, String text) {
        View row = shownText(root, text);
        assertNotNull("no view shows \"" + text + "\"", row);
        tapWhereItListens(row);
    }

    /** The view, or the nearest view up from it with a click listener, tapped. */
    private static void tapWhereItListens(View view) {
        // Climbs parents until one has a click listener. Some ancestor inside the view tree must
        // listen, otherwise the cast or the null parent at the top ends the climb with an
        // exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives the click's follow-up work (requests, fragment changes) a second of looper time.
        settle();
    }

    protected static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    /** The first view of the type under this one (itself included) that listens for taps, or null. */
    protected static View firstClickable(View view, Class<? extends View> type) {
        // A view that matches both the type and the listener is returned before its children are
        // searched.
        if (type.isInstance(view) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickable(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the first home tile showing this product's name, its first view of the type that listens for taps. */
    protected static View inTile(MainActivity home, String product, Class<? extends View> type) {
        // Finds the name text even if it is not shown, and takes the first one in depth-first
        // order.
        View tile = findText(home.getWindow().getDecorView(), product);
        assertNotNull("no tile shows " + product, tile);
        View found;
        // Climbs from the name until the subtree holds a matching clickable view, so the view
        // comes from the smallest container that has one. If no ancestor qualifies, the climb runs
        // past the root and throws.
        while ((found = firstClickable(tile, type)) == null) {
            tile = (View) tile.getParent();
        }
        return found;
    }

    /** The drawer's row showing this label, scrolled into sight (the list looked through from its top), or null. */
    protected static View drawerRow(Activity home, String label) {
        RecyclerView rows = home.findViewById(R.id.recycler_view_navigation);
        // The adapter is set only once the drawer's data has arrived.
        waitFor("the drawer rows", () -> rows.getAdapter() != null);
        settle();
        View row = shownText(rows, label);
        int count = rows.getAdapter().getItemCount();
        boolean fromTop = false;
        // Stops once the row is found, when the list has no children, or after count + 1 rounds.
        // When the last position is already showing, the else branch breaks out.
        for (int round = 0; row == null && rows.getChildCount() > 0 && round <= count; round++) {
            int lastShown = rows.getChildAdapterPosition(rows.getChildAt(rows.getChildCount() - 1));
            // Only in the first round, and only when the list is not already at its top, does it
            // jump back to position 0. After that, each round pages downward.
            if (!fromTop && rows.getChildAdapterPosition(rows.getChildAt(0)) > 0) {
                rows.scrollToPosition(0);
            } else if (lastShown < count - 1) {
                // The next screenful: scrolling down brings the position to the list's bottom edge.
                rows.scrollToPosition(Math.min(count - 1, lastShown + Math.max(1, rows.getChildCount() - 1)));
            } else {
                break;
            }
            fromTop = true;
            settle();
            row = shownText(rows, label);
        }
        // Null when the label is not among the rows reached.
        return row;
    }

    /** The drawer's row with this label, tapped where it listens. */
    protected static void tapDrawerRow(Activity home, String label) {
        View row = drawerRow(home, label);
        assertNotNull("no drawer row " + label, row);
        tapWhereItListens(row);
    }

    /** The screen's menu icon tapped and the item of this title picked from the popup it opens. */
    protected static void chooseFromMenu(Activity activity, String item) {
        // Whatever the icon's listener shows, the newest PopupMenu Robolectric has recorded is the
        // one searched.
        activity.findViewById(R.id.iconMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(item)) {
                // Calls the popup's listener for every item with this title. If no title matches,
                // nothing happens and the method does not fail.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        settle();
    }

    /** The texts of the dialog on top while it shows, else none. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recently created dialog is read. An older dialog still on screen under it
        // is ignored; dialogShows looks at all of them.
        return dialog == null || !dialog.isShowing() ? List.of() : texts(dialog.getWindow().getDecorView());
    }

    /** Whether a dialog showing this text is on screen. */
    protected static boolean dialogShows(String text) {
        // Checks every dialog Robolectric has seen shown, as long as it is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected GlobalClass session() {
        // The cast holds only while the test application's class is GlobalClass.
        return (GlobalClass) app;
    }

    /** The store's cart of the app's session. */
    protected State.Cart cart() {
        // Reads the store's live state directly. It is keyed by the session's user name and is
        // null when the store has no cart under that name.
        return store.state.carts.get(session().getUserName());
    }

    /** Each call to the endpoint from now on (the store's own handler still answers it). */
    protected List<StoreServer.Call> watch(String endpoint) {
        // The store answers on its own threads while the test reads the list.
        List<StoreServer.Call> calls = new CopyOnWriteArrayList<>();
        // Captures the handler registered now, so watching again wraps the earlier wrapper. A
        // later register for the same endpoint replaces the watcher.
        StoreServer.Endpoint real = store.endpoint(endpoint);
        store.register(endpoint, call -> {
            // The call is recorded before the saved handler runs, so it is recorded even when that
            // handler throws.
            calls.add(call);
            return real.handle(call);
        });
        return calls;
    }

    /** The endpoint's answers wait until the returned latch is counted down (at most ten seconds). */
    protected CountDownLatch holdAnswers(String endpoint) {
        CountDownLatch release = new CountDownLatch(1);
        StoreServer.Endpoint real = store.endpoint(endpoint);
        store.register(endpoint, call -> {
            // Blocks the store's handling thread, not the main looper. The await result is
            // ignored, so after 10 s the answer goes out even without a countDown.
            release.await(10, TimeUnit.SECONDS);
            return real.handle(call);
        });
        return release;
    }

    /** A parameter's value in each call, in order (null where a call lacks it). */
    protected static List<String> values(List<StoreServer.Call> calls, String name) {
        List<String> out = new ArrayList<>();
        for (StoreServer.Call call : calls) {
            // A name missing from params adds null; the list always has exactly one entry per
            // call.
            out.add(call.params.get(name));
        }
        return out;
    }

    /** E-mail and password typed on a login screen (the login form's fields), then its login button tapped. */
    protected static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextEmailAddress)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        // Nothing is idled here; the caller decides how to wait for what the login starts.
        login.findViewById(R.id.buttonLogin).performClick();
    }

    /** Home, then the drawer's Login row: the login screen it opens. */
    protected LoginSignupActivity loginFromDrawer() {
        // startAtHome runs first, so the drawer is searched on a loaded home screen.
        tapDrawerRow(startAtHome(), "Login");
        LoginSignupActivity login = follow(LoginSignupActivity.class);
        settle();
        return login;
    }

    /** Logged in on the drawer's login screen: the home screen it opens, loaded. */
    protected MainActivity loggedInHome(String email, String password) {
        logIn(loginFromDrawer(), email, password);
        // Logging in makes the app start a new home screen, and followHome waits for its content
        // and network.
        return followHome();
    }

    /** From home, the product tile's image, the product's page, add to cart: the bag it opens, loaded. */
    protected ShoppingBagActivity bagWith(String product) {
        // The image is clicked with performClick, so the tile's listener runs even if the image is
        // disabled.
        inTile(startAtHome(), product, ImageView.class).performClick();
        ProductActivity page = follow(ProductActivity.class);
        // The product page is taken as loaded once its progress bar is no longer visible.
        waitFor("the product", () -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        page.findViewById(R.id.buttonAddToCart).performClick();
        ShoppingBagActivity bag = follow(ShoppingBagActivity.class);
        // dataLoaded is the bag's own flag, set when its cart answer has been handled.
        waitFor("the bag", () -> bag.dataLoaded);
        settle();
        return bag;
    }

    /** The bag continued to checkout by a visitor: the login screen it opens. */
    protected LoginActivity checkoutToLogin(ShoppingBagActivity bag) {
        // The assert guards the click below, because performClick would run the listener even on a
        // disabled button.
        assertTrue(bag.findViewById(R.id.buttonContinueToCheckOut).isEnabled());
        bag.findViewById(R.id.buttonContinueToCheckOut).performClick();
        LoginActivity login = follow(LoginActivity.class);
        settle();
        return login;
    }

    /** The checkout review this intent opens, loaded. */
    protected ReviewCheckoutActivity review(Intent intent) {
        ReviewCheckoutActivity review = launch(ReviewCheckoutActivity.class, intent);
        waitFor("the review", () -> review.findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE);
        settle();
        return review;
    }

    /** The review this intent opens, standard delivery chosen, continued: the payment methods, loaded. */
    protected PaymentMethodsActivity toPayment(Intent toReview) {
        ReviewCheckoutActivity review = review(toReview);
        tapRow(review, "Standard delivery");
        // A Shipping line appears in the summary only after the chosen delivery has been priced.
        waitFor("the new total", () -> texts(review.findViewById(R.id.linearLayoutPaymentSummaryFragment)).contains("Shipping"));
        review.findViewById(R.id.buttonContinueToCheckOut).performClick();
        PaymentMethodsActivity payment = follow(PaymentMethodsActivity.class);
        // Waits for the requests the payment screen sends on start.
        waitForNetwork();
        settle();
        return payment;
    }

    /** The address form this intent opens, loaded. */
    protected AddNewShippingAddress addressForm(Intent intent) {
        AddNewShippingAddress form = launch(AddNewShippingAddress.class, intent);
        // The form's scroll view is shown once its data arrives; waitForNetwork then covers any
        // requests still open.
        waitFor("the form", () -> form.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        waitForNetwork();
        settle();
        return form;
    }

    /** A form post, as a WebView sends it: the page answered, and in location[0] (when given) where it redirects to. */
    protected static String post(String url, String body, String[] location) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of a 3xx answer can be read.
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the request; reading the header below waits for the status line.
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        if (location != null) {
            location[0] = http.getHeaderField("Location");
        }
        // HttpURLConnection throws IOException here for 4xx and 5xx answers, so only successful or
        // redirect bodies are returned.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Robolectric's WebView keeps no posted page: this one keeps the last post (the framework's WebView here loads nothing). */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Static fields are shared by every WebView and kept across tests, so a post from an
         * earlier test remains until the next one overwrites it.
         */
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostedWebView.url = url;
            // The posted bytes are read as UTF-8, the same charset post() uses to send form
            // bodies.
            PostedWebView.body = new String(postData, StandardCharsets.UTF_8);
        }
    }
}
