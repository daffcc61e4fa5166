/*
 * Collects static helpers used across the screens, plus one instance created by initialize that
 * holds the GlobalClass for members with no context of their own. Texts come from saved store
 * translations with the string resource as fallback, and colours and the font come from the saved
 * theme in AppPreferences, with typefaces cached by asset path. Errors go to logcat and are
 * appended to a file in the app's files directory, from which dialogs offer an e-mail report.
 * Session helpers keep GlobalClass and AppPreferences in step, and the wishlist and address
 * helpers build NetworkManager requests whose callbacks carry the flow on.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.forzaeu.woocommercegenericapp.R;
import com.google.firebase.FirebaseApp;
import com.jaldeza.woocommercegenericapp.AddNewShippingAddress;
import com.jaldeza.woocommercegenericapp.NoInternetActivity;
import com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity;
import com.jaldeza.woocommercegenericapp.ShippingAddressActivity;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers shared by the whole app: translated texts, locale, dialogs, the request log, the user's
 * session and menu badges, wishlist and address requests, theme colours and font on bars and
 * buttons, assets and network state.
 */
public final class CommonMethods {

    /**
     * The trackers the app asks for at start.
     */
    public enum TrackerId {
        /**
         * The only tracker; getTracker turns its lowercase name into the suffix of the tracker
         * name.
         */
        APP
    }

    /**
     * File in the app's files directory that request and error lines are appended to.
     */
    private static final String LOG_FILE_NAME = "app_log.txt";

    /**
     * Address the error report and the log are offered to.
     */
    private static final String SUPPORT_EMAIL = "support@vendor.example";

    /**
     * Set by initialize and read by getInstance and isFirebaseReady; null until initialize has
     * run.
     */
    private static CommonMethods instance;
    /**
     * Typefaces keyed by asset path, filled on first use and kept for the life of the process;
     * access goes through the class-synchronized getTypeface.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private final GlobalClass application;
    /**
     * Per-instance cache of tracker names, filled lazily by getTracker.
     */
    private final HashMap<TrackerId, String> trackers = new HashMap<TrackerId, String>();

    private CommonMethods(GlobalClass application) {
        this.application = application;
    }

    /**
     * Keeps the application for the members that need it without a context of their own.
     */
    public static synchronized void initialize(GlobalClass application) {
        // Each call replaces the instance, so tracker names cached in the previous one are
        // dropped.
        instance = new CommonMethods(application);
    }

    public static synchronized CommonMethods getInstance() {
        // Returns null when initialize has not run yet.
        return instance;
    }

    /**
     * Analytics is not part of this build: a tracker is the name its hits are logged under.
     */
    public synchronized String getTracker(TrackerId trackerId) {
        String tracker = trackers.get(trackerId);
        if (tracker == null) {
            // For APP the name is the package name followed by ".app"; Locale.US keeps the
            // lowercasing the same under every device language.
            tracker = application.getPackageName() + "." + trackerId.name().toLowerCase(Locale.US);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }

    // ---- Texts and locale

    /**
     * The store's translation saved for the string resource's name (e.g. "app_text_home") in the
     * saved language, or the resource's own text when none is saved.
     */
    public static String getLocalizedString(Context context, int resId) {
        // The key is the resource's entry name, and the language is the saved one, not the
        // device's.
        String uniqueKey = context.getResources().getResourceEntryName(resId);
        String text = TranslationUtils.getText(context.getApplicationContext(),
                AppPreferences.getLanguageCode(context), uniqueKey);
        // A blank translation counts as missing, so whitespace from the store never replaces the
        // bundled text.
        if (text == null || text.trim().isEmpty()) {
            return context.getString(resId);
        }
        return text;
    }

    /**
     * Same result as getLocalizedString, store translation first.
     */
    public static String getStringResource(Context context, int resId) {
        return getLocalizedString(context, resId);
    }

    /**
     * Applies a language code such as "en_GB", "en-GB" or "fr" to the app's resources.
     */
    public static void setAppLocale(Context context, String languageCode) {
        // A null or blank code leaves the current locale untouched.
        if (languageCode == null || languageCode.trim().isEmpty()) {
            return;
        }
        Locale locale = toLocale(languageCode);
        // Locale.setDefault changes the default for the whole process, so date and number
        // formatting follow it too, not only resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration is changed and applied with updateConfiguration,
        // which affects this context's Resources.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Whether the saved language is written right to left.
     */
    public static boolean isRtlLocale(Context context) {
        Locale locale = toLocale(AppPreferences.getLanguageCode(context));
        // The language's name written in itself decides: its first character's direction, e.g.
        // Arabic's own name starts with an Arabic letter and gives true, "English" gives false.
        String name = locale.getDisplayName(locale);
        // An empty display name counts as left to right.
        if (name.isEmpty()) {
            return false;
        }
        int directionality = Character.getDirectionality(name.charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    private static Locale toLocale(String languageCode) {
        // Anything after the second part is ignored, e.g. "zh_Hant_TW" becomes language zh with
        // Hant in the country slot.
        String[] parts = languageCode.trim().split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    // ---- Dialogs

    /**
     * Logs the exception and offers to send an error report by e-mail.
     */
    public static void showErrorDialog(Activity activity, Exception exception) {
        // With a null activity the exception only goes to logcat, since writeLog needs a context
        // for the files directory.
        Context context = activity != null ? activity.getApplicationContext() : null;
        if (context != null) {
            logException(context, exception);
        } else {
            Log.e("CommonMethods", "Error without a screen to show it", exception);
        }
        // Nothing is shown for a missing or finishing screen; the exception has already been
        // logged by then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The report joins the app and device details with the full stack trace and reaches
        // EmailErrorReportListener, which the positive button triggers.
        String report = getAppDetails(context) + "\n\n" + Log.getStackTraceString(exception);
        dialogBuilder(activity)
                .title(getLocalizedString(context, R.string.app_text_text_exception)).titleColorRes(R.color.gplus_color_2)
                .content(getLocalizedString(context, R.string.app_text_msg_went_wrong)).contentColorRes(R.color.dark_black)
                .positiveText(getLocalizedString(context, R.string.app_text_send_email))
                .onPositive(new EmailErrorReportListener(activity, report))
                .negativeText(getLocalizedString(context, R.string.app_text_cancel))
                .show();
    }

    /**
     * Logs the exception and asks whether to send the log by e-mail.
     */
    public static void handleException(Activity activity, Exception exception) {
        // Unlike showErrorDialog, a missing screen means nothing is written to the log file, only
        // to logcat.
        if (activity == null) {
            Log.e("CommonMethods", "Error without a screen to show it", exception);
            return;
        }
        Context context = activity.getApplicationContext();
        logException(context, exception);
        if (activity.isFinishing()) {
            return;
        }
        // The positive button hands over to ConfirmDialogListener, so the whole log is offered
        // rather than one report.
        dialogBuilder(activity)
                .title(getLocalizedString(context, R.string.app_text_text_exception)).titleColorRes(R.color.gplus_color_2)
                .content(getLocalizedString(context, R.string.app_text_msg_went_wrong)).contentColorRes(R.color.dark_black)
                .positiveText(getLocalizedString(context, R.string.app_text_share_log))
                .onPositive(new ConfirmDialogListener(activity))
                .negativeText(getLocalizedString(context, R.string.app_text_cancel))
                .show();
    }

    public static void showWarningDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialogBuilder(activity)
                .content(message).contentColorRes(R.color.dark_black)
                .positiveText(getLocalizedString(activity.getApplicationContext(), R.string.app_text_text_okay))
                .show();
    }

    public static void showFailureDialog(Activity activity, Context context, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Title and button texts are translated with the given context; the message is shown
        // exactly as passed.
        dialogBuilder(activity)
                .title(getLocalizedString(context, R.string.app_text_msg_failure)).titleColorRes(R.color.gplus_color_2)
                .content(message).contentColorRes(R.color.dark_black)
                .positiveText(getLocalizedString(context, R.string.app_text_text_okay))
                .show();
    }

    /**
     * A dialog in the app's font (material-dialogs looks the name up under assets/fonts/).
     */
    private static MaterialDialog.Builder dialogBuilder(Activity activity) {
        // Stripping "fonts/" turns the saved asset path into the bare file name, and the same face
        // is passed for both the medium and the regular text.
        String font = AppPreferences.getFontType(activity.getApplicationContext()).replace("fonts/", "");
        return new MaterialDialog.Builder(activity).typeface(font, font);
    }

    // ---- Log

    /**
     * Appends a time-stamped line to the app's log file.
     */
    public static synchronized void writeLog(String message, Context context) {
        // Local time with milliseconds, formatted with Locale.US so the digits stay ASCII whatever
        // the app language; the method is static synchronized, so concurrent callers append whole
        // lines one at a time.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // true opens the file for appending, so lines build up across runs; nothing here
            // shortens the file, and sendLogByEmail only reads its tail.
            writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE_NAME), true);
            writer.write(time + "\t" + message + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat; callers never see an exception.
            Log.e("CommonMethods", "Log not written", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static void logException(Context context, Exception exception) {
        Log.e("CommonMethods", "Exception", exception);
        // Newlines become " | " so each exception stays on one log line, e.g. a three-line trace
        // becomes one line with two separators.
        writeLog("EXCEPTION\t" + Log.getStackTraceString(exception).replace("\n", " | "), context);
    }

    /**
     * Offers the log to an e-mail app (its last 100,000 characters, which an intent can carry).
     */
    public static void sendLogByEmail(Context context, Activity activity) {
        String log;
        File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        try {
            // A missing file gives an empty body rather than an error; a read failure is itself
            // logged and an empty body is sent.
            log = logFile.exists() ? readStream(new FileInputStream(logFile)) : "";
        } catch (IOException e) {
            logException(context, e);
            log = "";
        }
        // Keeps the newest part, e.g. a 150,000-character log loses its first 50,000 characters.
        if (log.length() > 100000) {
            log = log.substring(log.length() - 100000);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        // The subject carries the app and device details, so a message can be matched to a build
        // and device without opening the log.
        intent.putExtra(Intent.EXTRA_SUBJECT, getLocalizedString(context, R.string.app_text_share_log) + " - " + getAppDetails(context));
        intent.putExtra(Intent.EXTRA_TEXT, log);
        Intent chooser = Intent.createChooser(intent, getLocalizedString(context, R.string.app_text_send_email));
        // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, hence the
        // two paths.
        if (activity != null) {
            activity.startActivity(chooser);
        } else {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    /**
     * App version, Android version and device, for reports.
     */
    static String getAppDetails(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // e.g. versionName "2.1" and code 21 give "2.1 (21)"; on failure the version stays
            // empty and the rest of the line is still built.
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            Log.w("CommonMethods", "No package info", e);
        }
        return context.getString(R.string.app_name) + " " + version + ", Android " + Build.VERSION.RELEASE
                + ", " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    // ---- Session, menu badges

    /**
     * The e-mail of the signed-in or guest user, "" when there is none.
     */
    public static String getActiveUserEmail(Context context) {
        // The in-memory value wins, and preferences are read only when it is null, so an empty
        // string in memory is returned as is.
        String email = ((GlobalClass) context.getApplicationContext()).getUserEmail();
        if (email == null) {
            email = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getString("LoginUserEmail", "");
        }
        return email;
    }

    /**
     * Stores the number of items in the cart.
     */
    public static void storeIntValue(Context context, int cartItemCount) {
        ((GlobalClass) context.getApplicationContext()).setCartCount(cartItemCount);
        // The count goes both to the application object, which updateMenuBadges reads, and to
        // preferences, so it outlasts the process.
        AppPreferences.saveCartItemCount(context, cartItemCount);
    }

    /**
     * Ends the cart session (after an order, or at logout); at logout the user's login is cleared
     * as well.
     */
    public static void clearUserSession(Context context, GlobalClass globalClass, boolean logout) {
        // In every case the session is cleared in memory and in preferences and the cart count set
        // to 0; saveCartSessionAndRegisterFcm also receives the empty session.
        globalClass.setUserName("");
        AppPreferences.saveCartSessionAndRegisterFcm(context, "");
        globalClass.setCartSessionData("");
        storeIntValue(context, 0);
        // The cache can be null, so it is only cleared when present.
        if (globalClass.getCache() != null) {
            globalClass.getCache().clear();
        }
        if (logout) {
            // Logout resets every login flag, the e-mail, the image and the wishlist count, first
            // in preferences and then in GlobalClass, so both agree afterwards.
            AppPreferences.saveLoggedIn(context, false);
            AppPreferences.saveLoggedInGoogle(context, false);
            AppPreferences.saveLoggedInFacebook(context, false);
            AppPreferences.saveLoggedInGuest(context, false);
            AppPreferences.saveLoggedInRegisteredUser(context, false);
            AppPreferences.saveLoginUserEmail(context, "");
            AppPreferences.saveLoginUserImageUri(context, "");
            AppPreferences.saveWishlistCount(context, 0);
            globalClass.setLoggedIn(false);
            globalClass.setLoggedInGoogle(false);
            globalClass.setLoggedInFacebook(false);
            globalClass.setGuestLogin(false);
            globalClass.setRegisteredLogin(false);
            globalClass.setUserEmail("");
            globalClass.setUserImageUri("");
            globalClass.setWishlistCount(0);
        }
    }

    /**
     * Shows the cart and wishlist counts on the menu's cart and wishlist items.
     */
    public static void updateMenuBadges(Context context, Menu menu, Activity activity) {
        // A null menu is ignored.
        if (menu == null) {
            return;
        }
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        showMenuBadge(context, menu.findItem(R.id.action_cart), globalClass.getCartCount(), activity);
        showMenuBadge(context, menu.findItem(R.id.action_wishlist), globalClass.getWishlistCount(), activity);
    }

    /**
     * The item's action view shows its icon (or title) with the count beside it; a tap on it acts
     * as a tap on the item.
     */
    private static void showMenuBadge(Context context, final MenuItem item, int count, final Activity activity) {
        if (item == null) {
            return;
        }
        View actionView = item.getActionView();
        // The badge is found by its tag, so the action view is built once per item and later calls
        // only update the number.
        TextView badge = actionView != null ? (TextView) actionView.findViewWithTag("menuBadge") : null;
        if (badge == null) {
            // The activity is preferred as the context for the new views so that they take the
            // screen's theme.
            Context themed = activity != null ? activity : context;
            LinearLayout layout = new LinearLayout(themed);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dpToPx(8, themed);
            layout.setPadding(padding, 0, padding, 0);
            // An item without an icon shows its title in white instead.
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(themed);
                icon.setImageDrawable(item.getIcon());
                layout.addView(icon);
            } else {
                TextView title = new TextView(themed);
                title.setText(item.getTitle());
                title.setTextColor(Color.WHITE);
                layout.addView(title);
            }
            badge = new TextView(themed);
            badge.setTag("menuBadge");
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dpToPx(16, themed));
            badge.setPadding(dpToPx(3, themed), 0, dpToPx(3, themed), 0);
            // A rounded background in the theme's accent colour, read when the badge is first
            // built.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dpToPx(8, themed));
            shape.setColor(getAccentColor(context));
            badge.setBackgroundDrawable(shape);
            layout.addView(badge);
            // A custom action view does not trigger the item's own click, so the tap is forwarded
            // to the activity's onOptionsItemSelected; without an activity a tap does nothing.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.onOptionsItemSelected(item);
                    }
                }
            });
            item.setActionView(layout);
        }
        badge.setText(String.valueOf(count));
        // A count of 0 or below hides the badge, e.g. 3 shows "3", 0 shows nothing.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // ---- Wishlist and addresses

    public static void addToWishlist(Context context, Activity activity, String productId, LoadStateListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        // The session id from GlobalClass identifies the cart; the answer goes to
        // WishlistCountListener with the application context, the listener and the activity.
        params.put("session_data", ((GlobalClass) context.getApplicationContext()).getUserName());
        NetworkModel model = new NetworkModel(context).setURL(AppConstants.endpointAddToWishlist).setActivity(activity)
                .setContext(context).setParams(params).setMessage("CommonMethods.java - addToWishlist - Add product to wishlist")
                .setVolleyCallback(new WishlistCountListener(context.getApplicationContext(), listener, activity));
        NetworkManager.getInstance(context).sendRequest(model);
    }

    /**
     * On success the wishlist screen drops the row shown under the fragment tag sourceTag, when
     * one is given.
     */
    public static void removeFromWishlist(Context context, Activity activity, String productId, String idProductAttribute,
                                          String sourceTag, LoadStateListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        // Unlike addToWishlist, removal also sends id_product_attribute.
        params.put("id_product_attribute", idProductAttribute);
        params.put("session_data", ((GlobalClass) context.getApplicationContext()).getUserName());
        NetworkModel model = new NetworkModel(context).setURL(AppConstants.endpointRemoveWishlist).setActivity(activity)
                .setContext(context).setParams(params).setMessage("CommonMethods.java - removeFromWishlist - Remove product from wishlist")
                .setVolleyCallback(new WishlistAddListener(sourceTag, activity, context.getApplicationContext(), listener));
        NetworkManager.getInstance(context).sendRequest(model);
    }

    /**
     * Fetches the user's addresses to go on to checkout; handleResponse opens the next screen.
     */
    public static void fetchShippingAddresses(Context context, Activity activity) {
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        HashMap<String, String> params = new HashMap<String, String>();
        // "guest" when GlobalClass marks a guest login, otherwise "registered".
        params.put("user_type", globalClass.isGuestLogin() ? "guest" : "registered");
        params.put("session_data", globalClass.getUserName());
        NetworkModel model = new NetworkModel(context).setURL(AppConstants.endpointGetCustomerAddress).setActivity(activity)
                .setContext(context).setParams(params).setMessage("CommonMethods.java - fetchShippingAddresses - Get customer addresses")
                .setVolleyCallback(new ResponseHandler(context, activity));
        NetworkManager.getInstance(context).sendRequest(model);
    }

    /**
     * Answer to fetchShippingAddresses: no address opens the new-address form, one goes straight
     * to the order review with it, several open the list to choose from.
     */
    static void handleResponse(String response, Context context, Activity activity) {
        try {
            JSONObject json = new JSONObject(response);
            String installModule = json.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                showWarningDialog(activity, installModule.trim());
                return;
            }
            // optJSONArray returns null for a missing key or a value that is not an array, which
            // is counted as no addresses.
            JSONArray addresses = json.optJSONArray("shipping_address");
            int count = addresses == null ? 0 : addresses.length();
            Intent intent;
            if (count == 0) {
                intent = new Intent(context, AddNewShippingAddress.class);
                intent.putExtra(AppConstants.shippingKey, "shipping");
                // On the way to the review, Cancel goes back to where checkout began.
                intent.putExtra(AppConstants.shippingToReviewKey, "ReviewCheckoutActivity");
            } else if (count == 1) {
                intent = new Intent(context, ReviewCheckoutActivity.class);
                // Only the first address's id is passed; optString gives "" when
                // id_shipping_address is absent.
                intent.putExtra(AppConstants.shippingAddressIdKey, addresses.getJSONObject(0).optString("id_shipping_address"));
            } else {
                intent = new Intent(context, ShippingAddressActivity.class);
                intent.putExtra(AppConstants.shippingKey, "shipping");
            }
            // A missing or finishing activity starts the screen from the given context, which
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any parse failure, a missing install_module key included, ends here; with a null
            // activity showErrorDialog only logs.
            showErrorDialog(activity, e);
        }
    }

    // ---- Theme colours and font

    /**
     * The saved theme's main colour (bars, headers).
     */
    private static int getPrimaryColor(Context context) {
        String theme = AppPreferences.getThemeColor(context);
        // A custom theme reads the saved hex without "#", e.g. "FF5722" becomes "#FF5722";
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        if (AppConstants.themeCustom.equalsIgnoreCase(theme)) {
            return Color.parseColor("#" + AppPreferences.getColorPrimary(context));
        } else if (AppConstants.colorOrange.equalsIgnoreCase(theme)) {
            return 0xFFE65100;
        } else if (AppConstants.colorGreen.equalsIgnoreCase(theme)) {
            return 0xFF2E7D32;
        } else if (AppConstants.colorBlack.equalsIgnoreCase(theme)) {
            return 0xFF212121;
        }
        // Any other theme name, or none, uses this default.
        return 0xFF1565C0;
    }

    /**
     * The saved theme's button colour.
     */
    private static int getAccentColor(Context context) {
        String theme = AppPreferences.getThemeColor(context);
        if (AppConstants.themeCustom.equalsIgnoreCase(theme)) {
            // Same rules as getPrimaryColor, with the saved accent hex for a custom theme.
            return Color.parseColor("#" + AppPreferences.getColorAccent(context));
        } else if (AppConstants.colorOrange.equalsIgnoreCase(theme)) {
            return 0xFFBF360C;
        } else if (AppConstants.colorGreen.equalsIgnoreCase(theme)) {
            return 0xFF1B5E20;
        } else if (AppConstants.colorBlack.equalsIgnoreCase(theme)) {
            return 0xFF424242;
        }
        // Any other theme name, or none, uses this default.
        return 0xFFC2185B;
    }

    /**
     * The saved font (an asset path such as "fonts/DIN-Light.otf").
     */
    private static synchronized Typeface getAppTypeface(Context context) {
        return getTypeface(context, AppPreferences.getFontType(context));
    }

    private static synchronized Typeface getTypeface(Context context, String fontPath) {
        Typeface typeface = typefaces.get(fontPath);
        if (typeface == null) {
            // createFromAsset runs once per path; later calls reuse the cached object.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
            typefaces.put(fontPath, typeface);
        }
        return typeface;
    }

    /**
     * Draws text in a given typeface.
     */
    private static final class FontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Setting the face both when drawing and when measuring keeps the text laid out at the
         * width it is drawn with.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }

    private static CharSequence inAppFont(Context context, String text) {
        SpannableString styled = new SpannableString(text);
        // The span covers the whole text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge outside it.
        styled.setSpan(new FontSpan(getAppTypeface(context)), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Sets the bar's title in the app's font, or the screen's own title when none is given, with
     * the up button shown.
     */
    public static void setActionBarTitleOrDefault(ActionBar actionBar, Activity activity, String title) {
        if (actionBar == null) {
            return;
        }
        // A null or blank title falls back to the activity's own title, e.g. "  " shows the
        // screen's label.
        String text = (title == null || title.trim().isEmpty()) ? String.valueOf(activity.getTitle()) : title;
        actionBar.setTitle(inAppFont(activity, text));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void setActionBarTitle(ActionBar actionBar, Activity activity) {
        setActionBarTitleOrDefault(actionBar, activity, null);
    }

    /**
     * The title, with the checkout step (e.g. "2/4") as subtitle when one is given.
     */
    public static void setActionBarTitleWithSteps(ActionBar actionBar, Activity activity, String title, String steps) {
        if (actionBar == null) {
            return;
        }
        setActionBarTitleOrDefault(actionBar, activity, title);
        // A blank step clears any earlier subtitle rather than keeping it.
        actionBar.setSubtitle(steps == null || steps.trim().isEmpty() ? null : inAppFont(activity, steps));
    }

    public static void setupActionBar(ActionBar actionBar, Activity activity) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(inAppFont(activity, String.valueOf(activity.getTitle())));
    }

    public static void applyActionBarColor(Context context, ActionBar actionBar) {
        if (actionBar != null) {
            // A new ColorDrawable is made on each call, so the colour follows the theme saved at
            // that moment.
            actionBar.setBackgroundDrawable(new ColorDrawable(getPrimaryColor(context)));
        }
    }

    public static void applyActionBarStyle(Context context, ActionBar actionBar) {
        applyActionBarColor(context, actionBar);
    }

    /**
     * Gives a view (a toolbar, a header) the theme's main colour.
     */
    public static void setViewBackground(Context context, View view) {
        view.setBackgroundColor(getPrimaryColor(context));
    }

    public static void setToolbarBackground(Context context, View toolbar) {
        setViewBackground(context, toolbar);
    }

    public static void applyToolbarColor(Context context, CollapsingToolbarLayout collapsingToolbar) {
        collapsingToolbar.setContentScrimColor(getPrimaryColor(context));
        collapsingToolbar.setStatusBarScrimColor(getPrimaryColor(context));
    }

    /**
     * Under a translucent status bar, moves the toolbar's content below it.
     */
    public static void applyStatusBarPadding(Toolbar toolbar, Window window, Resources resources) {
        // Nothing changes unless the window has FLAG_TRANSLUCENT_STATUS, so toolbars under an
        // opaque bar keep their padding.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The system's status_bar_height dimension is looked up by name, and 0 is used when it is
        // missing; the top padding is replaced rather than added to, so repeated calls give the
        // same result.
        int height = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), height, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /**
     * Sets the app's font on the toolbar's texts (its title and subtitle).
     */
    public static void applyToolbarFont(Toolbar toolbar, Context context) {
        Typeface typeface = getAppTypeface(context);
        // Only direct TextView children change, which covers the title and subtitle views the
        // toolbar creates; nested texts keep their font.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public static void setTextViewFont(Context context, TextView textView, String fontPath) {
        textView.setTypeface(getTypeface(context, fontPath));
    }

    public static void applyInputFont(Context context, TextInputLayout inputLayout) {
        inputLayout.setTypeface(getAppTypeface(context));
    }

    /**
     * A rounded button in the theme's button colour with white text.
     */
    public static void applyButtonShape(Context context, View button) {
        GradientDrawable shape = new GradientDrawable();
        // e.g. 4 dp gives a 12 px radius at density 3.
        shape.setCornerRadius(dpToPx(4, context));
        shape.setColor(getAccentColor(context));
        button.setBackgroundDrawable(shape);
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(Color.WHITE);
        }
    }

    /**
     * Tints a button's background with the theme's button colour.
     */
    public static void applyButtonTint(View button) {
        // The theme colour is read through the button's own context.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(getAccentColor(button.getContext())));
    }

    /**
     * Tints a check box's box with the theme's button colour.
     */
    public static void applyButtonTint(Context context, CompoundButton button) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(getAccentColor(context)));
    }

    /**
     * Tints a floating action button with the theme's button colour.
     */
    public static void applyButtonTint(Context context, View button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(getAccentColor(context)));
    }

    public static void configureTabStrip(Context context, PagerSlidingTabStrip tabStrip) {
        tabStrip.setShouldExpand(true);
        tabStrip.setTypeface(getAppTypeface(context), Typeface.NORMAL);
    }

    public static void styleTabStrip(Context context, PagerSlidingTabStrip tabStrip) {
        tabStrip.setBackgroundColor(getPrimaryColor(context));
        tabStrip.setIndicatorColor(getAccentColor(context));
        tabStrip.setTextColor(Color.WHITE);
    }

    /**
     * Pulses the view once.
     */
    public static void animateView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_up_down));
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 2.625 gives 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        // Rounds the same way, e.g. 21 px at density 2.625 gives 8 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    // ---- Values, assets, device

    /**
     * Whether a product has a discount: a discount price and a percentage above zero.
     */
    public static boolean hasDiscount(String discountPrice, String discountPercentage) {
        // Either string empty gives false before any parsing.
        if (discountPrice.isEmpty() || discountPercentage.isEmpty()) {
            return false;
        }
        try {
            // Everything but digits and dots is stripped, so "15%" parses as 15 and gives true
            // while "0%" gives false; only the percentage's value is checked, and a leftover such
            // as "1.2.3" fails to parse and counts as no discount.
            return Double.parseDouble(discountPercentage.replaceAll("[^0-9.]", "")) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The class of the given name, or null when the app has none.
     */
    public static Class<?> loadClass(String className) {
        try {
            // Class.forName also initialises the class; a null result leaves the caller to handle
            // an unknown name.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e("CommonMethods", "No class " + className, e);
            return null;
        }
    }

    /**
     * The text of a file in the app's assets, "" when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        try {
            return readStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            logException(context, e);
            return "";
        }
    }

    private static String readStream(InputStream stream) throws IOException {
        // Reads UTF-8 in 4,096-character chunks; the finally closes the reader and with it the
        // stream, even after a read error.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no network at all, which counts as not
        // connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Lets go the fragments restored from an earlier instance of a screen (after a rotation), for a
     * screen that builds its parts again itself.
     */
    public static void removeRestoredFragments(FragmentActivity activity) {
        // Each fragment is removed in its own transaction, and commit schedules the removal rather
        // than running it at once.
        for (Fragment restored : activity.getSupportFragmentManager().getFragments()) {
            activity.getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }
    }

    /**
     * Covers the screen with the no-internet screen, which returns to it once back online.
     */
    public static void openNoInternetScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NoInternetActivity.class);
        // The previous screen's class name is passed along so NoInternetActivity can return to it;
        // loadClass can turn such a name back into a Class.
        intent.putExtra("ClassNameOfPreviousActivity", activity.getClass().getName());
        activity.startActivity(intent);
    }

    /**
     * Opens the screen again, e.g. to show it in a new language.
     */
    public static void restartActivity(Activity activity) {
        // The intent is read before finish, and both transitions are set to 0 so the restart shows
        // no animation.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Whether Firebase has been set up in this process.
     */
    public static boolean isFirebaseReady() {
        // False before initialize as well as when no FirebaseApp exists.
        return instance != null && !FirebaseApp.getApps(instance.application).isEmpty();
    }

    public static String generateRandomString() {
        // A random UUID with its hyphens removed: 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
