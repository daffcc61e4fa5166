/*
 * Shows the store's seller pages in a WebView built in code, after the action bar's title and
 * colour are set. Without a network it opens the no-internet screen instead and creates no
 * WebView, which is why onBackPressed checks for null. The address is the saved store URL joined
 * to the seller endpoint and API version, with the active user's e-mail and the saved language
 * code appended as encoded query parameters.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;

/**
 * The seller dashboard, opened from the drawer for a customer who is a seller: the store's seller
 * pages in a WebView. The store ends the dashboard by sending the page to a URL whose host is
 * AppConstants.sellerRedirectHost, which closes this screen.
 */
public class SellerAdminActivity extends Activity {

    /**
     * Null until onCreate finds a connection, and stays null when the no-internet screen was
     * opened instead.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        ActionBar actionBar = getActionBar();
        CommonMethods.setActionBarTitleOrDefault(actionBar, this,
                CommonMethods.getLocalizedString(context, R.string.app_text_seller_dashboard));
        CommonMethods.applyActionBarColor(context, actionBar);

        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternetScreen(this);
        } else {
            webView = new WebView(this);
            setContentView(webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // getHost gives null for a URL without a host, and equalsIgnoreCase then
                    // returns false, so such links load normally. Returning true keeps the WebView
                    // from loading the redirect page while finish closes the screen; every other
                    // URL returns false and loads inside the WebView.
                    if (AppConstants.sellerRedirectHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
            // The seller endpoint starts with "/" and ends with an open version parameter.
            String storeUrl = AppPreferences.getViewStoreUrl(context).replaceAll("/+$", "");
            // Because every trailing slash was stripped, the endpoint's leading slash gives
            // exactly one separator; Uri.encode turns characters such as "@" and "+" in the e-mail
            // into escapes so they cannot break the query.
            webView.loadUrl(storeUrl + AppConstants.sellerEndpointBase + AppConstants.apiVersion
                    + "&email=" + Uri.encode(CommonMethods.getActiveUserEmail(context))
                    + "&iso_code=" + Uri.encode(AppPreferences.getLanguageCode(context)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by setActionBarTitleOrDefault closes the dashboard rather than
        // opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes back through the dashboard's pages before leaving it.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
