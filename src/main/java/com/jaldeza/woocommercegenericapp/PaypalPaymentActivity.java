/*
 * Runs a PayPal checkout and then records the order on the server. onCreate reads the client id,
 * amount, currency and environment from the launch extras, builds a PayPalConfiguration, starts
 * PayPalService and opens the PayPal PaymentActivity with request code 1. When that screen returns
 * OK, onActivityResult turns the confirmation into a payment_info JSON string with
 * buildPaymentInfo and posts it, with the user name, to the create-order endpoint through
 * NetworkManager while a progress dialog shows. The network callback dismisses the dialog and then
 * either opens the main or order-history screen or finishes with a toast. A cancelled or invalid
 * payment finishes with a toast at once.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalPaymentActivity extends Activity {
	/**
	 * Static, so it is shared by every instance of this activity; onCreate assigns it on each
	 * launch before any use.
	 */
	private static PayPalConfiguration paypalConfig = null;
	/**
	 * Static, like amountPrefix and currencyCode, so if a later launch's extras lack the key, the
	 * value from an earlier launch is still used.
	 */
	private static String clientId = "";
	private static String amountPrefix = "";
	private static String currencyCode = "";
	private String environment = "";
	private String amount;
	Context appContext;
	GlobalClass globalApp;
	private MaterialDialog progressDialog = null;
	
	/**
	 * Builds the payment info JSON sent to the server from a PayPal confirmation
	 * 
	 */
	private static String buildPaymentInfo(PaymentConfirmation confirm) {
		JSONObject jsonData = new JSONObject();
		try {
			// The PayPal response is kept as a JSON string under "response" and is parsed a second
			// time; a missing key or non-JSON text stops here, before any field has been put.
			JSONObject responseObj = confirm.toJSONObject();
			String responseStr = responseObj.getString("response");
			JSONObject json = new JSONObject(responseStr);
			jsonData.put("payment_method_name", "PayPal");
			jsonData.put("payment_method_code", "paypal");
			// The transaction id and status come from the parsed PayPal response, while the amount
			// comes from the payment object's own JSON.
			jsonData.put("transaction_id", json.getString("id"));
			jsonData.put("amount", confirm.getPayment().toJSONObject().getString("amount"));
			jsonData.put("status", json.getString("state"));

		} catch (Exception exception) {
			// Whatever was read before the failure is returned
		}
		return jsonData.toString();

	}

	  /**
     * Method : Dismiss Progress Dialog
     * 
     */
    
    public final void dismissProgress() {
		// Dismissed, so its window goes; the dialog object stays assigned and isShowing() can
		// still be checked later.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
    
    /**
     * Method : On Activity Result
     * 
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the result is from paypal
		if (requestCode == 1) {
			// If the result is OK i.e. user has not canceled the payment
			if (resultCode == Activity.RESULT_OK) {

				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {

						// toString(4) pretty-prints with a four-space indent and can throw
						// JSONException, which is the exception the catch at the end of this block
						// handles.
						Log.i("paymentExample", confirm.toJSONObject().toString(4));

						Log.i("paymentExample", confirm.getPayment().toJSONObject().toString(4));

						// Dismisses any earlier dialog before the field is replaced, so it is not left
						// on screen.
						dismissProgress();
						// create progress dialog object
						progressDialog = new MaterialDialog.Builder(PaypalPaymentActivity.this).typeface(
								AppPreferences.getFontType(appContext).replace("fonts/", ""),
								AppPreferences.getFontType(appContext).replace("fonts/", ""))
								.title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wait))
								.content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_loading))
								.progress(true, 0)
								.build();

						progressDialog.show();

						/**
						 * The below code is used to save the order into the
						 * server
						 */

						// Set sending parameters
						HashMap<String, String> sendingParams = new HashMap<String, String>();
						// session_data carries the user name held by the application object;
						// payment_info carries the JSON text built from the confirmation.
						sendingParams.put("session_data", globalApp.getUserName());
						String paymentData = buildPaymentInfo(confirm);
						sendingParams.put("payment_info", paymentData);

						// Headers are left null and the parameters are the map above; the callback
						// below runs later, after sendRequest has returned.
						NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this)
								.setContext(getApplicationContext()).setURL(AppConstants.endpointCreateOrder)
								.setMessage(
										"PayPalPaymentActivity.java - paymentConfirmation - getting payment confirmation")
								.setHeaderParams(null).setParams(sendingParams).setVolleyCallback(new NetworkManager.NetworkCallback() {

									@Override
									public void onSuccess(String networkResponse) {
										// Runs first, so the dialog closes on every outcome below,
										// including the exception path.
										dismissProgress();
										try {
											JSONObject jsonObj = new JSONObject(networkResponse);
											// check Install Module Is There or
											// not
											String installModule = jsonObj.getString("install_module");

											// A non-empty install_module text shows a warning
											// dialog and nothing else: the activity neither
											// finishes nor navigates. A missing key throws and
											// ends in the catch below instead.
											if (!installModule.toString().trim().isEmpty()) {
												CommonMethods.showWarningDialog(PaypalPaymentActivity.this, installModule.toString().trim());
											} else {
												// Read the result status
												String resultStatus = jsonObj.getString("status");
												jsonObj.getString("message");
												// Check if status is success.
												if (resultStatus.equalsIgnoreCase("success")) {
													// A guest who is not logged in is sent to the main
													// screen; everyone else goes to order history. Both
													// paths clear the session, show the same toast and
													// pass orderPlaced=success.
													if (!globalApp.isLoggedIn() && globalApp.isGuestLogin()) {
														CommonMethods.clearUserSession(appContext, globalApp, false);
														Toast.makeText(appContext, CommonMethods.getLocalizedString(
																				appContext,
																				R.string.app_text_msg_order_placed_email),
																Toast.LENGTH_SHORT).show();
														Intent intentMain = new Intent(appContext, MainActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString("orderPlaced", "success");
														intentMain.putExtras(bundle);
														startActivity(intentMain);
													} else {
														CommonMethods.clearUserSession(appContext, globalApp, false);
														Toast.makeText(appContext, CommonMethods.getLocalizedString(
																				appContext,
																				R.string.app_text_msg_order_placed_email),
																Toast.LENGTH_SHORT).show();
														Intent orderHistoryIntent = new Intent(appContext,
																OrderHistoryActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString("orderPlaced", "success");
														orderHistoryIntent.putExtras(bundle);
														startActivity(orderHistoryIntent);
													}
												} else if (resultStatus.equalsIgnoreCase("failure")) {
													PaypalPaymentActivity.this.finish();
													Toast.makeText(appContext,
															CommonMethods.getLocalizedString(getApplicationContext(),
																	R.string.app_text_payment_failed_contact_support),
															Toast.LENGTH_SHORT).show();
												} else {
													PaypalPaymentActivity.this.finish();
													Toast.makeText(appContext,
															CommonMethods.getLocalizedString(getApplicationContext(),
																	R.string.app_text_payment_failed_contact_support),
															Toast.LENGTH_SHORT).show();
												}
											}
										} catch (Exception exception) {
											// Reached on malformed JSON or a missing key such as
											// install_module, status or message; the activity
											// closes without a toast.
											PaypalPaymentActivity.this.finish();
											CommonMethods.logException(PaypalPaymentActivity.this, exception);

										}

									}

									@Override
									public void onError(VolleyError networkResponse) {
										// A network or HTTP failure closes the dialog, shows a
										// long toast and finishes the activity.
										dismissProgress();
										Toast.makeText(getApplicationContext(),
												CommonMethods.getLocalizedString(getApplicationContext(),
														R.string.app_text_payment_failed_contact_support),
												Toast.LENGTH_LONG).show();
										PaypalPaymentActivity.this.finish();

									}
								});
						// The request is handed off here; the dialog stays up until one of the
						// callbacks dismisses it.
						NetworkManager.getInstance(appContext).sendRequest(networkModel);
					} catch (JSONException e) {
						Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						CommonMethods.getLocalizedString(getApplicationContext(),
								R.string.app_text_user_cancelled_the_payment),
						Toast.LENGTH_LONG).show();
				PaypalPaymentActivity.this.finish();

			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Toast.makeText(getApplicationContext(),
						CommonMethods.getLocalizedString(getApplicationContext(),
								R.string.app_text_invalid_payment_try_again),
						Toast.LENGTH_LONG).show();
				PaypalPaymentActivity.this.finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The authorization is read by its extra key string; nothing from it is kept or
				// sent.
				PayPalAuthorization auth = data.getParcelableExtra("com.paypal.android.sdk.authorization");
				if (auth != null) {
					// The authorization carries a credential, so only its arrival is logged
					Log.i("FuturePaymentExample", "Authorization received");
				}
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				PayPalAuthorization auth = data.getParcelableExtra("com.paypal.android.sdk.authorization");
				if (auth != null) {
					// The authorization carries a credential, so only its arrival is logged
					Log.i("ProfileSharingExample", "Authorization received");
				}
			}
		}
	}

    /**
     * Method : On Back Pressed
     * 
     */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /**
     * Method : On Create
     * 
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal_payment);

		// Get the application context
		appContext = getApplicationContext();
		// The cast requires the application class to be GlobalClass; any other class throws
		// ClassCastException here.
		globalApp = (GlobalClass) appContext;
		
		ActionBar actionBar = getActionBar();
		CommonMethods.applyActionBarColor(appContext, actionBar);
		CommonMethods.setActionBarTitleWithSteps(actionBar, PaypalPaymentActivity.this, 
				CommonMethods
					.getLocalizedString(
						getApplicationContext(), R.string.app_text_title_paypal_payment), 
						"");

        // Each value is read only when its key is present, so absent keys keep the field's earlier
        // value.
        Bundle getintent = getIntent().getExtras();
		if (getintent != null) {
			if (getintent.containsKey(AppConstants.clientIdKey))
				clientId = getintent.getString(AppConstants.clientIdKey);

			if (getintent.containsKey(AppConstants.orderTotalPriceKey)) {
				amount = getintent.getString(AppConstants.orderTotalPriceKey);
			}
			if (getintent.containsKey(AppConstants.currencyCodeKey)) {
				currencyCode = getintent.getString(AppConstants.currencyCodeKey);
			}
			if (getintent.containsKey(AppConstants.environmentKey)) {
				environment = getintent.getString(AppConstants.environmentKey);
			}
		}
		
		// Only a case-insensitive match with the sandbox constant, or a null value, selects
		// sandbox; a missing extra or any other text selects production.
		if(environment != null && !environment.equalsIgnoreCase(PayPalConfiguration.ENVIRONMENT_SANDBOX)){
			paypalConfig = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(clientId);
		} else{
			paypalConfig = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_SANDBOX).clientId(clientId);
		}

		amount = amount.replace(amountPrefix, "");

		Intent intent = new Intent(PaypalPaymentActivity.this, PayPalService.class);

		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);

		// The service is started with the same configuration that is also passed to
		// PaymentActivity below.
		startService(intent);

		// BigDecimal needs plain decimal text such as "25.50"; a currency symbol or grouping comma
		// still in the string throws NumberFormatException.
		PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(amount), currencyCode,
				CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_order_total_price),
				PayPalPayment.PAYMENT_INTENT_SALE);

		Intent paymentIntent = new Intent(PaypalPaymentActivity.this, PaymentActivity.class);
		paymentIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
		paymentIntent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
		// Request code 1 is the value the first branch of onActivityResult checks for.
		startActivityForResult(paymentIntent, 1);

	}

    /**
     * Method : On Resume
     * 
     */
	@Override
	protected void onResume() {
		// Reapplied on every resume, so a language change made while this screen was in the
		// background takes effect when it returns.
		super.onResume();
		// Set the locale
		CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
	}
}
