/*
 * Shows the checkout step where the user picks a payment method and then hands the order on to the
 * matching payment flow. onCreate reads the address, total, currency and order message from the
 * launching intent, fetches the available methods from the server using the cart session data, and
 * fills the list. The make-payment button reads the code of the checked row. It then opens the
 * PayPal screen, posts a cash-on-delivery order directly, or opens the generic make-payment
 * screen. openMakePayment is the fallback whenever no usable list comes back. paymentMethodCode is
 * set by the click handler and read by getOrderJson and getPaymentInfoJson, so those builders must
 * run after the code has been read from the row.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.customs.PaymentMethodAdapter;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.Payment.Main_Payment_methods;
import com.jaldeza.woocommercegenericapp.models.Payment.Payment_methods;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodsActivity extends Activity {

	LinearLayout emptyPaymentLayout;

	private TextView emptyMessageView;

	public ListView paymentList;

	/**
	 * Filled from the server response and then filtered; the adapter is built on this same list,
	 * so an adapter position is also an index here, which the click handler relies on when reading
	 * a method's client id and mode.
	 */
	List<Payment_methods> paymentMethods = new ArrayList<Payment_methods>();

	Button makePaymentButton;

	/**
	 * Passed through unchanged to the payment screens.
	 */
	String currencyCode = "";

	/**
	 * Also stripped from the total in getPaymentInfoJson to leave a plain number.
	 */
	String currencySymbol = "";

	/**
	 * Sent as both the shipping and the billing address id in getOrderJson; stays empty when the
	 * intent lacks the extra.
	 */
	private String addressId = "";

	/**
	 * Unlike the other strings it has no default, so it stays null when the intent lacks the
	 * total.
	 */
	String totalAmount;

	/**
	 * Set only when the button finds a checked row; until then getOrderJson sends an empty code,
	 * as happens when openMakePayment runs from the load callbacks.
	 */
	String paymentMethodCode = "";

	private String paymentMethodName = "";

	private TextView paymentMethodLabel;

	/**
	 * Application context, used for preferences, toasts and localized strings.
	 */
	Context appContext;

	/**
	 * The application object cast to GlobalClass; it carries the cart session data, voucher,
	 * shipping method code and login state used by the order builders.
	 */
	GlobalClass appState;

	/**
	 * Forwarded to MakePaymentActivity by both the generic branch and openMakePayment.
	 */
	String orderMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.forzaeu.woocommercegenericapp.R.layout.activity_payment_methods);
		appContext = getApplicationContext();
		// The cast throws ClassCastException unless the application object is a GlobalClass.
		appState = ((GlobalClass) appContext);
		ActionBar actionBar = getActionBar();
		CommonMethods.setupActionBar(actionBar, PaymentMethodsActivity.this);
		CommonMethods.applyActionBarStyle(appContext, actionBar);
		CommonMethods.setActionBarTitleOrDefault(actionBar, PaymentMethodsActivity.this,
				CommonMethods
						.getLocalizedString(appContext, com.forzaeu.woocommercegenericapp.R.string.app_text_payment_methods));
		// Each extra is read only when its key is present, so missing keys keep the field
		// defaults.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey(AppConstants.shippingAddressIdKey)) {
				addressId = b.getString(AppConstants.shippingAddressIdKey);
			}
			if (b.containsKey(AppConstants.orderTotalPriceKey)) {
				totalAmount = b.getString(AppConstants.orderTotalPriceKey);
			}
			if (b.containsKey(AppConstants.currencyCodeKey)) {
				currencyCode = b.getString(AppConstants.currencyCodeKey);
			}
			if (b.containsKey(AppConstants.currencySymbolKey)) {
				currencySymbol = b.getString(AppConstants.currencySymbolKey);
			}
			if (b.containsKey(AppConstants.orderMessageKey)) {
				orderMessage = b.getString(AppConstants.orderMessageKey);
			}
		}
		// When offline, the no-internet screen opens and no views are bound and no request is
		// sent; this activity itself is not finished.
		if (!CommonMethods.isNetworkConnected(appContext)) {
			CommonMethods.openNoInternetScreen(PaymentMethodsActivity.this);
		} else {
			findViewById(com.forzaeu.woocommercegenericapp.R.id.linearLayoutParentView);
			emptyPaymentLayout = (LinearLayout) findViewById(com.forzaeu.woocommercegenericapp.R.id.linearLayoutEmptyPaymentMethod);
			findViewById(com.forzaeu.woocommercegenericapp.R.id.linearLayoutMakePaymentButton);
			paymentMethodLabel = (TextView) findViewById(com.forzaeu.woocommercegenericapp.R.id.textViewPaymentMethod);
			emptyMessageView = (TextView) findViewById(com.forzaeu.woocommercegenericapp.R.id.textViewEmptyPaymentMethod);
			paymentList = (ListView) findViewById(com.forzaeu.woocommercegenericapp.R.id.listView);
			makePaymentButton = (Button) findViewById(com.forzaeu.woocommercegenericapp.R.id.buttonMakePayment);
			findViewById(com.forzaeu.woocommercegenericapp.R.id.progressBar);
			// Button and label texts come from localized strings rather than the layout.
			makePaymentButton.setText(CommonMethods.getLocalizedString(getApplicationContext(),
					com.forzaeu.woocommercegenericapp.R.string.app_text_make_payment));
			paymentMethodLabel.setText(CommonMethods.getLocalizedString(getApplicationContext(),
					com.forzaeu.woocommercegenericapp.R.string.app_text_choose_payment_method));
			emptyMessageView.setText(CommonMethods.getLocalizedString(getApplicationContext(),
					com.forzaeu.woocommercegenericapp.R.string.app_text_no_payment_method));
			CommonMethods.animateView(makePaymentButton);
			CommonMethods.applyButtonShape(appContext, makePaymentButton);
			makePaymentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Stays 0 unless a checked row is found, but it is read only when
					// isPaymentFound is true.
					int selectedPaymentIndex = 0;
					// Payment only proceeds when the stored view-store URL equals the base URL.
					// Otherwise the button is greyed out and a message is shown. The end of onCreate
					// greys it on load as well.
					if (AppConstants.baseUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(appContext))) {
						// With no methods loaded the tap does nothing at all, not even a toast.
						if (paymentMethods.size() != 0) {
							boolean isPaymentFound = false;
							// The checked row is found among the list's child views, and its code
							// is read from that row's textBoxValue view. The first checked row
							// wins, and its list position becomes selectedPaymentIndex.
							if (paymentList.getChildCount() > 0) {
								for (int i = 0; i < paymentList.getChildCount(); i++) {
									RadioButton radioButton = (RadioButton) paymentList.getChildAt(i)
											.findViewById(com.forzaeu.woocommercegenericapp.R.id.radioButton);
									if (radioButton.isChecked()) {
										TextView paymentCodeTextbox = (TextView) paymentList.getChildAt(i)
												.findViewById(com.forzaeu.woocommercegenericapp.R.id.textBoxValue);
										paymentMethodCode = paymentCodeTextbox.getText().toString();
										isPaymentFound = true;
										// Converts the child index into an adapter position; for
										// example, with position 3 as the first visible row and
										// the checked row at child 1, the index is 4.
										selectedPaymentIndex = paymentList.getFirstVisiblePosition() + i;
										break;
									}
								}
							} else {
								// Rows exist in the list but none are laid out yet. isPaymentFound
								// stays false, so the final else below also shows the
								// choose-method toast.
								Toast.makeText(appContext,
										CommonMethods.getLocalizedString(appContext,
												com.forzaeu.woocommercegenericapp.R.string.app_text_no_payment_currently),
										Toast.LENGTH_SHORT).show();
							}
							// PayPal is matched case-insensitively on either "PP" or "payPal". The
							// client id and mode come from the selected method's configurations.
							// getOrderJson is called after paymentMethodCode is set, so the
							// request carries this code.
							if (isPaymentFound && (paymentMethodCode.equalsIgnoreCase("PP") || paymentMethodCode.equalsIgnoreCase("payPal"))) {
								Intent i = new Intent(appContext, PaypalPaymentActivity.class);
								Bundle b = new Bundle();
								b.putString(AppConstants.orderTotalPriceKey, totalAmount);
								b.putString(AppConstants.currencyCodeKey, currencyCode);
								b.putString(AppConstants.currencySymbolKey, currencySymbol);
								b.putString(AppConstants.clientIdKey, paymentMethods.get(selectedPaymentIndex).getConfigurations().getClient_id());
								b.putString(AppConstants.environmentKey,
										paymentMethods.get(selectedPaymentIndex).getConfigurations().getPayment_method_mode());
								b.putString(AppConstants.paymentRequestKey, getOrderJson());
								i.putExtras(b);
								startActivity(i);

							} else if (isPaymentFound && (paymentMethodCode.equalsIgnoreCase("COD") || paymentMethodCode.equalsIgnoreCase("COD"))) {
								showProgress();
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("session_data", appState.getCartSessionData());
								hashMap.put("payment_info", getPaymentInfoJson());
								NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(PaymentMethodsActivity.this)
										.setContext(getApplicationContext()).setURL(AppConstants.endpointCreateOrder)
										.setMessage("PayPalPaymentActivity.java - paymentConfirmation - getting payment confirmation")
										.setHeaderParams(null).setParams(hashMap).setVolleyCallback(new NetworkManager.NetworkCallback() {

											@Override
											public void onError(VolleyError volleyError) {
												hideProgress();
												Toast.makeText(getApplicationContext(),
														CommonMethods.getLocalizedString(appContext,
																com.forzaeu.woocommercegenericapp.R.string.app_text_payment_failed_contact_support),
														Toast.LENGTH_LONG).show();
											}

											@Override
											public void onSuccess(String response) {
												hideProgress();
												try {
													// install_module is read first; getString throws
													// when a key is absent, and the catch below then
													// finishes the screen and shows an error dialog.
													JSONObject serverDataValidate = new JSONObject(response);
													String installModule = serverDataValidate
															.getString("install_module");
													// A non-empty install_module is shown as a warning,
													// and no order status is processed.
													if (!installModule.toString().trim().isEmpty()) {
														CommonMethods.showWarningDialog(PaymentMethodsActivity.this,
																installModule.toString().trim());
													} else {
														String status = serverDataValidate
																.getString("status");
														serverDataValidate.getString("message");
														if (status.equalsIgnoreCase("success")) {
															// Both branches clear the session and show the same
															// toast. Guests who are not logged in go to
															// MainActivity and everyone else goes to
															// OrderHistoryActivity, both with orderPlaced set to
															// success.
															if (!appState.isLoggedIn() && appState.isGuestLogin()) {
																CommonMethods.clearUserSession(appContext,
																		appState, false);
																Toast.makeText(appContext,
																		CommonMethods.getLocalizedString(
																				getApplicationContext(),
																				com.forzaeu.woocommercegenericapp.R.string.app_text_msg_order_placed_email),
																		Toast.LENGTH_SHORT).show();
																Intent i = new Intent(appContext, MainActivity.class);
																Bundle b = new Bundle();
																b.putString("orderPlaced", "success");
																i.putExtras(b);
																startActivity(i);
															} else {
																CommonMethods.clearUserSession(appContext,
																		appState, false);
																Toast.makeText(appContext,
																		CommonMethods.getLocalizedString(
																				getApplicationContext(),
																				com.forzaeu.woocommercegenericapp.R.string.app_text_msg_order_placed_email),
																		Toast.LENGTH_SHORT).show();
																Intent i = new Intent(appContext, OrderHistoryActivity.class);
																Bundle b = new Bundle();
																b.putString("orderPlaced", "success");
																i.putExtras(b);
																startActivity(i);
															}
														} else if (status
																.equalsIgnoreCase("failure")) {
															finish();
															Toast.makeText(appContext,
																	CommonMethods.getLocalizedString(
																			getApplicationContext(),
																			com.forzaeu.woocommercegenericapp.R.string.app_text_msg_went_wrong),
																	Toast.LENGTH_SHORT).show();
														} else {
															finish();
															Toast.makeText(appContext,
																	CommonMethods.getLocalizedString(
																			getApplicationContext(),
																			com.forzaeu.woocommercegenericapp.R.string.app_text_msg_went_wrong),
																	Toast.LENGTH_SHORT).show();
														}
													}
												} catch (Exception e) {
													// finish is called before the dialog is shown, on
													// this same finishing activity.
													finish();
													CommonMethods.showErrorDialog(PaymentMethodsActivity.this, e);
												}
											}
										});
								NetworkManager.getInstance(appContext).sendRequest(networkModel);

							} else if (isPaymentFound) {
								Intent i = new Intent(appContext, MakePaymentActivity.class);
								Bundle b = new Bundle();
								b.putString(AppConstants.orderTotalPriceKey, totalAmount);
								b.putString(AppConstants.currencyCodeKey, currencyCode);
								b.putString(AppConstants.currencySymbolKey, currencySymbol);
								b.putString(AppConstants.clientIdKey, paymentMethods.get(selectedPaymentIndex).getConfigurations().getClient_id());
								b.putString(AppConstants.paymentRequestKey, getOrderJson());
								b.putString(AppConstants.orderMessageKey, orderMessage);
								i.putExtras(b);
								startActivity(i);
							} else {
								Toast.makeText(appContext,
										CommonMethods.getLocalizedString(appContext,
												com.forzaeu.woocommercegenericapp.R.string.app_text_choose_payment_method),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Store URL mismatch: the tap only warns and greys the button.
						Toast.makeText(appContext,
								CommonMethods.getLocalizedString(appContext,
										com.forzaeu.woocommercegenericapp.R.string.app_text_no_make_payment), Toast.LENGTH_SHORT)
								.show();
						makePaymentButton.setBackgroundResource(com.forzaeu.woocommercegenericapp.R.color.dark_gary);
					}
				}
			});

			// Loads the payment methods. The request is sent after the button listener is attached
			// and its result arrives later, so the list stays empty until onSuccess runs.
			showProgress();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("session_data", appState.getCartSessionData());

			NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(PaymentMethodsActivity.this)
					.setContext(getApplicationContext()).setURL(AppConstants.endpointGetMobilePaymentMethods)
					.setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Fetching product details").setHeaderParams(null)
					.setParams(hashMap).setVolleyCallback(new NetworkManager.NetworkCallback() {

						@Override
						public void onError(VolleyError volleyError) {
							// A failed request goes straight to the make-payment fallback, which
							// also finishes this activity.
							hideProgress();
							openMakePayment();
							emptyPaymentLayout.setVisibility(View.VISIBLE);

						}

						@Override
						public void onSuccess(String response) {
							hideProgress();

							try {

								JSONObject serverDataValidate = new JSONObject(response);

								// Same install_module check as the order callback; a non-empty
								// value stops processing with a warning.
								String installModule = serverDataValidate.getString("install_module");

								if (!installModule.toString().trim().isEmpty()) {

									CommonMethods.showWarningDialog(PaymentMethodsActivity.this,
											installModule.toString().trim());

								} else {
									String status = serverDataValidate
											.getString("status");

									if (status.equalsIgnoreCase("success")) {
										// Gson maps the whole response onto Main_Payment_methods,
										// and its array is appended to the list.
										Main_Payment_methods mainPaymentMethods = new Gson().fromJson(response, Main_Payment_methods.class);

										Payment_methods[] payment_methodsArray = mainPaymentMethods.getPayment_methods();
										paymentMethods.addAll(Arrays.asList(payment_methodsArray));
										if (paymentMethods.size() > 0) {
											// PayPal is dropped when the store currency is not among the supported ones
											for (Payment_methods payment_method : paymentMethods) {
												// The PayPal entry stays only when the stored
												// currency code is in
												// AppConstants.supportedCurrencies. The break right
												// after the removal stops the for-each before it
												// steps on the changed list, which would otherwise
												// throw ConcurrentModificationException. Only the
												// first matching entry is removed.
												if (payment_method.getPayment_method_code().equalsIgnoreCase("paypal")) {
													if (Arrays
															.asList(AppConstants.supportedCurrencies)
															.contains(
																	AppPreferences
																			.getCurrencyCode(PaymentMethodsActivity.this
																					.getApplicationContext()))) {

													} else {
														paymentMethods.remove(payment_method);
														break;
													}
												}
											}
										}

										if (paymentMethods.size() > 0) {
											PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(appContext, paymentMethods);
											paymentList.setAdapter(paymentMethodAdapter);
											emptyPaymentLayout.setVisibility(View.GONE);
										} else {
											// Every method was filtered out, so the user goes to
											// the fallback screen.
											openMakePayment();
										}

										PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(appContext, paymentMethods);
										paymentList.setAdapter(paymentMethodAdapter);
										emptyPaymentLayout.setVisibility(View.GONE);
									} else {
										// Any status other than success also falls back to
										// MakePaymentActivity.
										openMakePayment();
									}
								}
							} catch (Exception e) {
								// Parse or mapping failures only reveal the empty-state layout;
								// the screen stays open.
								emptyPaymentLayout.setVisibility(View.VISIBLE);
							}
						}
					});
			NetworkManager.getInstance(appContext).sendRequest(networkModel);
			
			// Greys the button at load under the same store-URL test the click handler uses.
			if (!AppConstants.baseUrl.equalsIgnoreCase(AppPreferences.getViewStoreUrl(appContext))) {
				makePaymentButton.setBackgroundResource(com.forzaeu.woocommercegenericapp.R.color.dark_gary);				
			}			
		}
	}

	/**
	 * Builds the order request sent to both payment screens. user_type is fixed to "registered",
	 * and the same addressId fills both address fields. If put throws JSONException, a toast is
	 * shown and an empty string is returned instead of partial JSON.
	 */
	final String getOrderJson() {
		String orderJson = "";
		JSONObject orderObj = new JSONObject();

		try {
			orderObj.put("email", CommonMethods.getActiveUserEmail(appContext));
			orderObj.put("user_type", "registered");
			orderObj.put("cart_data", appState.getCartSessionData());
			orderObj.put("coupon", appState.getCartSessionData());
			orderObj.put("voucher", appState.getVoucher());
			orderObj.put("shipping_address_id", addressId);
			orderObj.put("billing_address_id", addressId);
			orderObj.put("shipping_method_code", appState.getShippingMethodCode());
			orderObj.put("payment_method_code", paymentMethodCode);
			orderJson = orderObj.toString();
		} catch (JSONException e) {
			Toast.makeText(appContext, "Shipping Address JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return orderJson;
	}

	/**
	 * Turns the cache map of product id to shipping id into a JSON array; for example, {"12":"3"}
	 * becomes [{"product_id":"12","shipping_id":"3"}]. A null cache gives "[]". A JSONException
	 * returns "[]" from the separate empty array rather than the items built so far.
	 */
	private String getProductShippingJson() {
		String productShippingJsonString = "";
		HashMap<String, String> cache = appState.getCache();
		JSONArray productShippingJSONArray = new JSONArray();
		if (cache != null) {
			if (cache.size() >= 0) {
				JSONArray productShippingArray = new JSONArray();
				for (Map.Entry<String, String> item : cache.entrySet()) {
					JSONObject itemObj = new JSONObject();
					try {
						itemObj.put("product_id", item.getKey());
						itemObj.put("shipping_id", item.getValue());
						productShippingArray.put(itemObj);
					} catch (JSONException e) {
						productShippingJsonString = productShippingJSONArray.toString();
						return productShippingJsonString;
					}
				}

				productShippingJsonString = productShippingArray.toString();
			} else {
				productShippingJsonString = productShippingJSONArray.toString();
			}
		} else {
			productShippingJsonString = productShippingJSONArray.toString();
		}

		return productShippingJsonString;
	}

	private MaterialDialog progressDialog;

	/**
	 * Hides any earlier dialog before building a new one, so a dialog still showing is not left
	 * behind when the field is replaced. The stored font path has "fonts/" removed, for example
	 * "fonts/a.ttf" becomes "a.ttf", and the result is given as both typefaces. progress(true, 0)
	 * makes it indeterminate.
	 */
	final void showProgress() {

		hideProgress();
		MaterialDialog.Builder dialog = new MaterialDialog.Builder(this)
				.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""),
						AppPreferences.getFontType(appContext).replace("fonts/", ""))
				.title(CommonMethods.getLocalizedString(getApplicationContext(), com.forzaeu.woocommercegenericapp.R.string.app_text_wait))
				.content(CommonMethods.getLocalizedString(getApplicationContext(), com.forzaeu.woocommercegenericapp.R.string.app_text_loading))
				.progress(true, 0);
		progressDialog = dialog.build();
		progressDialog.show();
	}

	/**
	 * Payment details for the cash-on-delivery order: empty transaction id and a fixed "approved"
	 * status. The amount has the symbol removed, for example "$25.00" with symbol "$" gives
	 * "25.00". Any exception is swallowed; when totalAmount is null the replace throws, so amount
	 * and status are left out of the returned JSON.
	 */
	final String getPaymentInfoJson() {

		JSONObject paymentObj = new JSONObject();

		try {

			paymentObj.put("payment_method_name", paymentMethodName);
			paymentObj.put("payment_method_code", paymentMethodCode);
			paymentObj.put("transaction_id", "");
			paymentObj.put("amount", totalAmount.replace(currencySymbol, ""));
			paymentObj.put("status", "approved");

		} catch (Exception e) {

		}

		return paymentObj.toString();
	}

	/**
	 * Uses hide rather than dismiss; dismissal happens in onPause and onDestroy.
	 */
	public final void hideProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.hide();
		}
	}
	
	 /**
	  * Forwards the per-product shipping JSON, address id, order JSON and order message. This
	  * activity then finishes, so Back does not return to the payment list.
	  */
	 public final void openMakePayment()
	  {
	    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MakePaymentActivity instance
	    // in the task, if one exists, rather than stacking another on top.
	    Intent intent = new Intent(this, MakePaymentActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    Bundle bundle = new Bundle();
	    bundle.putString(AppConstants.ppShippingsKey, getProductShippingJson());
	    bundle.putString(AppConstants.shippingAddressIdKey, this.addressId);
	    bundle.putString(AppConstants.paymentRequestKey, getOrderJson());
	    bundle.putString(AppConstants.orderMessageKey, this.orderMessage);
	    intent.putExtras(bundle);
	    startActivity(intent);
	    finish();
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button closes this screen and reports the item as handled; other
		// items go to the default handling.
		boolean isHomeButtonClicked = false;

		if (item.getItemId() == android.R.id.home) {
			isHomeButtonClicked = true;
			finish();
		} else {

			isHomeButtonClicked = super.onOptionsItemSelected(item);
		}

		return isHomeButtonClicked;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not outlive the activity window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Also runs when another screen is started from here, so a progress dialog does not remain
		// over the next activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
