/*
 * Drives the login, sign-up, guest, password-reset, social sign-in and logout screens against the
 * test store, checking what the app shows, what the store ends up holding and what the saved
 * session says. Each test reaches a screen through the shared helpers and fills fields with type.
 * It moves between pages of the login pager with tab, which taps a tab title and then looks up
 * that page's fragment by its pager tag. Lists of StoreServer calls returned by watch are counted
 * to prove a request was or was not sent. Replies that arrive later are awaited with waitFor on a
 * condition, and settle runs before views that change after queued work are read.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.facebook.FacebookActivity;
import com.forzaeu.woocommercegenericapp.R;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import store.State;
import store.StoreServer;

public class LoginTest extends ShopTestBase {

    /**
     * Account the store already holds; the tests log in with password demo123 and later check that
     * this password is unchanged.
     */
    private static final String DEMO = "demo@shop.example";

    /**
     * Sets the text directly, with no key events, so only checks that run when a button is pressed
     * see it; the id must belong to an EditText inside root or the cast fails.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The view of the pager's page (0 login, 1 sign-up, 2 guest), after tapping its tab. */
    private static View tab(FragmentActivity activity, String title, int page) {
        clickText(activity, title);
        settle();
        // Pages are found by the tag a FragmentPagerAdapter gives them: android:switcher:, then
        // the pager id, then the page index, so page 2 is the guest form. settle runs first so the
        // tapped page exists; if no fragment has that tag, the getView call throws
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    @Test
    public void drawerLoginKeepsTheStoresSessionAndOpensHome() {
        LoginSignupActivity login = loginFromDrawer();
        logIn(login, DEMO, "demo123");
        // A successful login finishes the login screen and starts MainActivity; follow picks up
        // that started activity so its drawer can be checked.
        MainActivity home = follow(MainActivity.class);

        State.Customer demo = store.state.customer(DEMO);
        assertTrue(login.isFinishing());
        assertTrue(session().isLoggedIn() && session().isRegisteredLogin());
        assertEquals(DEMO, session().getUserEmail());
        // After login, the session user name and the saved cart session both equal the store's
        // cart id for the account.
        assertEquals(demo.cartId, session().getUserName());
        assertEquals(demo.cartId, AppPreferences.getCartSessionData(app));
        // settle lets the drawer rebuild for the logged-in state before its rows are read, so it
        // offers Logout and not Login.
        settle();
        assertNotNull(drawerRow(home, "Logout"));
        assertNull(drawerRow(home, "Login"));
    }

    @Test
    public void loginRefusesABadEmailBeforeAnyCallAndShowsTheStoresRefusal() {
        LoginSignupActivity login = loginFromDrawer();
        // Recorded before any input so every appLogin request made by the form is counted.
        List<StoreServer.Call> calls = watch("appLogin");

        // An address with no dot after the at sign and an empty password are both refused on the
        // device, only as toasts, and the empty calls list proves no request was sent.
        logIn(login, "demo@shop", "demo123");
        settle();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        logIn(login, DEMO, "");
        settle();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        logIn(login, DEMO, "wrong1");
        // A well-formed wrong password does reach the store, exactly once, and the store's own
        // message is shown while the screen stays open and the session stays logged out.
        waitFor("the refusal", () -> "The password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, calls.size());
        assertFalse(session().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void guestWishlistTapLogsInThenAddsTheProduct() {
        // Tapping the tile's control while logged out opens the login screen instead of changing
        // the wishlist.
        inTile(startAtHome(), "Wool Beanie", LinearLayout.class).performClick();
        LoginSignupActivity login = follow(LoginSignupActivity.class);
        settle();
        logIn(login, DEMO, "demo123");

        // The wishlist add is completed after login: waitFor polls the store until the account's
        // wishlist gains an entry starting with 8|, and the app's count then shows one item.
        waitFor("the wishlist", () -> store.state.customer(DEMO).wishlist.stream().anyMatch(w -> w.startsWith("8|")));
        assertTrue(login.isFinishing());
        settle();
        assertEquals(1, session().getWishlistCount());
    }

    @Test
    public void checkoutLoginKeepsTheBagAndGoesOnToTheAddress() {
        // The visitor cart id is captured before login to show that the bag with one Wool Beanie
        // survives it.
        LoginActivity login = checkoutToLogin(bagWith("Wool Beanie"));
        String visitorCart = session().getUserName();
        logIn(login, DEMO, "demo123");

        // Login from checkout goes straight to ReviewCheckoutActivity, passing the id of the
        // account's first saved shipping address.
        Intent review = nextStarted(ReviewCheckoutActivity.class);
        State.Customer demo = store.state.customer(DEMO);
        assertEquals(demo.addresses.get(0).get("id_shipping_address").getAsString(),
                review.getStringExtra(com.jaldeza.woocommercegenericapp.classes.AppConstants.shippingAddressIdKey));
        // The session keeps the visitor's cart id rather than taking the account's own cart, so
        // the single item is still there both in the store and in the app's count.
        assertEquals(visitorCart, session().getUserName());
        assertEquals(1, store.state.carts.get(session().getUserName()).itemCount());
        assertEquals(1, session().getCartCount());
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestCheckoutMakesAGuestSessionAndAsksForAnAddress() {
        LoginActivity login = checkoutToLogin(bagWith("Wool Beanie"));
        View guest = tab(login, "Continue as guest", 2);
        type(guest, R.id.editTextEmailAddress, "guest@mail");
        guest.findViewById(R.id.buttonContinue).performClick();
        // guest@mail is refused at once: the toast is read without settle or waitFor.
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());

        type(guest, R.id.editTextEmailAddress, "guest@mail.example");
        guest.findViewById(R.id.buttonContinue).performClick();
        // A valid guest email creates a guest customer in the store and a guest session that does
        // not count as logged in, then opens AddNewShippingAddress with the shipping key set to
        // shipping.
        Intent next = nextStarted(AddNewShippingAddress.class);
        assertEquals("shipping", next.getStringExtra(com.jaldeza.woocommercegenericapp.classes.AppConstants.shippingKey));
        assertTrue(session().isGuestLogin());
        assertFalse(session().isLoggedIn());
        assertEquals("guest@mail.example", session().getUserEmail());
        assertTrue(store.state.customer("guest@mail.example").guest);
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpCreatesTheAccountAndLogsIn() {
        LoginSignupActivity login = loginFromDrawer();
        View form = tab(login, "Sign up", 1);
        // The sign-up page shows the three title choices and a visible password block; this checks
        // that they are drawn, not which title is selected.
        assertTrue(texts(form).containsAll(List.of("Mr", "Mrs", "Ms", "Password")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.fragment_signup_password_cv).getVisibility());
        type(form, R.id.editTextFirstName, "Sam");
        type(form, R.id.editTextLastName, "Lee");
        type(form, R.id.editTextEmailId, "sam@mail.example");
        type(form, R.id.editTextPassword, "secret1");
        type(form, R.id.editTextConfirmPassword, "secret1");
        View birth = form.findViewById(R.id.editTextDateOfBirth);
        // The birth date field opens its picker on a touch release, so an ACTION_UP event at (1,
        // 1) is sent directly; settle lets the dialog fragment be added under its tag.
        birth.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                login.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        // Months are zero-based in the picker, so month 4 is May, and day 17 of 1990 is written
        // back as 17/05/1990 in day/month/year order.
        picker.onDayOfMonthSelected(1990, 4, 17);
        picker.getDialog().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        assertEquals("17/05/1990", ((TextView) birth).getText().toString());

        // Sign up first shows a policy dialog; pressing its accept button sends the registration,
        // after which the app goes home logged in.
        form.findViewById(R.id.buttonSignUp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAccept).performClick();
        follow(MainActivity.class);

        State.Customer sam = store.state.customer("sam@mail.example");
        assertEquals("secret1", sam.password);
        assertEquals("17/05/1990", sam.dob);
        // No title was tapped, yet the store records title 1, which fixes the value the form sends
        // by default.
        assertEquals("1", sam.title);
        assertTrue(session().isLoggedIn() && session().isRegisteredLogin());
        assertEquals(sam.cartId, session().getUserName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpRefusesMissingAndMismatchedFieldsAndAKnownEmail() {
        LoginSignupActivity login = loginFromDrawer();
        View form = tab(login, "Sign up", 1);
        // Watching starts after the tab switch, and the latest dialog is noted so that a new
        // policy dialog can be detected.
        List<StoreServer.Call> calls = watch("appRegisterUser");
        Dialog before = ShadowDialog.getLatestDialog();
        type(form, R.id.editTextFirstName, "Alex");
        type(form, R.id.editTextEmailId, DEMO);
        type(form, R.id.editTextPassword, "secret1");
        type(form, R.id.editTextConfirmPassword, "secret2");
        form.findViewById(R.id.buttonSignUp).performClick();
        // The empty last name is flagged with an error on its own field and stops the submit
        // before the passwords are compared.
        assertEquals("Required", ((EditText) form.findViewById(R.id.editTextLastName)).getError().toString());

        type(form, R.id.editTextLastName, "Morgan");
        form.findViewById(R.id.buttonSignUp).performClick();
        // Mismatched passwords are refused with a toast; no policy dialog appears and nothing is
        // sent.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(calls.isEmpty());

        type(form, R.id.editTextConfirmPassword, "secret1");
        form.findViewById(R.id.buttonSignUp).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertNotEquals(before, policy);
        policy.findViewById(R.id.buttonAccept).performClick();
        // A known email passes every check on the device, so after acceptance the refusal comes
        // from the store.
        String refusal = "An account is already registered with " + DEMO + ". Please log in.";
        waitFor("the refusal", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting toasts makes the second wait see a new toast instead of the first one, which
        // would still be the latest.
        ShadowToast.reset();
        form.findViewById(R.id.buttonSignUp).performClick();
        waitFor("the second refusal", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // Pressing Sign up again sends the request without a second policy dialog: only one shown
        // dialog has an accept button while two register calls reached the store, and the existing
        // password is untouched.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.buttonAccept) != null).count());
        assertEquals(2, calls.size());
        assertEquals("demo123", store.state.customer(DEMO).password);
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmails() {
        LoginSignupActivity login = loginFromDrawer();
        View panel = login.findViewById(R.id.relativeLayoutResetPassword);
        // The reset panel opens inside the same screen rather than in a new activity.
        clickText(login, "Forgot password?");
        assertEquals(View.VISIBLE, panel.getVisibility());

        type(panel, R.id.editTextForgetPasswordEmail, "nobody@mail.example");
        login.findViewById(R.id.buttonResetPassword).performClick();
        // An unknown email keeps the panel open for correction; a known email closes it once the
        // store confirms the link was sent.
        waitFor("the refusal", () -> "No account is registered with nobody@mail.example.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, panel.getVisibility());

        type(panel, R.id.editTextForgetPasswordEmail, DEMO);
        login.findViewById(R.id.buttonResetPassword).performClick();
        waitFor("the answer", () -> ("A link to reset your password was sent to " + DEMO + ".").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void facebookSignInCreatesTheAccountAndTheDrawerShowsIt() {
        // Image requests are watched from the start to prove that the photo URL returned by
        // sign-in is fetched from the store.
        List<StoreServer.Call> images = watch("images/");
        LoginSignupActivity login = loginFromDrawer();
        login.findViewById(R.id.linearLayoutLoginWithFaceBook).performClick();
        // The button launches FacebookActivity for a result; receiveResult plays back an answer
        // with id, email, name and photo URL extras as if the user had signed in.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.EXTRA_ID, "10").putExtra(FacebookActivity.EXTRA_EMAIL, "fiona@mail.example")
                .putExtra(FacebookActivity.EXTRA_NAME, "Fiona Berg")
                .putExtra(FacebookActivity.EXTRA_PHOTO_URL, store.baseUrl() + "images/fiona.png"));
        MainActivity home = follow(MainActivity.class);

        State.Customer fiona = store.state.customer("fiona@mail.example");
        // The full name is split so the store keeps Berg as the last name; the account is a
        // regular customer, and its cart id becomes the session user name.
        assertEquals("Berg", fiona.lastName);
        assertFalse(fiona.guest);
        assertTrue(session().isLoggedIn() && session().isLoggedInFacebook());
        assertEquals(fiona.cartId, session().getUserName());
        waitFor("the picture", () -> images.stream().anyMatch(c -> c.path.equals("/images/fiona.png")));
        assertEquals("Fiona Berg", ((TextView) home.findViewById(R.id.textViewUserName)).getText().toString());
    }

    @Test
    public void googleSignInShowsTheAccountUntilLogout() {
        List<StoreServer.Call> images = watch("images/");
        LoginSignupActivity login = loginFromDrawer();
        login.findViewById(R.id.linearLayoutLoginWithGoogle).performClick();
        // Google sign-in follows the same pattern through SignInActivity, with no id extra.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(SignInActivity.EXTRA_EMAIL, "gina@mail.example").putExtra(SignInActivity.EXTRA_NAME, "Gina Ross")
                .putExtra(SignInActivity.EXTRA_PHOTO_URL, store.baseUrl() + "images/gina.png"));
        MainActivity home = follow(MainActivity.class);

        assertNotNull(store.state.customer("gina@mail.example"));
        assertTrue(session().isLoggedIn() && session().isLoggedInGoogle());
        waitFor("the picture", () -> images.stream().anyMatch(c -> c.path.equals("/images/gina.png")));
        assertEquals("Gina Ross", ((TextView) home.findViewById(R.id.textViewUserName)).getText().toString());

        tapDrawerRow(home, "Logout");
        settle();
        // Logging out clears both the general flag and the Google flag.
        assertFalse(session().isLoggedIn() || session().isLoggedInGoogle());
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledSocialSignInLeavesTheUserLoggedOut() {
        LoginSignupActivity login = loginFromDrawer();
        List<StoreServer.Call> calls = watch("appSocialLogin");
        login.findViewById(R.id.linearLayoutLoginWithFaceBook).performClick();
        // Cancelled results come back with no data intent. Each provider shows its own toast, no
        // appSocialLogin call is made, and the login screen stays open.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.linearLayoutLoginWithGoogle).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Error in Google sign-in", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(calls.isEmpty());
        assertFalse(session().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void drawerLogoutEndsTheSession() {
        LoginSignupActivity login = loginFromDrawer();
        logIn(login, DEMO, "demo123");
        MainActivity home = follow(MainActivity.class);
        settle();
        tapDrawerRow(home, "Logout");

        assertFalse(session().isLoggedIn() || session().isRegisteredLogin());
        // Logout empties the user name and the saved cart session and writes IsLogin false into
        // the AppPrefrences file; reading it with default true proves the key was written, not
        // just absent.
        assertEquals("", session().getUserName());
        assertEquals("", AppPreferences.getCartSessionData(app));
        assertFalse(app.getSharedPreferences("AppPrefrences", 0).getBoolean("IsLogin", true));
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        // Logout starts MainActivity again; its drawer offers Login once more, and tapping it
        // opens LoginSignupActivity.
        MainActivity again = follow(MainActivity.class);
        settle();
        tapDrawerRow(again, "Login");
        follow(LoginSignupActivity.class);
    }
}
