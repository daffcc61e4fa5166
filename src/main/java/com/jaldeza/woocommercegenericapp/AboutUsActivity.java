/*
 * Shows a web page inside a WebView. The page is sent by POST to a URL that the launching intent
 * supplies, and the page name from the same intent becomes the action bar title. onCreate reads
 * both extras and stops at the no-internet screen when offline. Otherwise it builds a form body
 * whose request_type depends on whether the page name matches the localized contact text. A
 * WebViewClient shows a loading dialog from page start to page finish, sharing the progressDialog
 * field with dismissLoadingDialog.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;

public class AboutUsActivity extends Activity {

    /**
     * Both default to empty, so the comparisons and postUrl below still get a value when the
     * intent lacks these keys.
     */
    String pageType = "";
    Context context;
    private WebView webView;
    MaterialDialog progressDialog;
    private String url = "";

    /**
     * Does nothing when no dialog was created yet or it is already hidden, so it can be called on
     * every page start and finish.
     */
    public final void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AboutUsActivity aboutUsActivity = AboutUsActivity.this;
        // The locale is set before setContentView so the inflated layout and the localized strings
        // use the saved language.
        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_about_us);
        context = getApplicationContext();
        ActionBar actionBar = getActionBar();
        CommonMethods.applyActionBarColor(context, actionBar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.webViewPageNameKey)) {
                pageType = extras.getString(AppConstants.webViewPageNameKey);
            }
            if (extras.containsKey(AppConstants.webViewPageLinkKey)) {
                url = extras.getString(AppConstants.webViewPageLinkKey);
            }
        }

        // When offline, the no-internet screen opens and the WebView is never configured, leaving
        // webView null.
        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternetScreen(this);
        } else {
            findViewById(R.id.linearLayoutParentView);
            findViewById(R.id.progressBar);
            webView = (WebView) findViewById(R.id.webViewMakePayment);
            // Cookies are accepted and JavaScript is enabled, so the posted page can keep cookies
            // and run its scripts.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocusFromTouch();
            webView.setWebChromeClient(new WebChromeClient());

            String postData = "";
            // Example: with a page name equal to the localized contact text, the body becomes
            // "&request_type=kb_contact_us&email=" plus the active user's email; any other name
            // sends "&request_type=kb_mobile_app".
            if (pageType.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_contact))) {
                postData += "&request_type=kb_contact_us&email=" + CommonMethods.getActiveUserEmail(context);
            } else {
                postData += "&request_type=kb_mobile_app";
            }

            CommonMethods.setActionBarTitleWithSteps(actionBar, aboutUsActivity, pageType, "");
            // The body is encoded with String.getBytes, which uses the platform default charset.
            webView.postUrl(url, postData.getBytes());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    dismissLoadingDialog();
                    // The font path from preferences is used with its "fonts/" prefix removed, for
                    // both the title and content typefaces; progress(true, 0) gives an
                    // indeterminate spinner.
                    progressDialog = new MaterialDialog.Builder(aboutUsActivity).typeface(AppPreferences.getFontType(context).replace("fonts/", "")
                            , AppPreferences.getFontType(context).replace("fonts/", ""))
                            .title(CommonMethods.getLocalizedString(context, R.string.app_text_wait))
                            .content(CommonMethods.getLocalizedString(context, R.string.app_text_loading))
                            .progress(true, 0).build();
                    progressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    dismissLoadingDialog();
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (pageType.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_contact))) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        int id = item.getItemId();
        // The home (up) button just closes this activity.
        if (id == android.R.id.home) {
            finish();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on resume so that a language change made elsewhere takes effect when the user
        // returns here.
        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
