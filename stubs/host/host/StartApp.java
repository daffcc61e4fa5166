/*
 * Stand-in for the Android host: starts the app as a phone would, under Robolectric. It starts the
 * stand-in store on 127.0.0.1, points the app at it through its store setting
 * (AppConstants.baseUrl), lets Robolectric create the Application, starts the launcher activity
 * from its launcher intent, then starts each activity the app asks for, until nothing new happens.
 * A PNG of each screen reached is written to target/screens.
 * Run: mvn -q test -Dtest=StartApp   (-Dstore.port=N for a fixed port)
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Quiet time, in rounds of 50 ms, after which the app counts as settled. */
    private static final int SETTLED_ROUNDS = 60;

    @Test
    public void start() throws Exception {
        StoreServer store = new StoreServer(Paths.get("stubs/store/data")).start(Integer.getInteger("store.port", 0));
        AppConstants.baseUrl = store.baseUrl();
        System.out.println("Store at " + store.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        int screen = 0;
        while (intent != null) {
            // The previous activity is never paused or stopped, unlike on Android.
            Activity activity = launch(intent);
            intent = null;
            // No taps are sent, so only screens the app opens by itself are reached; a screen
            // counts as final after 60 quiet rounds, where a phone would wait for the user.
            for (int quiet = 0; quiet < SETTLED_ROUNDS && intent == null; quiet++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
                // Implicit intents are printed and dropped, where Android would hand them to
                // another app.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("Asked the system for: " + intent);
                    intent = null;
                }
            }
            File png = new File(screens, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
            snapshot(activity, png);
            System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " -> " + png);
        }
        store.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void snapshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
