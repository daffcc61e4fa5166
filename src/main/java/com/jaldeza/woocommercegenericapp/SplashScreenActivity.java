/*
 * Runs the launch screen, where the user sets theme, language, font and store, and it loads
 * translation data before opening MainActivity. onCreate wires the views and listeners. In the
 * hard-coded client edition it then saves the base store URL and calls loadLanguageDetails with
 * firstTime true, which asks only for language timestamps. If the saved timestamp for the current
 * language is missing or older, loadLanguageDetails calls itself with firstTime false to fetch all
 * texts, and TranslationTask stores them in the background before openMainScreen runs.
 * validateSiteURL checks a typed or demo URL the same way, and clears login and cart state when
 * the store changes.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.jrummyapps.android.colorpicker.ColorShape;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.FontUtils;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.TranslationUtils;
import com.jaldeza.woocommercegenericapp.customs.FontFormatAdapter;
import com.jaldeza.woocommercegenericapp.customs.LanguageFlagsAdapter;
import com.jaldeza.woocommercegenericapp.database.DatabaseHelper;
import com.jaldeza.woocommercegenericapp.models.FontFormat;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.language.LanguageFlags;
import com.jaldeza.woocommercegenericapp.models.language.Languages_Record;
import com.jaldeza.woocommercegenericapp.models.language.Main_Language;
import com.jaldeza.woocommercegenericapp.models.language.SocialLogin;
import com.jaldeza.woocommercegenericapp.models.language.Translated_texts;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry screen where the user picks theme, language, font and store, then translations are fetched
 * before MainActivity opens. onColorSelected(int, int) below is the colour picker's callback.
 */
public class SplashScreenActivity extends Activity implements ColorPickerDialogListener {

    /**
     * Application context, set in onCreate and cast to GlobalClass there; the listeners and
     * network callbacks use it for preferences, localized strings and requests.
     */
    Context context;
    /**
     * progressBar belongs to start-up and demo requests, and openMainScreen and several error
     * paths hide it; storeUrlProgressBar is passed to validateSiteURL when a typed store URL is
     * checked.
     */
    public ProgressBar progressBar, storeUrlProgressBar;
    LinearLayout viewStoreLayout;
    EditText storeUrlInput;
    ImageButton orangeThemeButton, blackThemeButton, defaultThemeButton, greenThemeButton, customThemeButton;
    private Button viewStoreByUrlButton, viewDemoButton;
    Button viewYourStoreButton;
    private Spinner languageSpinner, fontSpinner;
    private TextView selectLanguageLabel, selectFontLabel,storeHintView;
    GlobalClass appState;
    /**
     * Set to true by loadFontSpinner just before it selects the saved font. The first font
     * callback after the listener is attached then saves the font without restarting the screen,
     * and clears the flag so that later user picks restart it.
     */
    private boolean fontChangePending = false;
    /**
     * Read at the end of onCreate; openMainScreen uses it to decide whether AppIntroActivity opens
     * on top of MainActivity.
     */
    private boolean firstRun;

    /**
     * Spinner positions index straight into these lists, so each must be the same list its adapter
     * was built from; both start empty and are replaced when the asset JSON parses.
     */
    ArrayList<LanguageFlags> languageFlags = new ArrayList<>();
    ArrayList<FontFormat> fontFormats = new ArrayList<>();


    @Override
    public void onResume() {
        // Applies the saved language code again each time the screen returns to the foreground, so
        // strings looked up afterwards follow a language saved elsewhere.
        super.onResume();
        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        context = getApplicationContext();
        // The cast needs the application object to be a GlobalClass; otherwise onCreate throws
        // ClassCastException. validateSiteURL later resets session fields on this shared object.
        appState = (GlobalClass) context;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Uri data = getIntent().getData();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        storeUrlProgressBar = (ProgressBar) findViewById(R.id.progressBarViewStoreByURL);
        viewStoreLayout = (LinearLayout) findViewById(R.id.linearLayoutViewYourStore);
        viewStoreByUrlButton = (Button) findViewById(R.id.buttonViewStoreByURL);
        viewYourStoreButton = (Button) findViewById(R.id.buttonViewYourStore);
        viewDemoButton = (Button) findViewById(R.id.buttonViewDemo);
        storeUrlInput = (EditText) findViewById(R.id.editTextStoreURL);
        defaultThemeButton = (ImageButton) findViewById(R.id.imageButtonDefaultTheme);
        orangeThemeButton = (ImageButton) findViewById(R.id.imageButtonOrangeTheme);
        greenThemeButton = (ImageButton) findViewById(R.id.imageButtonGreenTheme);
        blackThemeButton = (ImageButton) findViewById(R.id.imageButtonBlackTheme);
        customThemeButton = (ImageButton) findViewById(R.id.imageButtonCustomTheme);
        languageSpinner = (Spinner) findViewById(R.id.languagesSpinner);
        fontSpinner = (Spinner) findViewById(R.id.fontSpinner);
        storeHintView = (TextView)findViewById(R.id.textViewStoreHint);
        TextView chooseThemeLabel = (TextView) findViewById(R.id.textViewChooseYourTheme);
        selectLanguageLabel = (TextView) findViewById(R.id.textViewSelectLanguage);
        selectFontLabel = (TextView) findViewById(R.id.textViewSelectFont);

        // Labels are set from CommonMethods.getLocalizedString rather than left as layout text, so
        // they follow the saved language code instead of the system locale.
        storeHintView.setText(CommonMethods.getLocalizedString(context,R.string.app_text_sample_store_url));
        viewStoreByUrlButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_your_store));
        viewYourStoreButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_your_store));
        viewDemoButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_demo));
        storeUrlInput.setHint(CommonMethods.getLocalizedString(context, R.string.app_text_enter_store_url));
        selectLanguageLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_select_language));
        selectFontLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_select_font));
        // On first launch the default theme is saved. If that default is the custom theme, its
        // primary and accent colours are seeded from AppConstants.defaultColorPrimary and
        // AppConstants.defaultColorAccent, so that parsing "#" + colour later has a value to read.
        if (AppPreferences.getThemeColor(context) == null) {
            AppPreferences.saveThemeColor(context, AppConstants.defaultThemeColor);
            if (AppConstants.defaultThemeColor == AppConstants.themeCustom) {
                AppPreferences.saveColorPrimary(context, AppConstants.defaultColorPrimary);
                AppPreferences.saveColorAccent(context, AppConstants.defaultColorAccent);
            }
            defaultThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
        } else {

            // The saved theme key is compared, ignoring case, against each theme constant in turn,
            // and only the first match gets the check icon and the tighter padding of 10. A key
            // that matches none leaves every button unmarked.
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {
                defaultThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                defaultThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.colorOrange)) {
                orangeThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                orangeThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.colorGreen)) {
                greenThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                greenThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.colorBlack)) {
                blackThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                blackThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)) {
                customThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                // The saved primary colour is stored without "#". For example, an opaque picked
                // colour 0xFF3366CC is saved as "ff3366cc", and "#ff3366cc" parses as #AARRGGBB.
                customThemeButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorPrimary(context)));
                customThemeButton.setPadding(10, 10, 10, 10);
            }
        }


        // Restyles the three store buttons for the theme just restored, after the check marks are
        // set.
        updateThemeButtons();
        CommonMethods.animateView(viewStoreByUrlButton);
        CommonMethods.animateView(viewYourStoreButton);
        CommonMethods.animateView(viewDemoButton);

        viewStoreByUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String urlTemp = storeUrlInput.getText().toString().trim();
                if (!urlTemp.endsWith("/")) {
                    urlTemp = urlTemp + "/";
                }
                if (!urlTemp.startsWith("http://") && !urlTemp.startsWith("https://")) {
                    urlTemp = "http://" + urlTemp;

                }
                // The empty test uses the raw field text because urlTemp always holds at least "/"
                // after the step above.
                if (storeUrlInput.getText().toString().trim().isEmpty()) {
                    // Hide on screen keyboard
                    View view1 = getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_please_enter_store_url), Toast.LENGTH_SHORT).show();
                } else {
                    // Clear the saved currency and language before switching store
                    AppPreferences.saveCurrencyCode(context,"");
                    AppPreferences.saveLanguageCode(context,"");
                    // The normalised URL is written with commit, which returns only after the
                    // write finishes, before validation starts; it stays saved even if
                    // validateSiteURL later reports an error.
                    SharedPreferences pref = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lastViewYourStoreURL", urlTemp);
                    editor.commit();
                    // The typed-URL path shows storeUrlProgressBar rather than the main
                    // progressBar while the request runs.
                    validateSiteURL(urlTemp, storeUrlProgressBar);
                }
            }
        });

        viewYourStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefills the URL field with the last saved store URL, when there is one, and
                // swaps this button for the URL entry layout.
                if (AppPreferences.getLastViewStoreUrl(context) != null && !AppPreferences.getLastViewStoreUrl(context).isEmpty()) {
                    storeUrlInput.setText(AppPreferences.getLastViewStoreUrl(context));
                }
                viewStoreLayout.setVisibility(View.VISIBLE);
                viewYourStoreButton.setVisibility(View.GONE);
            }
        });

        viewDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    SharedPreferences pref = getApplicationContext().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);

                    // Whatever the flag holds, and even if reading preferences throws, the handler
                    // saves AppConstants.baseUrl as the store and validates it with the main
                    // progress bar.
                    final boolean isFilledDemoAppUserForm = pref.getBoolean("isFilledDemoAppUserForm", false);
                    if (isFilledDemoAppUserForm == true) {
                        // Saving the base URL before validating means validateSiteURL finds
                        // siteUrl equal to the saved store URL, so it does not clear login and
                        // cart state.
                        AppPreferences.saveViewStoreUrl(context,AppConstants.baseUrl);
                        validateSiteURL(AppConstants.baseUrl, progressBar);
                    } else {
                        AppPreferences.saveViewStoreUrl(context,AppConstants.baseUrl);
                        validateSiteURL(AppConstants.baseUrl, progressBar);
                    }
                } catch (Exception ex) {
                    AppPreferences.saveViewStoreUrl(context,AppConstants.baseUrl);
                    validateSiteURL(AppConstants.baseUrl, progressBar);
                }
            }
        });

        defaultThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each theme handler marks its own button with the check icon and padding 10,
                // clears the icons of the others and widens their padding to 30, and puts the "+"
                // icon back on the custom button. It then saves its theme key and restyles the
                // store buttons.
                defaultThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                defaultThemeButton.setPadding(10, 10, 10, 10);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.saveThemeColor(context, AppConstants.themeDefault);
                updateThemeButtons();
            }
        });

        orangeThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the default handler, with the orange key saved.
                orangeThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                orangeThemeButton.setPadding(10, 10, 10, 10);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.saveThemeColor(context, AppConstants.colorOrange);
                updateThemeButtons();
            }
        });

        greenThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the default handler, with the green key saved.
                greenThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                greenThemeButton.setPadding(10, 10, 10, 10);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.saveThemeColor(context, AppConstants.colorGreen);
                updateThemeButtons();
            }
        });

        blackThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the default handler, with the black key saved.
                blackThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                blackThemeButton.setPadding(10, 10, 10, 10);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.saveThemeColor(context, AppConstants.colorBlack);
                updateThemeButtons();
            }
        });

        customThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the preset handlers, this one leaves the custom button showing the check
                // icon and opens the colour picker instead of only saving a key.
                customThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                customThemeButton.setPadding(10, 10, 10, 10);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                // Dialog id 1001 is the one handled in onColorSelected(int, int), which saves the primary colour
                // and then opens id 1002 for the accent. The picker starts from the saved primary
                // colour.
                ColorPickerDialog.newBuilder().setColor(Color.parseColor("#" + AppPreferences.getColorPrimary(context))).setAllowCustom(true).setAllowPresets(true).setDialogType(ColorPickerDialog.TYPE_CUSTOM).setDialogTitle(R.string.select_header_color).setColorShape(ColorShape.CIRCLE).setShowAlphaSlider(false).setDialogId(1001).create().show(getFragmentManager(), "colorPrimary");

                // The custom theme is saved as soon as the picker opens. If the user dismisses it
                // without choosing, the theme stays custom and keeps the previously saved primary
                // and accent colours.
                AppPreferences.saveThemeColor(context, AppConstants.themeCustom);
                updateThemeButtons();

            }
        });

        // Opening a writable database creates or upgrades it
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.getWritableDatabase();
        // The helper is closed at once; opening it here only makes sure the schema exists before
        // any later screen reads it.
        helper.close();

        // Build edition of the app: trial, client or demo
        String appEdition = "client";
        // The edition string picks among three start-up paths: trial checks an expiry stamp,
        // client always loads the configured store, and demo enables social logins at start.
        if (appEdition.equalsIgnoreCase("trial")) {

            // Checking time expiry of application.
            if (AppPreferences.isAppFirstRun(getApplicationContext())) {
                AppPreferences.markAppFirstRunDone(getApplicationContext(), false);

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(System.currentTimeMillis());
                date.add(Calendar.DAY_OF_MONTH, 30);

                SharedPreferences.Editor expiryEditor = getApplicationContext().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
                expiryEditor.putString("expiryTimeStamp", String.valueOf(date.getTime().getTime()));
                expiryEditor.apply();
                AppPreferences.saveFontType(getApplicationContext(), AppConstants.fontPath);
                FontUtils.setDefaultFont(getApplicationContext(), "SERIF", AppConstants.fontPath);
                AppPreferences.saveViewStoreUrl(context, AppConstants.baseUrl);
                String storeURL = AppPreferences.getViewStoreUrl(getApplicationContext());
                loadLanguageDetails(AppConstants.defaultLocale, progressBar, true);

            } else {
                String expiryTime = getApplicationContext().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getString("expiryTimeStamp", "");
                // Later trial runs parse the stored stamp. Once the current time passes it, a
                // dialog that cannot be cancelled blocks start-up: the positive button opens
                // AppConstants.contactUrl and the negative button ends the process.
                long expiryTimestamp = Long.valueOf(expiryTime);
                if (System.currentTimeMillis() > expiryTimestamp) {
                    final SplashScreenActivity activity = this;
                    String fontName = AppPreferences.getFontType(getApplicationContext()).replace("fonts/", "");
                    MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).typeface(fontName, fontName).cancelable(false).autoDismiss(false).title("Trial Application Expired").titleColorRes(R.color.bpDarker_red).content("Thank for using " + getString(R.string.app_name) + ". Time flies - Your trial period has expired. We hope you enjoyed using our app and would decide to move forward with our paid version. We\u2019d love to continue serving you. \n \nIn order to continue using our app, please contact us at support@store.example. We shall assist you through the process of using the app uninterrupted. ").positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_contact)).negativeText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.contactUrl));
                            activity.startActivity(intent);
                        }

                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    }).build();
                    // A dialog shown on a finishing or destroyed activity has no valid window and
                    // throws, so the dialog is shown only while the activity is alive.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                } else {
                    // An unexpired trial takes the same path as the first run: default font, base
                    // store URL, then a timestamp-only language request.
                    AppPreferences.saveFontType(getApplicationContext(), AppConstants.fontPath);
                    FontUtils.setDefaultFont(getApplicationContext(), "SERIF", AppConstants.fontPath);
                    AppPreferences.saveViewStoreUrl(context, AppConstants.baseUrl);

                    String storeURL = AppPreferences.getViewStoreUrl(getApplicationContext());
                    loadLanguageDetails(AppConstants.defaultLocale, progressBar, true);
                }
            }
        }


        // The client edition resets the font and store URL to the configured defaults on every
        // launch. It seeds the default locale only when no language is saved, then starts the
        // timestamp-only request for the saved language.
        if(appEdition.equalsIgnoreCase("client")) {
            AppPreferences.saveFontType(getApplicationContext(), AppConstants.fontPath);
            FontUtils.setDefaultFont(getApplicationContext(), "SERIF", AppConstants.fontPath);
            AppPreferences.saveViewStoreUrl(context, AppConstants.baseUrl);
            if(AppPreferences.getLanguageCode(context) == null || AppPreferences.getLanguageCode(context).isEmpty()) {
                AppPreferences.saveLanguageCode(context, AppConstants.defaultLocale);
                CommonMethods.setAppLocale(context, AppConstants.defaultLocale);
            }
            String storeURL = AppPreferences.getViewStoreUrl(getApplicationContext());
            loadLanguageDetails(AppPreferences.getLanguageCode(context), progressBar, true);
        } else {
            // The other editions only make sure some language code is saved and applied; they send
            // no start-up request.
            if(AppPreferences.getLanguageCode(context) == null || AppPreferences.getLanguageCode(context).isEmpty()) {
                // Changing locale to default locale of app if no language set by user
                AppPreferences.saveLanguageCode(context, AppConstants.defaultLocale);
                CommonMethods.setAppLocale(context, AppConstants.defaultLocale);
            }
        }

        // Filled after the language code is settled, so the spinners can preselect the saved
        // language and font.
        loadLanguageSpinner();
        loadFontSpinner();

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Only saves the picked ISO code. The screen is not reloaded; the code takes
                // effect when the next request or onResume reads it.
                AppPreferences.saveLanguageCode(context, languageFlags.get(position).getLanguageIsoCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                AppPreferences.saveFontType(getApplicationContext(), fontFormats.get(position).getFontType());
                // Saves the font path and applies it as the default typeface, then restarts this
                // activity with its own intent so the views are inflated again with the new font.
                FontUtils.setDefaultFont(getApplicationContext(), "SERIF", fontFormats.get(position).getFontType());

                if (!fontChangePending) {
                    finish();
                    startActivity(getIntent());
                }
                // Cleared after every callback, so only the one selection made by loadFontSpinner
                // skips the restart.
                fontChangePending = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // Read after the start-up request is sent; openMainScreen reads this field later to decide
        // about the intro screen.
        firstRun = AppPreferences.isAppFirstRun(context);
        if (appEdition.equalsIgnoreCase("demo")) {
            // In the demo edition, social logins are enabled at start instead of waiting for the
            // language response.
            enableSocialLogins();
        }
    }

    /**
     * Writes the downloaded texts off the main thread. It first deletes the rows stored for
     * languageIsoCode, then saves the whole array, so the code should match the texts; the caller
     * passes the code of the first element. onPostExecute runs on the main thread after saving, so
     * MainActivity starts with the new texts already stored.
     */
    public final class TranslationTask extends AsyncTask {
        private String languageIsoCode;
        private Translated_texts[] translatedTexts;

        public TranslationTask(String languageIsoCode, Translated_texts[] translatedTexts) {
            this.languageIsoCode = languageIsoCode;
            this.translatedTexts = translatedTexts;

        }

        private String saveTranslations() {
            TranslationUtils.deleteTexts(context, languageIsoCode);
            TranslationUtils.saveTexts(context, translatedTexts);
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveTranslations();
        }

        @Override
        protected void onPostExecute(Object o) {
            openMainScreen();
        }
    }

    /**
     * Used to load drop down items from 'assets/country_language.json'
     */
    private void loadLanguageSpinner() {
        // The asset must be a JSON object with a "languages" array, which Gson maps to
        // LanguageFlags. Any read or parse failure ends in the error dialog and leaves
        // languageFlags as it was.
        String jsonString = CommonMethods.readAssetFile(getApplicationContext(), "country_language.json");
        try {
            JSONObject obj = new JSONObject(jsonString);
            Type listType = new TypeToken<ArrayList<LanguageFlags>>() {
            }.getType();
            languageFlags = new Gson().fromJson(obj.getJSONArray("languages").toString(), listType);
            LanguageFlagsAdapter customSpinnerAdapter = new LanguageFlagsAdapter(context, R.layout.language_dropdown, languageFlags);
            customSpinnerAdapter.setDropDownViewResource(R.layout.language_dropdown);
            languageSpinner.setAdapter(customSpinnerAdapter);
            if (AppPreferences.getLanguageCode(context) != null) {
                // Starts at 0, so a saved code that matches no entry selects the first language.
                // If several entries match, the last one wins.
                int selectedIndex = 0;

                for (LanguageFlags flagObj : languageFlags) {
                    if (flagObj.getLanguageIsoCode().equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
                        selectedIndex = languageFlags.indexOf(flagObj);
                    }
                }
                if (selectedIndex != -1) {
                    languageSpinner.setSelection(selectedIndex);
                }
            }
        } catch (Exception e) {
            CommonMethods.showErrorDialog(SplashScreenActivity.this, e);
        }
    }

    /**
     * Used to load drop down items from 'assets/fonts.json'
     */
    private void loadFontSpinner() {
        // Same flow as loadLanguageSpinner, reading the "fonts" array of the fonts asset into
        // FontFormat items.
        String jsonString = CommonMethods.readAssetFile(getApplicationContext(), "fonts.json");
        try {
            JSONObject obj = new JSONObject(jsonString);
            Type listType = new TypeToken<ArrayList<FontFormat>>() {
            }.getType();
            fontFormats = new Gson().fromJson(obj.getJSONArray("fonts").toString(), listType);
            FontFormatAdapter customSpinnerAdapter = new FontFormatAdapter(context, R.layout.language_dropdown, fontFormats);
            customSpinnerAdapter.setDropDownViewResource(R.layout.language_dropdown);
            fontSpinner.setAdapter(customSpinnerAdapter);
            if (AppPreferences.getFontType(context) != null) {
                int selectedIndex = 0;

                for (FontFormat fontFormatObj : fontFormats) {
                    if (fontFormatObj.getFontType().equalsIgnoreCase(AppPreferences.getFontType(context))) {
                        selectedIndex = fontFormats.indexOf(fontFormatObj);
                    }
                }
                if (selectedIndex != -1) {
                    // The flag is set right before the selection so that the listener, attached
                    // later in onCreate, treats the first selection callback as a restore and not
                    // as a user change.
                    fontChangePending = true;
                    fontSpinner.setSelection(selectedIndex);
                }
            }
        } catch (Exception e) {
            CommonMethods.showErrorDialog(SplashScreenActivity.this, e);
        }
    }

    /**
     * Used to call server for translation texts if there exists a change in timestamp of any language.
     *
     * @param languageCode, Using language iso code will be get all texts of language and save into SQLite database
     * @param firstTime, true to request only the language timestamps, false to request all app texts
     */
    final void loadLanguageDetails(final String languageCode, final ProgressBar progressBar, boolean firstTime) {
        // The bar stays visible until openMainScreen, TranslationTask or onError hides it, or the
        // activity finishes.
        progressBar.setVisibility(View.VISIBLE);
        final String postData = buildTranslationsRequest();
        HashMap<String, String> paramsLanguage = new HashMap<>();
        // A timestamp-only request (firstTime true) returns languages_record for comparison; the
        // full request returns translated_texts to store.
        if(firstTime) {
                paramsLanguage.put("get_lang_timestamp_record","true");
        } else {
            paramsLanguage.put("all_app_texts", "true");
        }
        final SplashScreenActivity activity = this;
        // Sent to AppConstants.endpointGetTranslations with no header parameters; the response is
        // handled by the callback below.
        NetworkModel modelLanguage = new NetworkModel(getApplicationContext()).setURL(AppConstants.endpointGetTranslations).setActivity(activity).setHeaderParams(null).setParams(paramsLanguage).setMessage("SplashScreenActivity.java - setLanaguageDetails - Fetching language Data").setVolleyCallback(new NetworkManager.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Every response must contain "install_module". A non-empty value is shown as
                    // a warning and nothing else runs, so the main screen does not open; a missing
                    // key throws into the error dialog.
                    String check = jsonObject.getString("install_module");
                    if(!check.toString().trim().isEmpty()) {
                        CommonMethods.showWarningDialog(activity, check.toString().trim());
                    } else {
                        // The whole response is mapped to Main_Language, whose translated_texts
                        // array decides the branch below.
                        Main_Language mainLanguage = new Gson().fromJson(response.toString(), Main_Language.class);
                        // Social logins are enabled when "social_login" is missing or maps to an
                        // object; only a value that Gson turns into null skips them.
                        if (jsonObject.has("social_login")) {
                            SocialLogin socialLogin = new Gson().fromJson(jsonObject.getString("social_login"), SocialLogin.class);
                            if (socialLogin != null) {
                                enableSocialLogins();
                            }
                        } else {
                            enableSocialLogins();
                        }

                        // An empty code, as sent by validateSiteURL when no language is saved,
                        // skips the locale step. Otherwise the code is saved only if none is
                        // stored, and the locale is applied.
                        if (!languageCode.isEmpty()) {
                            if(AppPreferences.getLanguageCode(context) == null) {
                                AppPreferences.saveLanguageCode(context,languageCode);
                            }
                            CommonMethods.setAppLocale(context, languageCode);
                        }
                        List<Languages_Record> languageRecord = new ArrayList<>();
                        // Texts in the response are stored through TranslationTask, which opens
                        // the main screen when done. The ISO code of the first text decides which
                        // stored rows are deleted.
                        if (mainLanguage.getTranslated_texts().length > 0) {
                            new TranslationTask(mainLanguage.getTranslated_texts()[0].getIso_code(), mainLanguage.getTranslated_texts()).execute();
                        } else {
                            // With no texts in the response, the languages_record array is read
                            // and each element is mapped to a Languages_Record.
                            String languagesRecordJson = jsonObject.getString("languages_record");
                            JSONArray array = new JSONArray(languagesRecordJson);
                             for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Languages_Record languages_record = new Gson().fromJson(obj.toString(), Languages_Record.class);
                                languageRecord.add(languages_record);
                            }
                            if (languageRecord.size() > 0) {
                                boolean recordFound = false;
                                // The stored stamp for a language is kept in preferences under its
                                // ISO code. For the record whose code matches languageCode: no
                                // stored stamp, or one lower than the server's (for example 100
                                // stored against 120), saves the new stamp and fetches all texts.
                                // An equal or higher stamp opens the main screen at once. Stamps
                                // are parsed as int, so a value outside int range throws into the
                                // error dialog.
                                for (int i = 0; i < languageRecord.size(); i++) {
                                    String isoCode = languageRecord.get(i).getIso_code();
                                    String languageTimeStamp = languageRecord.get(i).getTimestamp();
                                    if (languageCode != null && !languageCode.isEmpty()) {
                                        if (languageCode.equalsIgnoreCase(isoCode)) {
                                            recordFound = true;
                                            if (AppPreferences.getPreference(getApplicationContext(), isoCode).isEmpty()) {
                                                AppPreferences.savePreference(getApplicationContext(), isoCode, languageTimeStamp);
                                                // The follow-up full request uses the saved language
                                                // code rather than the languageCode parameter, and
                                                // reuses the same progress bar.
                                                loadLanguageDetails(AppPreferences.getLanguageCode(getApplicationContext()), progressBar, false);

                                            } else if (Integer.parseInt(AppPreferences.getPreference(getApplicationContext(), isoCode)) < Integer.parseInt(languageTimeStamp)) {
                                                AppPreferences.savePreference(getApplicationContext(), isoCode, languageTimeStamp);
                                                loadLanguageDetails(AppPreferences.getLanguageCode(getApplicationContext()), progressBar, false);
                                            } else {
                                                openMainScreen();
                                            }
                                        }
                                    }
                                }
                                // A language the store keeps no record of keeps the texts saved
                                // so far.
                                if (!recordFound) {
                                    openMainScreen();
                                }
                            } else {
                                // An empty languages_record leaves the stored texts as they are
                                // and goes straight to the main screen.
                                openMainScreen();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any parse or type failure in the response shows the error dialog, and the
                    // progress bar stays visible.
                    CommonMethods.showErrorDialog(activity,ex);
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A failed request hides the activity's main progressBar field, not the bar passed
                // in, and opens no screen.
                activity.progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // Queued through the shared NetworkManager instance; the callback above runs when the
        // response or error arrives.
        NetworkManager.getInstance(context).sendRequest(modelLanguage);
    }

    /**
     * Used to return data extraction form the class 'Placeholder.java', after extraction it change sit into json format object.
     * @return Json format of data for sending to server.
     */
    private String buildTranslationsRequest() {
        // Builds {"translations_text":[...]} with one {"unique_key","iso_code"} object for each
        // public field of Placeholder whose name starts with "app_text_". For example, fields
        // app_text_view_demo and other_x yield a single entry, tagged with the saved language
        // code.
        JSONArray jArray = new JSONArray();
        String postData = "";
        JSONObject json = new JSONObject();
        try {

            // Class.getFields returns public fields, inherited ones included, in no set order, so
            // the array order is not fixed.
            for (Field field : Placeholder.class.getFields()) {
                String fieldname = field.getName();
                if (fieldname.startsWith("app_text_")) {
                    JSONObject data = new JSONObject();
                    data.put("unique_key", field.getName());
                    data.put("iso_code", AppPreferences.getLanguageCode(getApplicationContext()));
                    jArray.put(data);
                }
            }
            json.put("translations_text", jArray);
            postData = json.toString();
        } catch (Exception e) {
            // On failure the user sees a toast with the exception message and the method returns
            // an empty string instead of partial JSON.
            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            postData = "";
        }
        return postData;
    }

    /**
     * Used to validate the store url against the server and then load its language data.
     * @param siteUrl, store website url
     * @param bar, used to stop and display ProgressBar
     */
    private void validateSiteURL(final String siteUrl, final ProgressBar bar) {
        // The bar is the caller's: storeUrlProgressBar for typed URLs, the main progressBar for
        // the demo.
        bar.setVisibility(View.VISIBLE);
        final SplashScreenActivity activity = this;
        HashMap<String, String> params = new HashMap<>();
        // Asked at the URL being checked, which becomes the store URL only once it answers.
        NetworkModel model = new NetworkModel(getApplicationContext()).setURL(siteUrl + AppConstants.apiBasePath + AppConstants.endpointGetHome).setActivity(activity).setHeaderParams(null).setShowNetworkError(false).setParams(params).setMessage("SplashScreenActivity.java - validateSiteURL - Validate the site url").setVolleyCallback(new NetworkManager.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // As in loadLanguageDetails, a non-empty "install_module" value is shown as a
                    // warning and stops the flow, and a missing key throws into the error dialog.
                    JSONObject jsonObject = new JSONObject(response);
                    String check = jsonObject.getString("install_module");
                    if(!check.toString().trim().isEmpty()) {
                        CommonMethods.showWarningDialog(activity, check.toString().trim());
                    } else {
                        // When a store URL is saved and differs from siteUrl (ignoring case), the
                        // login flags, user details, wishlist count and cart are cleared both in
                        // preferences and in the in-memory GlobalClass copy, so neither carries
                        // the old store's session into the new one.
                        if (AppPreferences.getViewStoreUrl(context) != null && !siteUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(context))) {
                            GlobalClass appState = activity.appState;
                            AppPreferences.saveLoggedIn(context, false);
                            AppPreferences.saveLoggedInGoogle(context, false);
                            AppPreferences.saveLoggedInFacebook(context, false);
                            AppPreferences.saveLoggedInGuest(context, false);
                            AppPreferences.saveLoggedInRegisteredUser(context, false);
                            AppPreferences.saveLoginUserEmail(context, "");
                            AppPreferences.saveLoginUserImageUri(context, "");
                            AppPreferences.saveWishlistCount(context, 0);
                            AppPreferences.saveCartSessionAndRegisterFcm(context, "");

                            AppPreferences.saveCartItems(context, new ArrayList<>());
                            AppPreferences.saveCartItemCount(context, 0);
                            appState.setLoggedIn(false);
                            appState.setLoggedInGoogle(false);
                            appState.setLoggedInFacebook(false);
                            appState.setGuestLogin(false);
                            appState.setRegisteredLogin(false);
                            appState.setUserEmail("");
                            appState.setUserImageUri("");
                            appState.setWishlistCount(0);
                            appState.setCartCount(0);
                            appState.setUserName("");
                            appState.setCartSessionData("");
                            appState.setVoucher("");
                            appState.setShippingMethodCode("");
                        }

                        // The URL becomes the saved store only after the server has answered with
                        // a valid body.
                        AppPreferences.saveViewStoreUrl(context, siteUrl);
                        // With no saved language, all texts are fetched with an empty code, which
                        // skips the locale step in loadLanguageDetails.
                        if(AppPreferences.getLanguageCode(context) == null || AppPreferences.getLanguageCode(context).isEmpty()) {
                            loadLanguageDetails("", bar, false);
                        } else {
                            // The response must hold "languages.default_lang". If it differs from
                            // the saved code, all texts are fetched for the saved code; if it
                            // matches, MainActivity opens directly without fetching texts and
                            // without the intro screen that openMainScreen would add.
                            JSONObject languageObject = jsonObject.getJSONObject("languages");
                            String adminLanguage = languageObject.getString("default_lang");
                            if (adminLanguage != null && !adminLanguage.equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
                                loadLanguageDetails(AppPreferences.getLanguageCode(context), bar, false);
                            } else {
                                startActivity(new Intent(activity, MainActivity.class));
                                finish();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Parse failures hide the main progressBar field and show the error dialog;
                    // the screen stays open.
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    CommonMethods.showErrorDialog(activity, ex);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any request error, including an unreachable or wrong URL, lands here. The bar is
                // hidden and the keyboard is closed so the dialog is not covered.
                bar.setVisibility(View.INVISIBLE);
                // Hide on screen keyboard
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The dialog typeface is the saved font path with "fonts/" removed, for example
                // "fonts/x.ttf" becomes "x.ttf". The positive button opens
                // AppConstants.contactUrl, and the negative button only closes the dialog.
                new com.afollestad.materialdialogs.MaterialDialog.Builder(activity).typeface(AppPreferences.getFontType(context).replace("fonts/",""),AppPreferences.getFontType(context).replace("fonts/","")).title(CommonMethods.getLocalizedString(context,R.string.app_text_login_failed)).titleColorRes(R.color.gplus_color_2).content(CommonMethods.getLocalizedString(context,R.string.app_text_wrong_url_install_mab)).contentColorRes(R.color.dark_black).positiveText(CommonMethods.getLocalizedString(context,R.string.app_text_install_module)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.contactUrl));
                        startActivity(intent);
                    }
                }).negativeText(CommonMethods.getLocalizedString(context,R.string.app_text_text_okay)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                    }
                }).show();
            }
        });
        // Sent through the shared NetworkManager instance, like the language request.
        NetworkManager.getInstance(context).sendRequest(model);
    }

    /**
     * Stores the social login settings and initializes Firebase if it is not ready yet.
     */
    private void enableSocialLogins() {
        // Writes a Facebook app id string and enables the Facebook and Google login flags, each
        // through its own editor of the same preference file. The first is written with apply,
        // which returns before writing; the other two use commit, which writes before returning.
        String key = "AppPrefrences";
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        edit.putString("facebookAppId", "YOUR_FACEBOOK_APP_ID");
        edit.apply();
        SharedPreferences.Editor edit1 = getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        edit1.putBoolean("isFacebookLoginEnabled", true);
        edit1.commit();
        SharedPreferences.Editor edit2 = getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        edit2.putBoolean("isGoogleLoginEnabled", true);
        edit2.commit();

        // Firebase is initialized only when CommonMethods reports it is not ready, so repeat calls
        // from the demo start-up and the language response do not initialize it again.
        if (!CommonMethods.isFirebaseReady()) {
            FirebaseApp.initializeApp(getApplicationContext());
        }
    }

    /**
     * Used to start MainActivity.
     */
    public final void openMainScreen() {
        // Reached from TranslationTask.onPostExecute and from the branches of loadLanguageDetails
        // that find nothing to download.
        progressBar.setVisibility(View.INVISIBLE);
        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
        // On first run the intro opens over the home screen, which shows once it is closed.
        if (firstRun) {
            startActivity(new Intent(SplashScreenActivity.this, AppIntroActivity.class));
        }
        // Finishing after both starts removes the splash screen from the back stack.
        finish();
    }

    /**
     * Updating theme color on button after color change.
     */
    final void updateThemeButtons() {
        // Re-applies the button shape to the three store buttons. Every theme and colour change
        // calls it after saving, so the buttons follow the newly saved choice.
        CommonMethods.applyButtonShape(context, viewStoreByUrlButton);
        CommonMethods.applyButtonShape(context, viewYourStoreButton);
        CommonMethods.applyButtonShape(context, viewDemoButton);
    }

    // Called when a color is picked in the color picker dialog
    @Override
    public void onColorSelected(int dialogId, int color) {
        // Dialog 1001 paints the custom button, saves the primary colour as hex and opens the
        // accent picker (id 1002), starting from the saved accent. Any other id saves the accent.
        switch (dialogId) {
            case 1001:
                customThemeButton.setBackgroundColor(color);
                // Integer.toHexString keeps the alpha byte, so an opaque colour gives eight digits
                // that "#" plus the value parses back.
                AppPreferences.saveColorPrimary(context, Integer.toHexString(color));
                ColorPickerDialog.newBuilder().setColor(Color.parseColor("#" + AppPreferences.getColorAccent(context))).setAllowCustom(true).setAllowPresets(true).setDialogType(ColorPickerDialog.TYPE_CUSTOM).setDialogTitle(R.string.select_button_color).setColorShape(ColorShape.CIRCLE).setShowAlphaSlider(false).setDialogId(1002).create().show(getFragmentManager(), "colorAccent");
                updateThemeButtons();
                break;
            default:
                AppPreferences.saveColorAccent(context, Integer.toHexString(color));
                updateThemeButtons();
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * On back press it sends the app to the home screen
     */
    @Override
    public void onBackPressed() {
        // Super is not called, so this activity is not finished. Back sends the user to the home
        // screen in a new task, and the splash screen stays in its own task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

}
