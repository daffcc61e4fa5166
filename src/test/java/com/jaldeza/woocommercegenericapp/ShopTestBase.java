package com.jaldeza.woocommercegenericapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.android.volley.RequestQueue;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import store.StoreServer;

/**
 * Runs the app as its start does (see stubs/host/StartApp): a fresh stand-in store per test, the app
 * pointed at it through AppConstants.baseUrl, activities started from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected StoreServer store;
    protected Application app;

    @Before
    public void startStore() throws Exception {
        store = new StoreServer(Paths.get("stubs/store/data")).start(0);
        AppConstants.baseUrl = store.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // The request queue of an earlier test belongs to that test's application and looper.
        Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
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
        waitFor("the store's answers", () -> pending.get() == 0);
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /** Runs the main looper (and so the network answers) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int round = 0; round < 200; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets pending work run for a while without waiting for anything in particular. */
    protected static void settle() {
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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher intent. */
    protected SplashScreenActivity launchApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        return launch(SplashScreenActivity.class, intent);
    }

    /** The next activity the app asked to start, which must be of the given type; it is started. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted(type);
        return launch(type, intent);
    }

    /** The next intent the app started for an activity of the given type (earlier ones are skipped). */
    protected Intent nextStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor("an intent for " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** From the start screen to the home screen with its content loaded. */
    protected MainActivity startAtHome() {
        launchApp();
        MainActivity home = follow(MainActivity.class);
        // The content is shown once the home answer is handled; the log and chat switches come
        // from answers of their own.
        View content = home.findViewById(com.forzaeu.woocommercegenericapp.R.id.linearLayoutScrollView);
        waitFor("the home content", () -> pending.get() == 0 && content.getVisibility() == View.VISIBLE);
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The view showing exactly this text, clicked. */
    protected static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        view.performClick();
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
