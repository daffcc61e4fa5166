/*
 * Posts the checkout form into a WebView showing the store's payment page, then watches each URL
 * the page moves to. A URL containing "order-received" on the store's own host counts as success
 * and runs onOrderPlaced. A "cancel_order" URL on the store's host closes the screen with a
 * problem toast. Back and the home button ask for confirmation first, then ask the server whether
 * the order went through before choosing where to go. The orderPlaced flag is shared by both
 * success paths and stops new wait dialogs once it is set.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;
import com.jaldeza.woocommercegenericapp.network.NetworkManager.NetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MakePaymentActivity extends Activity {
	
	Context context;
	ProgressBar progressBar;
	private WebView webView;
	private GlobalClass globalClass;
	/**
	 * Each value is read from the launching intent's extras; it stays empty when its key is absent
	 * and is sent as-is in the payment form.
	 */
	private String shippingAddressId = "", ppShippings = "", orderMessage = "";
	/**
	 * Set by either the success URL or the status check; showLoading reads it so no wait dialog
	 * appears after the order is known to be placed.
	 */
	boolean orderPlaced=false;
	/**
	 * The wait dialog this screen currently holds; showLoading dismisses it before building a
	 * replacement.
	 */
	private MaterialDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The saved language is applied before the layout is inflated so localized text resolves
		// in it; onResume applies it again.
		CommonMethods.setAppLocale(getApplicationContext(),
				AppPreferences.getLanguageCode(getApplicationContext()));
		setContentView(R.layout.activity_make_payment);
		
		context = getApplicationContext();
		globalClass = ((GlobalClass) context);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(AppConstants.shippingAddressIdKey)) {
				shippingAddressId = extras
						.getString(AppConstants.shippingAddressIdKey);
			}
			if (extras.containsKey(AppConstants.ppShippingsKey)) {
				ppShippings = extras.getString(AppConstants.ppShippingsKey);
			}
			if (extras.containsKey(AppConstants.orderMessageKey)) {
				orderMessage = extras.getString(AppConstants.orderMessageKey);
			}
		}
		
		// Without a connection the no-internet screen opens and the WebView is never set up.
		if (!CommonMethods.isNetworkConnected(context)) {
			CommonMethods.openNoInternetScreen(MakePaymentActivity.this);
		} else {
			ActionBar actionBar = getActionBar();
			CommonMethods.setActionBarTitleOrDefault(
					actionBar,
					MakePaymentActivity.this,
					CommonMethods.getLocalizedString(context,
							R.string.app_text_make_payment)); 
			CommonMethods.applyActionBarColor(context, actionBar);
			
			findViewById(R.id.linearLayoutParentView);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			webView = (WebView) this.findViewById(R.id.webViewMakePayment);
			// Form body in URL-encoded form: every value passes through encode, so an order
			// message such as "a&b=c" is sent as "a%26b%3Dc" and cannot split into extra fields.
			String postPaymentData = "id_shipping_address="+ encode(shippingAddressId) +
					"&session_data=" + encode(globalClass.getUserName()) + 
					"&email=" + encode(CommonMethods.getActiveUserEmail(context)) +
					"&order_message=" + encode(orderMessage) +
					"&iso_code=" + encode(AppPreferences.getLanguageCode(context)) +
					"&id_currency=" + encode(AppPreferences.getCurrencyId(context)) +
					"&pp_shippings=" + encode(ppShippings) +
					"&version=" + encode(AppConstants.apiVersion);
			
		    // Cookies the store sets in reply to the POST are kept for the page loads that follow.
		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptCookie(true);
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAppCacheEnabled(true);
			webView.requestFocusFromTouch();
			webView.setWebChromeClient(new WebChromeClient());
			String postUrl = AppPreferences.getViewStoreUrl(context)
					+ AppConstants.endpointPayment;
			// postUrl sends these bytes as a POST body; the default charset of getBytes is
			// harmless here because encode leaves only ASCII characters.
			webView.postUrl(postUrl, postPaymentData.getBytes());
			
			//Making WebView to show loader
			showLoading();
			
			// Every intercepted navigation and page start shows the wait dialog and every page
			// finish hides it, so the dialog follows page loads.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					showLoading();
					
					// Success is matched only on the store's host; an "order-received" URL on any
					// other host falls through and is loaded normally.
					if (url.contains("order-received") && isStoreHost(url)) {
						// Payment was successful
						orderPlaced = true;
						onOrderPlaced();
					} else if(url.contains("cancel_order")){
						// Hosts are compared ignoring case; a cancel link on another host is
						// simply loaded.
						if(Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(AppPreferences.getViewStoreUrl(context)).getHost())){
							finish();
							Toast.makeText(context,CommonMethods.getLocalizedString(context,
								R.string.app_text_process_payment_problem),
								Toast.LENGTH_SHORT).show();
						} else{
							view.loadUrl(url);
						}
					} else{
						view.loadUrl(url);
					}
					return false;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					showLoading();
		        }

		        @Override
		        public void onPageFinished(WebView view, String url) {
					hideLoading();
		        }
		    });
		}
	}

	/**
	 * True only when the store URL has a host equal to the URL's host ignoring case; a store URL
	 * with no host gives false for every URL.
	 */
	private boolean isStoreHost(String url) {
		String storeHost = Uri.parse(AppPreferences.getViewStoreUrl(context)).getHost();
		return storeHost != null && storeHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/**
	 * A form value URL-encoded in UTF-8, so "&", "=" and other characters stay inside it.
	 */
	private static String encode(String value) {
		try {
			// Spaces become "+" and non-ASCII characters become their UTF-8 bytes as %XX escapes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch marks an impossible state
			// rather than a recoverable error.
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuper = false;
		// Only the home button is handled here and it goes through the same confirmation as back;
		// other items fall to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			isSuper = true;
			showCancelDialog();
			break;
		}
		if (!isSuper)
			isSuper = super.onOptionsItemSelected(item);

		return isSuper;
	}
	
	@Override
	public void onBackPressed() {
		// Back never leaves directly: the user must confirm, and the order status then decides the
		// next screen.
		showCancelDialog();
	}

	/**
	 * Asks whether to cancel the payment transaction; on confirmation checks
	 * whether the order has been placed
	 */
	private void showCancelDialog() {
		// Any "fonts/" text in the saved font path is removed, and the result is used for both
		// typefaces of the dialog.
		new MaterialDialog.Builder(this)
		.typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
		.title(CommonMethods.getLocalizedString(getApplicationContext(),
				R.string.app_text_cancel_transaction))
		.content(CommonMethods.getLocalizedString(getApplicationContext(),
				R.string.app_text_middle_of_payment))
		.positiveText(CommonMethods.getLocalizedString(getApplicationContext(),
				R.string.app_text_yes))
		
		.onPositive(new MaterialDialog.SingleButtonCallback() {	
			@Override
			public void onClick(MaterialDialog materialDialog, DialogAction which) {
				showLoading();
				
				HashMap<String, String> params = new HashMap<String, String>();
				// The status check sends the same session_data value that was posted to the
				// payment page.
				params.put("session_data", globalClass.getUserName());
				
				// The request goes through the shared NetworkManager; the callbacks below run when
				// its reply arrives.
				NetworkModel networkModel = new NetworkModel(getApplicationContext())
			    .setActivity(MakePaymentActivity.this)
			    .setContext(getApplicationContext())
			    .setURL(AppConstants.endpointCheckOrderStatus)
			    .setMessage("MakePaymentActivity.java - checkCartOrderPlaced - Check whether the order is placed")
			    .setHeaderParams(null)
			    .setParams(params)
			    .setVolleyCallback(new NetworkCallback() {
			        @Override
			        public void onSuccess(String result) {
			        	hideLoading();
						JSONObject resultJson;
					    try {
							resultJson = new JSONObject(result);
							// A non-empty install_module text is shown as a warning and takes
							// precedence over status, leaving the screen open; getString throws on
							// a missing key, which lands in the catch below.
							String installModule = resultJson.getString("install_module");
							if(installModule.toString().trim().isEmpty() == false){
								CommonMethods.showWarningDialog(MakePaymentActivity.this, installModule.toString().trim());
							} else{
								String status = resultJson.getString("status");
								String message = resultJson.getString("message");
								
								// Status is compared ignoring case: "success" runs the
								// placed-order flow, "failure" just closes, and any other value
								// closes with a generic error toast.
								if (status.equalsIgnoreCase("success")) {
									// Order Placed
									orderPlaced = true;
									onOrderPlaced();
								} else if (status.equalsIgnoreCase("failure")) {
									// Order failed
									finish();
								} else {
									// Something went wrong
									finish();
									Toast.makeText(
											context,
											CommonMethods
													.getLocalizedString(
															MakePaymentActivity.this.context,
															R.string.app_text_msg_went_wrong),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception ex) {
							// Malformed JSON or a missing key closes the screen and shows the
							// exception in an error dialog.
							finish();
							CommonMethods.showErrorDialog(MakePaymentActivity.this,ex);
						}
			        }
			        @Override
			        public void onError(VolleyError error) {
			        	// A failed request closes the screen without showing the user any message.
			        	finish();
			            progressBar.setVisibility(View.GONE);
			        }
			    });
				NetworkManager.getInstance(MakePaymentActivity.this.context).sendRequest(networkModel);
			}
		})
		.negativeText(CommonMethods.getLocalizedString(getApplicationContext(),
				R.string.app_text_no))
		.onNegative(new MaterialDialog.SingleButtonCallback() {				
			// Choosing no only dismisses the dialog, leaving the payment page as it was.
			@Override
			public void onClick(MaterialDialog materialDialog, DialogAction which) {
			}
		})
		.show();
	}
	
	/**
	 * Method called when order placed successfully and will perform required
	 * steps
	 */
	void onOrderPlaced() {
		// Only a user who is not logged in but is in guest mode returns to MainActivity; every
		// other case, including a logged-in user, goes to order history. Both paths clear the
		// session first and show the same toast.
		if (!globalClass.isLoggedIn() && globalClass.isGuestLogin()) {
			// Clear user's session data
			CommonMethods.clearUserSession(context, globalClass, false);
			// Show order placed message
			Toast.makeText(
					context,
					CommonMethods.getLocalizedString(
							getApplicationContext(),
							R.string.app_text_msg_order_placed_email),
					Toast.LENGTH_SHORT).show();
			// Open the main activity
			Intent mainActivity = new Intent(context, MainActivity.class);
			// Both destinations receive the same "orderPlaced" extra with the value "success".
			Bundle bundle = new Bundle();
			bundle.putString("orderPlaced", "success");
			mainActivity.putExtras(bundle);
			startActivity(mainActivity);
		} else {
			// User is Logged in
			// Clear Session data
			CommonMethods.clearUserSession(context, globalClass, false);
			// Show order placed message
			Toast.makeText(
					context,
					CommonMethods.getLocalizedString(
							getApplicationContext(),
							R.string.app_text_msg_order_placed_email),
					Toast.LENGTH_SHORT).show();
			// Redirecting To Order History Screen
			Intent orderHistoryIntent = new Intent(context,
					OrderHistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderPlaced", "success");
			orderHistoryIntent.putExtras(bundle);
			startActivity(orderHistoryIntent);
		}
	}
	
	public void showLoading() {
		// Dismissing first means repeated calls from page callbacks replace the dialog instead of
		// stacking new ones.
		hideLoading();
		// Once an order is placed no new dialog is built, so the hand-off to the next screen shows
		// no spinner.
		if(!orderPlaced){
			this.dialog = new MaterialDialog.Builder(this)
			.typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
			.title(CommonMethods.getLocalizedString(getApplicationContext(),
					R.string.app_text_wait))
			.content(CommonMethods.getLocalizedString(getApplicationContext(),
					R.string.app_text_loading))
			.progress(true, 0)
			.build();
			// A dialog cannot be shown on a finishing or destroyed activity, and page callbacks
			// can still arrive then, for example after finish().
			if (!this.isFinishing() && !this.isDestroyed())
				this.dialog.show();
		}		
	}

	public void hideLoading() {
		if (this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed when the screen leaves the foreground and again on destroy, so
		// it is not left on a window that is going away.
		hideLoading();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    hideLoading();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplying the saved language here means text built after returning to this screen uses
		// it.
		CommonMethods.setAppLocale(getApplicationContext(),
				AppPreferences.getLanguageCode(getApplicationContext()));
	}
}
