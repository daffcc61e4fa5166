/*
 * Displays the shopper's cart and the controls around it. onCreate reads the intent extras, binds
 * the views and hides the cart cards, then sends either a reorder request or a plain cart fetch
 * through NetworkManager. renderCart turns a cart JSON string into one CartItemFragment per
 * product and a single CartTotalFragment, and sets the gift wrap, delay shipping, voucher and
 * checkout controls from the same response. It depends on the views bound in onCreate, so it must
 * not run before them. The tags recorded in fragmentTags let each render remove the previous
 * render's item fragments. The ids stored by showUpdateQuantityPanel feed buildQuantityUpdateJson,
 * and pull-to-refresh sends the fetch again.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.fragments.CartItemFragment;
import com.jaldeza.woocommercegenericapp.fragments.CartTotalFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.cart.Main_Cart;
import com.jaldeza.woocommercegenericapp.models.cart.Products;
import com.jaldeza.woocommercegenericapp.models.cart.Total;
import com.jaldeza.woocommercegenericapp.models.cart.Vouchers;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBagActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
	private CardView delayShippingCard;
	Button continueToCheckoutButton;
	Button applyCouponButton;
	private Button removeCouponButton;
	Button applyVoucherButton;
	Button goToHomeButton;
	Button updateQuantityButton;
	Button continueShoppingButton;
	RelativeLayout updateQuantityPanel;
	private LinearLayout cartItemsLayout;
	LinearLayout subTotalLayout;
	LinearLayout couponLabelLayout;
	LinearLayout couponHeadingLayout;
	LinearLayout voucherHeadingLayout;
	LinearLayout emptyCartLayout;
	private MaterialDialog progressDialog;
	GlobalClass appState;
	Context appContext;
	private Menu optionsMenu;
	ProgressBar progressBar;
	SwipeRefreshLayout swipeRefreshLayout;
	ScrollView productInfoScrollView;
	CheckBox giftWrapCheckBox;
	EditText couponCodeField;
	EditText voucherCodeField;
	EditText quantityField;
	EditText giftWrapMessageField;
	CardView applyCouponCard;
	CardView applyVoucherCard;
	CardView giftWrapCard;
	ImageButton couponToggleButton;
	ImageButton voucherToggleButton;
	LinearLayout couponPanel;
	LinearLayout voucherPanel;
	LinearLayout voucherLabelLayout;
	LinearLayout continueToCheckoutLayout;
	CheckBox delayShippingCheckBox;
	TextView appliedCouponsText;
	private TextView appliedVouchersText;
	private TextView applyCouponHeading;
	private TextView applyVoucherHeading;
	private TextView emptyCartText;
	private TextView updateQuantityHeading;
	private TextView giftWrapHeading;
	private TextView delayShippingHeading;
	private TextView addMoreText;
	/**
	 * Reset to false at the start of every renderCart call, then set to true if any rendered
	 * product reports no stock.
	 */
	boolean hasOutOfStock = false;
	/**
	 * Starts false, and the home button in onOptionsItemSelected is handled here only once it is
	 * true; until then the press goes to the superclass.
	 */
	boolean dataLoaded = false;
	/**
	 * Starts as the bare endpoint path; onCreate puts the stored store URL in front of it and
	 * appends the app version.
	 */
	private String shoppingCartUrl = AppConstants.endpointGetCartDetails;
	/**
	 * This field and the next two are set together by showUpdateQuantityPanel and read by
	 * buildQuantityUpdateJson, so the panel must be opened for a line before its update body is
	 * built.
	 */
	private String selectedProductId = "";
	private String customizationFieldId = "";
	private String productAttributeId = "";
	/**
	 * Order id from the intent extras. When non-empty, onCreate sends a reorder request instead of
	 * the normal cart fetch.
	 */
	private String reorderOrderId = "";
	/**
	 * Tags of every cart item fragment added by renderCart, so that removeCartFragments can find
	 * and remove them before the next render.
	 */
	private ArrayList<String> fragmentTags = new ArrayList<String>();

	@Override
	public void onBackPressed() {
		// Cart item transactions are added to the back stack, so super may only pop a fragment;
		// the finish call below closes the activity in either case.
		super.onBackPressed();
		if (optionsMenu != null) {
			CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
		}
		finish();
	}

	/**
	 * renders the cart items from the json response
	 * @param cartJson :: cart items in json format
	 * @return boolean :: whether the cart has products
	 */
	public final boolean renderCart(String cartJson) {
		// Stays false on a parse error, on any exception while building the UI, or when the
		// product array is empty, so callers can show the empty-cart state.
		boolean cartAvailable = false;
		try {
			hasOutOfStock = false;
			// The server sends HTML entities inside JSON strings. The regex replacement turns
			// &quot; into a backslash and a quote, so a value like 5&quot; box becomes 5\" box and
			// still parses as the string 5" box.
			cartJson = cartJson.replaceAll("&quot;", "\\\\\"");
			cartJson = cartJson.replaceAll("&amp;", "&");
			JSONObject json = new JSONObject(cartJson);
			// The inner catch covers Gson mapping and any missing or null field read below; either
			// error dialog leaves cartAvailable false.
			try {
				Gson gson = new Gson();
				Main_Cart cart = gson.fromJson(json.toString(), Main_Cart.class);
				// Removes the previous render's item fragments before new ones are added, so a
				// refresh does not duplicate lines.
				removeCartFragments();
				if (cart.getProducts().length > 0) {
					for (Products cartProduct : cart.getProducts()) {
						// Tag example: product 42, attribute 7, gift flag 0 and at least one
						// customizable item give cartProductfragment_42_7_0_1. The trailing 0 or 1
						// records whether customizations exist, so the same product with and
						// without them gets different tags.
						String fragemntTag =
								"cartProductfragment_" + cartProduct.getProduct_id() + "_" + cartProduct.getId_product_attribute() + "_"
										+ cartProduct.getIs_gift_product() + "_" + (cartProduct.getCustomizable_items().length > 0 ? "1"
										: "0");
						FragmentManager manager = getSupportFragmentManager();
						// Each product is committed in its own transaction, so the lines appear in
						// array order.
						FragmentTransaction transaction = manager.beginTransaction();
						Fragment cartProductFragment = new CartItemFragment();
						Bundle bundle = new Bundle();
						bundle.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.CategoryProductsActivity");
						bundle.putString("fragmentActivity", "Shopping Bag");
						bundle.putSerializable("productInfo", cartProduct);
						cartProductFragment.setArguments(bundle);
						fragmentTags.add(fragemntTag);
						transaction.add(cartItemsLayout.getId(), cartProductFragment, fragemntTag);
						transaction.addToBackStack(fragemntTag);
						transaction.commit();
						if (!cartProduct.getStock()) {
							hasOutOfStock = true;
						}
					}
					showCartTotals(cart.getTotal(), cart.getVouchers());
					// The server flags are compared as the strings "1"; any other value counts as
					// off.
					if ((cart.getGift_wrapping().getAvailable().equalsIgnoreCase("1"))) {
						giftWrapCard.setVisibility(View.VISIBLE);
						if ((cart.getGift_wrapping().getCost_text() != null) && !(cart.getGift_wrapping().getCost_text().trim().isEmpty())) {
							giftWrapHeading.setText(
									CommonMethods.getLocalizedString(appContext, R.string.app_text_gift) + "  " + cart.getGift_wrapping().getCost_text()
											.trim());
						}
						// The message field is filled only when wrapping is applied; when it is
						// not, the checkbox is cleared but any text already in the field is left
						// as it was.
						if (cart.getGift_wrapping().getApplied().equalsIgnoreCase("1")) {
							giftWrapCheckBox.setChecked(true);
							if (!(cart.getGift_wrapping().getMessage().trim().isEmpty())) {
								giftWrapMessageField.setText(cart.getGift_wrapping().getMessage().trim());
							} else {
								giftWrapMessageField.setText("");
							}
						} else {
							giftWrapCheckBox.setChecked(false);
						}
					} else {
						giftWrapCard.setVisibility(View.GONE);
					}
					// A missing delay_shipping object hides the card rather than failing.
					if (cart.getDelay_shipping() != null && cart.getDelay_shipping().getAvailable().equalsIgnoreCase("1")) {
						delayShippingCard.setVisibility(View.VISIBLE);
						if (cart.getDelay_shipping().getApplied().equalsIgnoreCase("1")) {
							delayShippingCheckBox.setChecked(true);
						} else {
							delayShippingCheckBox.setChecked(false);
						}
					} else {
						delayShippingCard.setVisibility(View.GONE);
					}
					if (cart.getVoucher_allowed().equalsIgnoreCase("1")) {
						applyVoucherCard.setVisibility(View.VISIBLE);
						// When vouchers are allowed but no voucher HTML is sent, the previous text
						// stays in appliedVouchersText.
						if ((cart.getVoucher_html() != null) && !(cart.getVoucher_html().trim().isEmpty())) {
							appliedVouchersText.setText(Html.fromHtml(cart.getVoucher_html().trim()));
						}
					} else {
						appliedVouchersText.setText("");
						applyVoucherCard.setVisibility(View.GONE);
					}
					// A non-empty minimum-purchase message replaces the checkout label and disables
					// the button (the click listener set after rendering makes any view clickable
					// again). The normal label and shape return once the server sends an empty
					// message.
					if (!(cart.getMinimum_purchase_message().trim().isEmpty())) {
						continueToCheckoutButton.setBackgroundResource(R.drawable.disable_button_shape);
						continueToCheckoutButton.setText(cart.getMinimum_purchase_message().trim());
						continueToCheckoutButton.setEnabled(false);
					} else {
						CommonMethods.applyButtonShape(appContext, continueToCheckoutButton);
						continueToCheckoutButton
								.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_continue_checkout));
						continueToCheckoutButton.setEnabled(true);
					}
					// Stored for the checkout flow; a missing flag is saved as "0", so guest
					// checkout counts as off.
					if (cart.getGuest_checkout_enabled() != null) {
						AppPreferences.saveGuestCheckoutAllowed(appContext, cart.getGuest_checkout_enabled().trim());
					} else {
						AppPreferences.saveGuestCheckoutAllowed(appContext, "0");
					}
					// Set only after every control has been updated, so an exception part-way
					// through still returns false even though some fragments were already added.
					cartAvailable = true;
				}
			} catch (Exception exception) {
				CommonMethods.showErrorDialog(this, exception);
			}
		} catch (JSONException jsonException) {
			CommonMethods.showErrorDialog(this, jsonException);
		}
		return cartAvailable;
	}

	/**
	 * Puts the totals and the vouchers in a new CartTotalFragment. The totals array is copied into
	 * an ArrayList because a Bundle takes a Serializable, while the vouchers array is passed as it
	 * is. replace with a fixed tag keeps at most one totals fragment in subTotalLayout.
	 */
	private void showCartTotals(Total[] totals, Vouchers[] vouchers) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ArrayList<Total> totalsArrayList = new ArrayList<Total>();
		for (Total total : totals) {
			totalsArrayList.add(total);
		}
		Fragment cartTotalFragment = new CartTotalFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ShoppingBagActivity");
		bundle.putSerializable("attributesHashMap", totalsArrayList);
		bundle.putSerializable("discountsHashMap", vouchers);
		cartTotalFragment.setArguments(bundle);
		transaction.replace(subTotalLayout.getId(), cartTotalFragment, "cartTotalAmountFragment");
		transaction.commit();
	}

	/**
	 * Opens the bottom quantity panel for one cart line. It fills the field with that line's
	 * current quantity and remembers the product, attribute and customization ids so that
	 * buildQuantityUpdateJson can describe the same line later.
	 */
	public final void showUpdateQuantityPanel(String productQtyArg, String productIdArg, String productAttributeIdArg,
			String customizationFieldIdAmt) {
		quantityField.setText(productQtyArg);
		selectedProductId = productIdArg;
		productAttributeId = productAttributeIdArg;
		customizationFieldId = customizationFieldIdAmt;
		updateQuantityPanel.setVisibility(View.VISIBLE);
		Animation bottomUp = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
		updateQuantityPanel.startAnimation(bottomUp);
		bottomUp.setDuration(AppConstants.delayMillis);
	}

	/**
	 * Closes the keyboard first so it does not stay over the screen once the panel is gone, then
	 * hides the panel and plays the slide-down animation.
	 */
	public final void hideUpdateQuantityPanel() {
		hideKeyboard();
		updateQuantityPanel.setVisibility(View.GONE);
		Animation bottomDown = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
		updateQuantityPanel.startAnimation(bottomDown);
		bottomDown.setDuration(AppConstants.delayMillis);
	}

	/**
	 * Looks up each recorded tag and removes the fragment found; tags whose fragment no longer
	 * exists are skipped, so stale tags do no harm.
	 */
	private void removeCartFragments() {
		for (String tag : fragmentTags) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			Fragment fragment = manager.findFragmentByTag(tag);
			if (fragment != null) {
				transaction.remove(fragment);
				transaction.commit();
			}
		}
	}

	/**
	 * Shows a one-button dialog with the success title and the given message, using the stored
	 * font with its fonts/ prefix removed, as the other dialogs do.
	 */
	public final void showSuccessDialog(String msg) {
		new MaterialDialog.Builder(this)
				.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""),
						AppPreferences.getFontType(appContext).replace("fonts/", ""))
				.title(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_success)).titleColorRes(R.color.intro_social_color).content(msg)
				.contentColorRes(R.color.dark_black).positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay)).show();
	}

	public final void showProgressDialog() {
		// The reference is kept so hideProgressDialog can close it. Each call dismisses the
		// earlier dialog, then builds a new one and overwrites the reference.
		hideProgressDialog();
		progressDialog = new MaterialDialog.Builder(this)
				.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""),
						AppPreferences.getFontType(appContext).replace("fonts/", ""))
				.title(CommonMethods.getLocalizedString(appContext, R.string.app_text_wait))
				.content(CommonMethods.getLocalizedString(appContext, R.string.app_text_loading)).progress(true, 0).build();
		progressDialog.show();
	}

	/**
	 * Same as the success dialog but with the failure title and colours; onCreate uses it for the
	 * out-of-stock notice.
	 */
	public final void showFailureDialog(String msg) {
		new MaterialDialog.Builder(this)
				.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""),
						AppPreferences.getFontType(appContext).replace("fonts/", ""))
				.title(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_failure)).titleColorRes(R.color.gplus_color_2).content(msg)
				.contentColorRes(R.color.dark_black).positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay)).positiveColorRes(R.color.white).show();
	}

	public final void hideProgressDialog() {
		// Does nothing if no progress dialog has been shown yet. Dismissing (not hiding) lets
		// its window go.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bag lists its lines and totals again from the store's answer, and fragmentTags
		// starts empty, so lines restored from an earlier instance (after a rotation) are let go
		// first.
		CommonMethods.removeRestoredFragments(this);
		setContentView(R.layout.activity_shopping_bag);
		appContext = getApplicationContext();
		appState = ((GlobalClass) appContext);
		ActionBar actionBar = getActionBar();
		CommonMethods.setActionBarTitleOrDefault(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_bag));
		CommonMethods.applyActionBarColor(appContext, actionBar);
		// Without a network connection the no-internet screen opens, and no views are bound and no
		// request is sent.
		if (!CommonMethods.isNetworkConnected(appContext)) {
			CommonMethods.openNoInternetScreen(this);
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(AppConstants.productOutOfStockKey)) {
					showFailureDialog(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_out_stock));
				}
				// A non-empty cart id from the intent becomes the session value (stored as the
				// user name) and is saved to preferences; an empty one leaves the current session
				// alone.
				if (extras.containsKey(AppConstants.cartIdKey)) {
					if (!(extras.getString(AppConstants.cartIdKey).trim().isEmpty())) {
						appState.setUserName(extras.getString(AppConstants.cartIdKey));
						AppPreferences.saveCartSessionAndRegisterFcm(appContext, extras.getString(AppConstants.cartIdKey));
					}
				}
				// Only a non-empty order id switches onCreate to the reorder request below.
				if (extras.containsKey(AppConstants.orderIdKey)) {
					if (!(extras.getString(AppConstants.orderIdKey).trim().isEmpty())) {
						reorderOrderId = extras.getString(AppConstants.orderIdKey);
					}
				}
			}
			productInfoScrollView = ((ScrollView) findViewById(R.id.scrollViewProductInfo));
			progressBar = ((ProgressBar) findViewById(R.id.progressBar));
			// The progress bar is shown here; nothing in this class hides it again.
			progressBar.setVisibility(View.VISIBLE);
			cartItemsLayout = ((LinearLayout) findViewById(R.id.linearLayoutAddFragmentCartItems));
			subTotalLayout = ((LinearLayout) findViewById(R.id.linearLayoutAddFragmentSubTotal));
			couponPanel = ((LinearLayout) findViewById(R.id.linearLayoutEnterCouponPanel));
			couponLabelLayout = ((LinearLayout) findViewById(R.id.linearLayoutCouponLabel));
			voucherPanel = ((LinearLayout) findViewById(R.id.linearLayoutEnterVoucherPanel));
			voucherLabelLayout = ((LinearLayout) findViewById(R.id.linearLayoutVoucherLabel));
			couponHeadingLayout = ((LinearLayout) findViewById(R.id.linearLayoutCouponHeadingPanel));
			voucherHeadingLayout = ((LinearLayout) findViewById(R.id.linearLayoutVoucherHeadingPanel));
			continueToCheckoutLayout = ((LinearLayout) findViewById(R.id.linearLayoutContinueToCheckOutButton));
			emptyCartLayout = ((LinearLayout) findViewById(R.id.linearLayoutEmptyShoppingCart));
			updateQuantityPanel = ((RelativeLayout) findViewById(R.id.relativeLayoutUpdateQuantity));
			applyCouponCard = ((CardView) findViewById(R.id.cardViewApplyCoupon));
			applyVoucherCard = ((CardView) findViewById(R.id.cardViewApplyVoucher));
			giftWrapCard = ((CardView) findViewById(R.id.cardViewGiftWrap));
			delayShippingCard = ((CardView) findViewById(R.id.cardViewDelayShipping));
			giftWrapCheckBox = ((CheckBox) findViewById(R.id.checkBoxGiftWrap));
			delayShippingCheckBox = ((CheckBox) findViewById(R.id.checkBoxDelayShipping));
			continueToCheckoutButton = ((Button) findViewById(R.id.buttonContinueToCheckOut));
			applyCouponButton = ((Button) findViewById(R.id.buttonApplyCoupon));
			removeCouponButton = ((Button) findViewById(R.id.buttonRemoveCoupon));
			applyVoucherButton = ((Button) findViewById(R.id.buttonApplyVoucher));
			updateQuantityButton = ((Button) findViewById(R.id.buttonUpdateQuantity));
			continueShoppingButton = ((Button) findViewById(R.id.buttonContinueShopping));
			appliedCouponsText = ((TextView) findViewById(R.id.txtViewAppliedCoupons));
			appliedVouchersText = ((TextView) findViewById(R.id.txtViewAppliedVouchers));
			applyCouponHeading = ((TextView) findViewById(R.id.textViewApplyCouponHeading));
			applyVoucherHeading = ((TextView) findViewById(R.id.textViewApplyVoucherHeading));
			giftWrapHeading = ((TextView) findViewById(R.id.textViewGiftWrapHeading));
			delayShippingHeading = ((TextView) findViewById(R.id.textViewDelayShippingHeading));
			emptyCartText = ((TextView) findViewById(R.id.textViewEmptyShoppingCart));
			updateQuantityHeading = ((TextView) findViewById(R.id.textViewUpdateQuantity));
			addMoreText = ((TextView) findViewById(R.id.textViewAddMoreToPlaceOrder));
			couponCodeField = ((EditText) findViewById(R.id.editTextCouponCode));
			voucherCodeField = ((EditText) findViewById(R.id.editTextVoucherCode));
			quantityField = ((EditText) findViewById(R.id.editTextUpdateQuantity));
			giftWrapMessageField = ((EditText) findViewById(R.id.editTextGiftWrap));
			couponToggleButton = ((ImageButton) findViewById(R.id.imageButtonCouponViewLessMore));
			voucherToggleButton = ((ImageButton) findViewById(R.id.imageButtonVoucherViewLessMore));
			goToHomeButton = ((Button) findViewById(R.id.buttonGoToHomePage));
			swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_view));
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setColorSchemeColors(Color.YELLOW, Color.RED, Color.BLUE, Color.MAGENTA);
			// The pull distance is in pixels, so 20 starts a refresh after a very short pull.
			swipeRefreshLayout.setDistanceToTriggerSync(20);
			swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
			swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.LTGRAY);
			CommonMethods.applyButtonShape(appContext, continueToCheckoutButton);
			CommonMethods.animateView(continueToCheckoutButton);
			CommonMethods.animateView(applyCouponButton);
			CommonMethods.animateView(removeCouponButton);
			CommonMethods.animateView(applyVoucherButton);
			CommonMethods.animateView(updateQuantityButton);
			CommonMethods.animateView(continueShoppingButton);
			applyVoucherHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply_voucher));
			voucherCodeField
					.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_entry_voucher_code));
			applyVoucherButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply));
			giftWrapMessageField.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_entry_message));
			delayShippingHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_available_first));
			updateQuantityHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_update_quantity));
			quantityField.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_enter_quantity));
			updateQuantityButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply));
			emptyCartText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_empty_cart));
			goToHomeButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_goto_home));
			continueShoppingButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_continue_shopping));
			continueToCheckoutButton
					.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_continue_checkout));
			addMoreText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_add_more_in_cart));
			applyCouponHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply_coupon));
			applyCouponButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_apply));
			// Opening the bag clears any guest login, and a shopper who is not logged in also
			// loses the stored email.
			AppPreferences.saveLoggedInGuest(appContext, false);
			appState.setGuestLogin(false);
			if (!(appState.isLoggedIn())) {
				appState.setUserEmail("");
			}
			// These sections stay hidden until a cart response has been rendered; the voucher card
			// is turned on again by renderCart when vouchers are allowed.
			applyCouponCard.setVisibility(View.GONE);
			applyVoucherCard.setVisibility(View.GONE);
			productInfoScrollView.setVisibility(View.GONE);
			continueToCheckoutLayout.setVisibility(View.GONE);
			shoppingCartUrl = AppPreferences.getViewStoreUrl(appContext) + shoppingCartUrl;
			shoppingCartUrl = shoppingCartUrl + AppConstants.appVersion;
			// A reorder request answers with the cart, so the normal fetch below is sent only
			// without one; both racing would render the cart twice, in whatever order they return.
			if (!(reorderOrderId.trim().isEmpty())) {
				String order_id = reorderOrderId;
				HashMap<String, String> re_orderHashmap = new HashMap<String, String>();
				// The reorder body carries an empty cart_products array, the session value, the
				// cached shipping choices and the order id.
				re_orderHashmap.put("cart_products", buildCartProductsJson());
				re_orderHashmap.put("session_data", appState.getUserName());
				re_orderHashmap.put("pp_shippings", buildShippingsJson());
				re_orderHashmap.put("order_id", order_id);
				NetworkModel network = new NetworkModel(getApplicationContext())
						.setActivity(this)
						.setContext(getApplicationContext())
						.setURL(AppConstants.endpointReorder)
						.setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Re-order product details")
						.setHeaderParams(null).setParams(re_orderHashmap).setVolleyCallback(new ReorderCallback(this));
				NetworkManager.getInstance(appContext).sendRequest(network);
				// The empty-cart layout is hidden while the reorder is pending.
				emptyCartLayout.setVisibility(View.GONE);
			} else {
			//--------------------- Shopping cart fetch start---------------------
			HashMap<String, String> shoppingCartHashmap = new HashMap<String, String>();
			// The first fetch sends only the session value, unlike the refresh request, which also
			// sends the product and shipping arrays.
			shoppingCartHashmap.put("session_data", appState.getUserName());
			NetworkModel network = new NetworkModel(getApplicationContext())
					.setActivity(this)
					.setContext(getApplicationContext())
					.setURL(AppConstants.endpointGetCartDetails)
					.setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Fetching product details")
					.setHeaderParams(null).setParams(shoppingCartHashmap).setVolleyCallback(new CartFetchCallback(this));
			NetworkManager.getInstance(appContext).sendRequest(network);
			//--------------------- Shopping cart fetch end---------------------
			}
		}
	}

	/**
	 * Shows only the empty-cart layout. It also clears the voucher and cart session data in
	 * appState; the coupon handler stores the applied coupon code as that session data.
	 */
	public final void showEmptyCart() {
		appState.setVoucher("");
		appState.setCartSessionData("");
		productInfoScrollView.setVisibility(View.GONE);
		applyCouponCard.setVisibility(View.GONE);
		applyVoucherCard.setVisibility(View.GONE);
		continueToCheckoutLayout.setVisibility(View.GONE);
		emptyCartLayout.setVisibility(View.VISIBLE);
		subTotalLayout.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when no view has focus, since the keyboard is closed through the focused view's
	 * window token.
	 */
	final void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Builds the pp_shippings array from the shipping map cached in appState, read as product id
	 * to shipping id. Example: a map holding 12 to 3 gives
	 * [{"product_id":"12","shipping_id":"3"}]. A null map gives "[]", and a JSONException part-way
	 * through drops every entry and also returns "[]".
	 */
	final String buildShippingsJson() {
		HashMap<String, String> shippings = appState.getCache();
		JSONArray jsonArrayPPShippings = new JSONArray();
		JSONArray jsonArrayEmpty = new JSONArray();
		if ((shippings != null) && (shippings.size() >= 0)) {
			for (Map.Entry<String, String> pair : shippings.entrySet()) {
				JSONObject jsonObjectMain = new JSONObject();
				try {
					jsonObjectMain.put("product_id", pair.getKey());
					jsonObjectMain.put("shipping_id", pair.getValue());
					jsonArrayPPShippings.put(jsonObjectMain);
				} catch (JSONException exception) {
					return jsonArrayEmpty.toString();
				}
			}
			return jsonArrayPPShippings.toString();
		} else {
			return jsonArrayEmpty.toString();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the stored language on every return to the foreground, so a language changed
		// elsewhere takes effect here.
		CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Always yields {"cart_products":[]}. On an exception it shows a toast and returns an empty
	 * string, which is then sent as the parameter value.
	 */
	final String buildCartProductsJson() {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("cart_products", jsonArray);
			return jsonObject.toString();
		} catch (Exception exception) {
			Toast.makeText(appContext,
					CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " + exception.getMessage(),
					Toast.LENGTH_LONG).show();
			exception.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds the quantity update body for the line chosen in showUpdateQuantityPanel. Example with
	 * product 42, attribute 7, no customization and quantity 3:
	 * {"cart_products":[{"product_id":"42","quantity":"3","id_product_attribute":"7","id_customization_field":""}]}.
	 */
	final String buildQuantityUpdateJson(String productQtyArg) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObjectContents = new JSONObject();
		try {
			// The line's id goes under product_id or cart_id depending on which shop type the
			// platform constant matches; if it matches neither, the object has no id key.
			if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeWoocommerce)) {
				jsonObjectContents.put("product_id", selectedProductId);
			}
			if (AppConstants.platformWoocommerce.equalsIgnoreCase(AppConstants.shopTypeMagento)) {
				jsonObjectContents.put("cart_id", selectedProductId);
			}
			jsonObjectContents.put("quantity", productQtyArg);
			jsonObjectContents.put("id_product_attribute", productAttributeId);
			jsonObjectContents.put("id_customization_field", customizationFieldId);
			jsonArray.put(jsonObjectContents);
			jsonObject.put("cart_products", jsonArray);
			return jsonObject.toString();
		} catch (Exception exception) {
			Toast.makeText(appContext,
					CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " + exception.getMessage(),
					Toast.LENGTH_LONG).show();
			exception.printStackTrace();
			// On failure the caller receives an empty string instead of JSON, after a toast has
			// shown the exception message.
			return "";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; the menu is only kept so that the back and home paths can refresh
		// its badges.
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Until dataLoaded is true the home press is not handled here and goes to the superclass.
		if (dataLoaded) {
			if (id == android.R.id.home) {
				if (optionsMenu != null) {
					CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
				}
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		final ShoppingBagActivity activity = this;
		// The request starts 500 ms after the pull. CartRefreshCallback turns the spinner off
		// again.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				HashMap<String, String> shoppingCartHashMap = new HashMap<String, String>();
				shoppingCartHashMap.put("cart_products", buildCartProductsJson());
				// Unlike the first fetch, double quotes are removed from the session value before
				// it is sent.
				shoppingCartHashMap.put("session_data", appState.getUserName().replace("\"", ""));
				shoppingCartHashMap.put("pp_shippings", buildShippingsJson());
				NetworkModel network = new NetworkModel(getApplicationContext())
						.setActivity(activity)
						.setContext(getApplicationContext())
						.setURL(AppConstants.endpointGetCartDetails)
						.setMessage("ShoppingBagActivity.java - showShoppingCartDetails - Fetching product details")
						.setHeaderParams(null).setParams(shoppingCartHashMap).setVolleyCallback(new CartRefreshCallback(activity));
				NetworkManager.getInstance(appContext).sendRequest(network);
			}
		}, 500);
	}
}
