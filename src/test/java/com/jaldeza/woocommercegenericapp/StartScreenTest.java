/*
 * Robolectric tests of the start screen (SplashScreenActivity) that drive it through the
 * ShopTestBase helpers and then check what the app saved in AppPreferences, what it showed, and
 * which screens it asked to start. Robolectric only records the Intents an activity starts, so
 * each test takes them in order with nextStarted or startedUntilHome. Where a started screen has
 * to run, the test launches it from its recorded Intent. Store checks go to the local test server
 * in store, or to a second StoreServer started for one test. Several tests first take the
 * home-screen Intent that launchApp itself causes, so that later Intents come only from the
 * clicks.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import store.StoreServer;

public class StartScreenTest extends ShopTestBase {

    @Test
    public void startScreenShowsThemesLanguagesFontsAndStoreButtons() {
        SplashScreenActivity start = launchApp();

        // All five theme buttons, the custom one included, must be shown.
        for (int id : new int[]{R.id.imageButtonDefaultTheme, R.id.imageButtonOrangeTheme, R.id.imageButtonGreenTheme,
                R.id.imageButtonBlackTheme, R.id.imageButtonCustomTheme}) {
            assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
        }
        Spinner languages = start.findViewById(R.id.languagesSpinner);
        Spinner fonts = start.findViewById(R.id.fontSpinner);
        // More than one entry is required because the language and font test picks position 1, the
        // second item.
        assertTrue(languages.getAdapter().getCount() > 1);
        assertTrue(fonts.getAdapter().getCount() > 1);
        assertEquals("View your store", ((Button) start.findViewById(R.id.buttonViewYourStore)).getText().toString());
        assertEquals("View demo", ((Button) start.findViewById(R.id.buttonViewDemo)).getText().toString());
        // texts gathers the text of every view under the window, so the label only has to be
        // somewhere on the screen.
        assertTrue(texts(start.getWindow().getDecorView()).contains("Select language"));
    }

    @Test
    public void firstRunOpensTheIntroOverTheHomeScreenOnce() {
        launchApp();
        // The intro is started over the home screen, after it (the latest intent comes first).
        Intent introIntent = nextStarted(AppIntroActivity.class);
        nextStarted(MainActivity.class);
        // The intro is launched from the recorded Intent because Robolectric does not run an
        // activity that another one starts.
        AppIntroActivity intro = launch(AppIntroActivity.class, introIntent);
        // The first-run flag is already false while the intro is up, so the second launchApp at
        // the end must not start the intro.
        assertFalse(AppPreferences.isAppFirstRun(app));
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(intro.isFinishing());
        // Done, on the last slide, closes it too.
        AppIntroActivity again = launch(AppIntroActivity.class, new Intent(app, AppIntroActivity.class));
        ((ViewPager) again.findViewById(com.github.paolorotolo.appintro.R.id.view_pager)).setCurrentItem(6);
        // settle lets the pager's page change take effect before done is clicked.
        settle();
        again.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(again.isFinishing());

        launchApp();
        // startedUntilHome takes every Intent up to the home screen, so the intro would be caught
        // even if it came first.
        assertFalse(startedUntilHome().contains(AppIntroActivity.class.getName()));
    }

    @Test
    public void themeButtonsAndTheColourPickerSaveTheThemeAndColourTheButtons() {
        SplashScreenActivity start = launchApp();
        start.findViewById(R.id.imageButtonOrangeTheme).performClick();
        assertEquals("ORANGE", AppPreferences.getThemeColor(app));
        // The demo button's background shows the theme colour, here the one for ORANGE.
        assertEquals(0xFFBF360C, buttonColour(start));

        start.findViewById(R.id.imageButtonCustomTheme).performClick();
        assertEquals("CUSTOM", AppPreferences.getThemeColor(app));
        // The custom button commits a picker dialog fragment, and findFragmentByTag only sees it
        // once pending transactions have run.
        start.getFragmentManager().executePendingTransactions();
        assertNotNull(start.getFragmentManager().findFragmentByTag("colorPrimary"));
        // The picker's answer is fed straight to the callback, with 1001 as the primary dialog's
        // id. The ARGB value is saved as lowercase hex with its alpha, so 0xFF2196F3 becomes
        // "ff2196f3". The accent picker (tag colorAccent, id 1002) then opens.
        start.onColorSelected(1001, 0xFF2196F3);
        assertEquals("ff2196f3", AppPreferences.getColorPrimary(app));
        start.getFragmentManager().executePendingTransactions();
        assertNotNull(start.getFragmentManager().findFragmentByTag("colorAccent"));
        start.onColorSelected(1002, 0xFF4CAF50);
        assertEquals("ff4caf50", AppPreferences.getColorAccent(app));
        // After a custom pick the buttons take the accent colour, not the primary one.
        assertEquals(0xFF4CAF50, buttonColour(start));
    }

    @Test
    public void languageIsSavedAndOnlyAPickedFontRestartsTheScreen() {
        SplashScreenActivity start = launchApp();
        // The font the screen selects itself on opening does not restart it.
        assertFalse(startedUntilHome().contains(SplashScreenActivity.class.getName()));

        ((Spinner) start.findViewById(R.id.languagesSpinner)).setSelection(1);
        // settle lets the spinner's selection listener run before the saved value is read.
        settle();
        // Position 1 of the language list is saved as fr_FR.
        assertEquals("fr_FR", AppPreferences.getLanguageCode(app));
        ((Spinner) start.findViewById(R.id.fontSpinner)).setSelection(1);
        settle();
        assertEquals("fonts/Serif.ttf", AppPreferences.getFontType(app));
        // A font picked by the user starts SplashScreenActivity again to redraw it, unlike the
        // selection made on opening.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeByUrlIsCheckedAgainstTheStoreAndDemoOpensHome() {
        SplashScreenActivity start = launchApp();
        nextStarted(MainActivity.class);
        start.findViewById(R.id.buttonViewYourStore).performClick();
        assertEquals(View.VISIBLE, start.findViewById(R.id.linearLayoutViewYourStore).getVisibility());
        Button view = start.findViewById(R.id.buttonViewStoreByURL);
        EditText url = start.findViewById(R.id.editTextStoreURL);

        // With the URL box empty, only a toast shows and no request is sent.
        view.performClick();
        assertEquals("Please enter the store URL", ShadowToast.getTextOfLatestToast());
        // The server is not listening at this address, so the store check fails and a "Login
        // failed" dialog shows.
        url.setText("127.0.0.1:1");
        view.performClick();
        // The dialog only appears once the failed request has come back, so it is polled for.
        waitFor("the wrong-URL dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Login failed", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // "http://" and the closing "/" are added.
        url.setText("127.0.0.1:" + store.port());
        view.performClick();
        nextStarted(MainActivity.class);
        // The saved URL matches store.baseUrl() exactly, with scheme and trailing slash included.
        assertEquals(store.baseUrl(), AppPreferences.getViewStoreUrl(app));

        // Demo skips the URL check and goes straight to the home screen.
        start.findViewById(R.id.buttonViewDemo).performClick();
        nextStarted(MainActivity.class);
    }

    @Test
    public void anotherStoreByUrlEndsTheSessionOfTheStoreBefore() throws Exception {
        // Seeds the "AppPrefrences" file that the app reads with a logged-in user and a cart
        // session, so switching stores has a session to end.
        app.getSharedPreferences("AppPrefrences", 0).edit().putBoolean("IsLogin", true)
                .putString("LoginUserEmail", "demo@shop.example").putString("CartSessionData", "1").commit();
        SplashScreenActivity start = launchApp();
        nextStarted(MainActivity.class);
        // Port 0 takes any free port. The server is stopped in finally so that a failing step does
        // not leave it running.
        StoreServer other = new StoreServer(Paths.get("stubs/store/data")).start(0);
        try {
            start.findViewById(R.id.buttonViewYourStore).performClick();
            ((EditText) start.findViewById(R.id.editTextStoreURL)).setText(other.baseUrl());
            start.findViewById(R.id.buttonViewStoreByURL).performClick();
            nextStarted(MainActivity.class);
        } finally {
            other.stop();
        }
        assertEquals(other.baseUrl(), AppPreferences.getViewStoreUrl(app));
        // The default is true, so a removed key fails the check just as a true value would;
        // IsLogin has to be stored as false.
        assertFalse(app.getSharedPreferences("AppPrefrences", 0).getBoolean("IsLogin", true));
        assertEquals("", AppPreferences.getCartSessionData(app));
    }

    @Test
    public void aLanguageTheStoreDoesNotOfferStillOpensHome() {
        // de_DE is saved before launch, so the start screen loads with a language the store does
        // not offer.
        AppPreferences.saveLanguageCode(app, "de_DE");
        launchApp();
        nextStarted(MainActivity.class);
    }

    /** The screens the app asked for until the home screen. */
    private List<String> startedUntilHome() {
        // The list is made outside the polled lambda so that Intents taken in earlier polls are
        // kept. The Intents are used up, and a later nextStarted will not see them.
        List<String> started = new ArrayList<>();
        waitFor("the home screen", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(next.getComponent().getClassName());
            }
            // Polling stops once MainActivity is among the taken Intents; everything started
            // before it is returned too.
            return started.contains(MainActivity.class.getName());
        });
        return started;
    }

    private static int buttonColour(SplashScreenActivity start) {
        // The demo button's GradientDrawable fill is read as the themed button colour.
        return ((GradientDrawable) start.findViewById(R.id.buttonViewDemo).getBackground()).getColor().getDefaultColor();
    }
}
