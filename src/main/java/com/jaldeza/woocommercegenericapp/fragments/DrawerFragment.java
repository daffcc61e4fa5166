/*
 * Builds and runs the app's navigation drawer from the store's home data and the current login
 * state. The host calls onHomeLoaded with a Home object. That method saves the marketplace and
 * seller flags and appends the fixed entries and the categories to the shared menuItems list. It
 * then calls loadMenuItems, which appends contact, CMS, language, currency, login or logout and
 * share-log entries and binds the list to a DrawerMenuAdapter. onStart fills the header name and
 * picture according to whether the session is Google, Facebook or registered. Taps come back to
 * onPageRequested as an index into menuItems. onCreateView must run first because it sets context
 * and globalClass, and setupDrawer must run before a tap closes the drawer.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.forzaeu.woocommercegenericapp.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.AboutUsActivity;
import com.jaldeza.woocommercegenericapp.CategoryProductsActivity;
import com.jaldeza.woocommercegenericapp.LoginSignupActivity;
import com.jaldeza.woocommercegenericapp.MainActivity;
import com.jaldeza.woocommercegenericapp.OrderHistoryActivity;
import com.jaldeza.woocommercegenericapp.SellerAdminActivity;
import com.jaldeza.woocommercegenericapp.SellersListActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.RoundedCornersTransformation;
import com.jaldeza.woocommercegenericapp.classes.SimpleEntry;
import com.jaldeza.woocommercegenericapp.customs.DrawerMenuAdapter;
import com.jaldeza.woocommercegenericapp.listeners.PageRequestListener;
import com.jaldeza.woocommercegenericapp.models.home.Cms_links;
import com.jaldeza.woocommercegenericapp.models.home.Currency;
import com.jaldeza.woocommercegenericapp.models.home.Home;
import com.jaldeza.woocommercegenericapp.models.home.Lang_list;
import com.jaldeza.woocommercegenericapp.models.home.Menu_Categories;
import com.jaldeza.woocommercegenericapp.models.home.Menu_Category_Item;
import com.jaldeza.woocommercegenericapp.models.home.Second_children;

import java.util.ArrayList;

/**
 * Implements the Google connection-failure listener needed by enableAutoManage, and the page
 * listener through which the menu adapter reports taps.
 */
public class DrawerFragment extends Fragment implements
		GoogleApiClient.OnConnectionFailedListener,
		PageRequestListener {

	/**
	 * Set only by setupDrawer and null until then; toggleDrawer and closeDrawer check for null,
	 * onPageRequested does not.
	 */
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Application context set in onCreateView; used for preferences, localized strings, toasts and
	 * Picasso tags.
	 */
	Context context;
	private TextView userNameView;
	private ImageView profileImage;

	private LinearLayout upperSection;
	private RecyclerView recyclerView;
	private DrawerMenuAdapter menuAdapter;

	private GoogleApiClient googleApiClient;
	
	/**
	 * Created in onCreateView; onStart only checks it for null.
	 */
	private SimpleEntry profileHeader;

	GlobalClass globalClass;
	/**
	 * Localized titles kept so onPageRequested can compare tapped names. shareLogLabel is set in
	 * loadMenuItems and homeLabel in onHomeLoaded, and both are null before that;
	 * equalsIgnoreCase(null) returns false, so no tap matches them early.
	 */
	private String shareLogLabel;
	private String homeLabel;
	/**
	 * Both stay empty unless Home supplies an availability flag, so the contact entry appears only
	 * when the server sends "1".
	 */
	private String contactUsLink = "";
	private String contactUsAvailable = "";

	/**
	 * The single list handed to the adapter; entries are only appended, so drawer order is call
	 * order, and onPageRequested indexes straight into it.
	 */
	private ArrayList<Menu_Category_Item> menuItems = new ArrayList<>();

	/**
	 * Left empty; a failed Google connection leaves the header with whatever onStart already set
	 * from globalClass.
	 */
	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Handle the result of google sign in and get details of user
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		// Only a successful result updates globalClass. When the result arrives through the
		// callback, onStart has already drawn the header, so the new name and photo show on a
		// later onStart.
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			acct.getEmail();
			globalClass.setGoogleUserName(acct.getDisplayName());

			// Accounts without a photo give a null URL; the previously stored image URI is then
			// kept.
			if (acct.getPhotoUrl() != null) {
				globalClass.setGoogleUserImageUri(acct.getPhotoUrl().toString());
			}
		}
	}

	/**
	 * Builds a top-level entry with empty id and code. Its type is chosen by comparing the trimmed
	 * text, ignoring case, against each localized label. For example, the localized logout text
	 * gets type "logout". The category label and any unmatched text, such as the seller dashboard
	 * label, keep type "".
	 */
	private void addMenuItem(String menuItemString) {
		ArrayList<Menu_Category_Item> thirdLevelChildren = new ArrayList<>();
		Menu_Category_Item menuItem = new Menu_Category_Item();
		menuItem.setId("");
		menuItem.setName(menuItemString);
		menuItem.setType("");
		menuItem.setCode("");

		if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_account).toLowerCase()))
			menuItem.setType("myaccount");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_share_log).toLowerCase()))
			menuItem.setType("sharelog");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_home).toLowerCase()))
			menuItem.setType("home");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_category).toLowerCase()))
			menuItem.setType("");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_login).toLowerCase()))
			menuItem.setType("login");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_logout).toLowerCase()))
			menuItem.setType("logout");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_contact).toLowerCase()))
			menuItem.setType("contactus");
		else if (menuItemString.trim().equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_sellers).toLowerCase()))
			menuItem.setType("sellers");

		// Appended at the end, so the order of addMenuItem calls decides drawer order.
		menuItems.add(menuItem);
	}

	/**
	 * Each currency becomes a child holding its id, code, name and type "currency". The children
	 * are grouped under one parent titled with the localized currency label; for example, two
	 * currencies give one parent with two children.
	 */
	private void addCurrencyItems(ArrayList<Currency> currencies) {
		Menu_Category_Item currencyMenuItem;
		ArrayList<Menu_Category_Item> tempCurencyItems = new ArrayList<>();

		for (Currency currency : currencies) {
			currencyMenuItem = new Menu_Category_Item();
			currencyMenuItem.setId(currency.getId_currency());
			currencyMenuItem.setCode(currency.getCurrency_code());
			currencyMenuItem.setName(currency.getName());
			currencyMenuItem.setType("currency");
			tempCurencyItems.add(currencyMenuItem);
		}

		Menu_Category_Item menuItem = new Menu_Category_Item();
		menuItem.setId("");
		menuItem.setName(CommonMethods.getLocalizedString(context,
				R.string.app_text_currency));
		menuItem.setType("currency");
		menuItem.setCode("");
		menuItem.setmSecondLevelCategory(tempCurencyItems);
		menuItems.add(menuItem);
	}

	/**
	 * Second half of the menu: it appends after the entries added by onHomeLoaded, then configures
	 * and binds the RecyclerView. Any exception, for example a null languages or currencies block,
	 * goes to an error dialog. In that case the entries added before the failure stay in the list,
	 * but the adapter is not bound.
	 */
	private void loadMenuItems(Home home) {

		try {

			// Matches "1" ignoring case; a tap on this entry opens contactUsLink.
			if (contactUsAvailable.equalsIgnoreCase("1")) {
				addMenuItem(CommonMethods.getLocalizedString(context,
						R.string.app_text_contact));
			}

			Cms_links[] cmsLinks = home.getCms_links();

			Menu_Category_Item cmsMenuItem;
			// CMS entries store their link in the id field, and onPageRequested reads it back as
			// the page link.
			if (cmsLinks != null && cmsLinks.length > 0) {
				for (Cms_links cms : cmsLinks) {
					cmsMenuItem = new Menu_Category_Item();
					cmsMenuItem.setId(cms.getLink());
					cmsMenuItem.setName(cms.getName());
					cmsMenuItem.setType("cms");
					cmsMenuItem.setCode("");
					menuItems.add(cmsMenuItem);
				}
			}

			// When at least one language exists, the server default is saved only if no language
			// code is stored yet, so an earlier choice survives. The selectable group is added
			// only for two or more languages; a single language gives no menu entry.
			if (home.getLanguages().getLang_list().length > 0) {
				if (!home.getLanguages().getDefault_lang().isEmpty() &&
						(AppPreferences.getLanguageCode(context) == null || AppPreferences.getLanguageCode(context).isEmpty())) {
					AppPreferences.saveLanguageCode(context, home.getLanguages().getDefault_lang().trim());
				}
				if (home.getLanguages().getLang_list().length > 1) {
					Lang_list[] languages = home.getLanguages().getLang_list();
					ArrayList<Menu_Category_Item> tempLanguageItems = new ArrayList<>();

					Menu_Category_Item languageMenuItem;

					for (Lang_list lang : languages) {
						languageMenuItem = new Menu_Category_Item();
						languageMenuItem.setId(lang.getIso_code());
						languageMenuItem.setName(lang.getName());
						languageMenuItem.setType("lang");
						tempLanguageItems.add(languageMenuItem);

					}

					Menu_Category_Item parentLanguageItems = new Menu_Category_Item();
					parentLanguageItems.setId("");
					parentLanguageItems.setName(CommonMethods.getLocalizedString(
									context,
									R.string.app_text_languages));
					parentLanguageItems.setType("lang");
					parentLanguageItems
							.setmSecondLevelCategory(tempLanguageItems);
					menuItems.add(parentLanguageItems);

				}
			} else {
				// With an empty language list, the server default overwrites any stored code
				// without a check.
				AppPreferences.saveLanguageCode(context,
						home.getLanguages().getDefault_lang().trim());
			}

			// Same pattern as languages. Id and code are checked separately, so an empty stored id
			// can be filled while a stored code is kept.
			if (home.getCurrencies().getCurrencies().size() > 0) {
				if (!home.getCurrencies().getDefaultCurrencyId().isEmpty() &&
						(AppPreferences.getCurrencyId(context) == null  || AppPreferences.getCurrencyId(context).isEmpty())) {
					AppPreferences.saveCurrencyId(context, home.getCurrencies()
							.getDefaultCurrencyId().trim());
				}
				if (!home.getCurrencies().getDefaultCurrencyCode().isEmpty() &&
						(AppPreferences.getCurrencyCode(context) == null || AppPreferences.getCurrencyCode(context).isEmpty())) {
					AppPreferences.saveCurrencyCode(context, home.getCurrencies()
							.getDefaultCurrencyCode().trim());
				}
				// A single currency only sets defaults; the menu group needs at least two.
				if ((home.getCurrencies().getCurrencies().size() > 1)) {
					addCurrencyItems(home.getCurrencies().getCurrencies());
				}

			} else {
				// With an empty currency list, the server defaults overwrite the stored id and
				// code.
				AppPreferences.saveCurrencyId(context, home.getCurrencies()
						.getDefaultCurrencyId().trim());
				AppPreferences.saveCurrencyCode(context,
						home.getCurrencies().getDefaultCurrencyCode().trim());
			}

			// Assigned here, so share-log taps can only be recognised once this method has run.
			shareLogLabel = CommonMethods.getLocalizedString(context,
					R.string.app_text_share_log);


			// Exactly one of logout or login is added, chosen from the login state at load time.
			if (globalClass.isLoggedIn()) {


				addMenuItem(CommonMethods.getLocalizedString(context, R.string.app_text_logout));


			} else {
				addMenuItem(CommonMethods.getLocalizedString(context, R.string.app_text_login));
			}

			if (AppPreferences.isLoggingEnabled(context)) {
				addMenuItem(shareLogLabel);
			}

			// Header height is screen width divided by 2.2, truncated; for example, a width of
			// 1080 px gives 490 px.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int height = (int) (displaymetrics.widthPixels / 2.2);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			upperSection.setLayoutParams(layoutParams);

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(
					context, LinearLayoutManager.VERTICAL, false);
			mLayoutManager.setItemPrefetchEnabled(true);
			mLayoutManager.setInitialPrefetchItemCount(10);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setNestedScrollingEnabled(false);

			// The adapter receives the same list object, and registering this fragment routes taps
			// to onPageRequested.
			menuAdapter = new DrawerMenuAdapter(menuItems,
					getActivity());

			menuAdapter.setListener(this);
			recyclerView.setAdapter(menuAdapter);
			recyclerView.setHasFixedSize(true);
			// Caches every menu row plus ten more; for example, 12 entries give a cache size of
			// 22.
			recyclerView.setItemViewCacheSize(menuItems.size() + 10);
			recyclerView.setDrawingCacheEnabled(true);
			recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			menuAdapter.notifyDataSetChanged();



		} catch (Exception e) {
			CommonMethods.showErrorDialog(getActivity(), e);
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without attaching to the container, as fragment views must be; the framework
		// attaches the returned view.
		View mainView = inflater.inflate(R.layout.fragment_drawer,
				container, false);
		
		// The application context is cast to GlobalClass, so the app's Application class must be
		// GlobalClass or a ClassCastException follows.
		context = getActivity().getApplicationContext();
		
		profileHeader = new SimpleEntry("","","show",R.drawable.ic_launcher);

		globalClass = (GlobalClass) context;

		profileImage = (ImageView) mainView.findViewById(R.id.imageViewProfileImage);
		userNameView = (TextView) mainView.findViewById(R.id.textViewUserName);

		mainView.findViewById(R.id.navList);
		upperSection = (LinearLayout) mainView
				.findViewById(R.id.linearLayoutDrawerUpperSection);
		recyclerView = (RecyclerView) mainView
				.findViewById(R.id.recycler_view_navigation);

		return mainView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Google branch. The client is built once and reused by later onStart calls and by the
		// Google logout in onPageRequested, which relies on it being non-null. enableAutoManage
		// ties its connection to the activity lifecycle.
		if (globalClass.isLoggedIn() && globalClass.isLoggedInGoogle()) {

			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
					GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

			if (googleApiClient == null) {
				googleApiClient = new GoogleApiClient.Builder(getActivity())
						.enableAutoManage(getActivity(), this)
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
			}

			// A cached sign-in completes at once and is handled inline; otherwise handling waits
			// for the callback.
			final OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
			if (opr.isDone()) {
				GoogleSignInResult result = opr.get();
				handleSignInResult(result);
			} else {
				opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(GoogleSignInResult googleSignInResult) {
						handleSignInResult(googleSignInResult);
					}
				});
			}

			// The Google display name is used if it is non-blank, otherwise the app user name. The
			// image comes from the stored Google URI, with the default profile picture as
			// placeholder and error image.
			if (globalClass.isLoggedInGoogle()) {
				if (globalClass.getGoogleUserName() != null && !globalClass.getGoogleUserName().trim().isEmpty()) {
					userNameView.setText(globalClass.getGoogleUserName());
				} else {
					userNameView.setText(globalClass.getUserName());
				}
				Picasso.with(context)
						.load(globalClass.getGoogleUserImageUri())
						.transform(
								new RoundedCornersTransformation(10, 0))
						.placeholder(R.drawable.default_profile)
						.error(R.drawable.default_profile).fit()
						.tag(context).into(profileImage);
			}
		}

		// Facebook branch: the app id is read from preferences and set before the SDK is
		// initialised. The else branch runs whenever this condition fails, including after the
		// Google branch above.
		if (globalClass.isLoggedIn() && globalClass.isLoggedInFacebook()) {

			FacebookSdk.setApplicationId(AppPreferences.getFacebookAppId(context));

			FacebookSdk.sdkInitialize(context);

			if (globalClass.isLoggedInFacebook()) {
				AccessToken.getCurrentAccessToken();
				
				// A non-blank stored image loads the trimmed URI and takes the name from
				// preferences, falling back to the app user name. Otherwise the header shows the
				// user name and the default picture.
				if (AppPreferences.getLoginUserImageUri(context) != null && !AppPreferences.getLoginUserImageUri(context).trim().isEmpty()) {
					Picasso.with(context)
							.load(AppPreferences.getLoginUserImageUri(context).trim())
							.transform(
									new RoundedCornersTransformation(10,
											0))
							.placeholder(R.drawable.default_profile)
							.error(R.drawable.default_profile).fit()
							.tag(context).into(profileImage);

					if (AppPreferences.getLoginUserName(context) != null && !AppPreferences.getLoginUserName(context).trim().isEmpty()) {
						userNameView.setText(AppPreferences.getLoginUserName(context).trim());
					} else {
						userNameView.setText(globalClass.getUserName());
					}
				}
				else {
					userNameView.setText(globalClass.getUserName());

					Picasso.with(context)
							.load(R.drawable.default_profile)
							.transform(
									new RoundedCornersTransformation(10,
											0))
							.placeholder(R.drawable.default_profile)
							.error(R.drawable.default_profile).fit()
							.tag(context).into(profileImage);
				}
			}

		} else {
			// Registered-account header; a session that is logged in but neither Facebook nor
			// registered changes nothing here.
			if (globalClass.isLoggedIn() && globalClass.isRegisteredLogin()) {
				if (profileHeader != null) {
					CommonMethods.getLocalizedString(
							context, R.string.app_text_logout);
				}
				userNameView.setText(globalClass.getUserName());
				// getUserImageUri must not return null here. An empty value falls back to the
				// bundled default image.
				if (!globalClass.getUserImageUri().isEmpty()) {
					Picasso.with(context)
							.load(globalClass.getUserImageUri())
							.transform(
									new RoundedCornersTransformation(10,
											0))
							.placeholder(R.drawable.placeholder)
							.error(R.drawable.error).fit().tag(context)
							.into(profileImage);
				} else {

					Picasso.with(context)
							.load(R.drawable.default_profile)
							.transform(
									new RoundedCornersTransformation(10,
											0))
							.placeholder(R.drawable.placeholder)
							.error(R.drawable.error).fit().tag(context)
							.into(profileImage);
				}
			} else {
				// Logged-out header prompts to log in or sign up and shows the default picture.
				if (!globalClass.isLoggedIn()) {

					userNameView.setText(CommonMethods
							.getLocalizedString(context,
									R.string.app_text_login_signup));

					Picasso.with(context)
							.load(R.drawable.default_profile)
							.transform(
									new RoundedCornersTransformation(10,
											0))
							.placeholder(R.drawable.placeholder)
							.error(R.drawable.error).fit().tag(context)
							.into(profileImage);

					if (profileHeader != null) {
						CommonMethods
								.getLocalizedString(
										context,
										R.string.app_text_login);
					}
				}
			}
		}
	}

	/**
	 * Finishes the current activity and restarts it with its own intent, so the new instance
	 * builds the header and menu from the changed login state.
	 */
	final void restartActivity() {
		getActivity().finish();
		startActivity(getActivity().getIntent());
	}

	/**
	 * Does nothing until setupDrawer has supplied the layout.
	 */
	public final void toggleDrawer() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
		}
	}

	public final void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * Reads id, name and type of the tapped entry. Login and logout titles go to the second
	 * branch. Other titles are checked in this order: home, share log, account, sellers, seller
	 * dashboard, contact; only then type "cms" and "category" are checked. Because titles win, a
	 * CMS page whose name equals the sellers label opens the sellers list. An entry that matches
	 * nothing starts no activity.
	 */
	@Override
	public final void onPageRequested(int page) {

		String itemID = menuItems.get(page).getId();
		String itemName = menuItems.get(page).getName();
		String type = menuItems.get(page).getType();
		String selectedItemATitle = menuItems.get(page).getName();

		if (!selectedItemATitle.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_login)) &&
				!selectedItemATitle.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_logout))) {
			if (selectedItemATitle.equalsIgnoreCase(homeLabel)) {
				Intent homeIntent = new Intent(context, MainActivity.class);
				startActivity(homeIntent);

			} else if (selectedItemATitle.equalsIgnoreCase(shareLogLabel)) {

				CommonMethods.sendLogByEmail(context, getActivity());

			} else if (selectedItemATitle.equalsIgnoreCase(CommonMethods
					.getLocalizedString(context, R.string.app_text_account))) {

				Intent orderListIntent = new Intent(context,
						OrderHistoryActivity.class);
				startActivity(orderListIntent);

			} else if (selectedItemATitle.equalsIgnoreCase(CommonMethods
					.getLocalizedString(context, R.string.app_text_sellers))) {

				Intent sellerList = new Intent(context,
						SellersListActivity.class);
				startActivity(sellerList);

			} else if (selectedItemATitle.equalsIgnoreCase(CommonMethods
					.getLocalizedString(context, R.string.app_text_seller_dashboard))) {

				Intent sellerPanel = new Intent(context,
						SellerAdminActivity.class);
				startActivity(sellerPanel);

			} else if (selectedItemATitle.equalsIgnoreCase(CommonMethods
					.getLocalizedString(context, R.string.app_text_contact))) {

				// Contact opens the web page activity with the localized title and the link saved
				// in onHomeLoaded.
				Intent webViewIntent = new Intent(context,
						AboutUsActivity.class);
				Bundle webViewData = new Bundle();
				webViewData
						.putString(
								AppConstants.webViewPageNameKey,
								CommonMethods.getLocalizedString(
										context,
										R.string.app_text_contact));
				webViewData.putString(AppConstants.webViewPageLinkKey,
						contactUsLink);
				webViewIntent.putExtras(webViewData);
				startActivity(webViewIntent);

			}

			else if (type.equalsIgnoreCase("cms")) {

				Intent webViewIntent = new Intent(context,
						AboutUsActivity.class);
				Bundle webViewData = new Bundle();
				webViewData.putString(AppConstants.webViewPageNameKey,
						itemName);
				webViewData.putString(AppConstants.webViewPageLinkKey,
						itemID);
				webViewIntent.putExtras(webViewData);
				startActivity(webViewIntent);

			} else if (type.equalsIgnoreCase("category")) {

				Intent categoryIntent = new Intent(context,
						CategoryProductsActivity.class);
				Bundle categoryBundle = new Bundle();
				categoryBundle.putString(AppConstants.categoryIdKey,
						itemID);
				categoryBundle.putString(AppConstants.categoryTitleKey,
						itemName);
				categoryIntent.putExtras(categoryBundle);
				startActivity(categoryIntent);

			}
		} else {

				// A login tap opens the login and signup screen.
				String itemTitle = menuItems.get(page).getName();
				if (itemTitle.equalsIgnoreCase(CommonMethods.getLocalizedString(
						context, R.string.app_text_login))) {
					Intent loginIntent = new Intent(context, LoginSignupActivity.class);
					startActivity(loginIntent);

				}

				if (itemTitle.equalsIgnoreCase(CommonMethods.getLocalizedString(
						context, R.string.app_text_logout))) {

					// Google sign-out is asynchronous. Flags are cleared, the toast shown and the
					// activity restarted in the callback, after clearUserSession below has already
					// run.
					if (globalClass.isLoggedIn() && globalClass.isLoggedInGoogle()) {
						Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								AppPreferences.saveLoggedIn(context, false);
								AppPreferences.saveLoggedInGoogle(context, false);
								globalClass.setGoogleUserName("");
								globalClass.setLoggedInGoogle(false);
								globalClass.setLoggedIn(false);
								Toast.makeText(context,
										CommonMethods.getLocalizedString(context, R.string.app_text_msg_logout),
										Toast.LENGTH_SHORT).show();

								restartActivity();
							}
						});
					}

					// Facebook logout is synchronous; the activity restart is requested before the
					// toast is shown.
					if (globalClass.isLoggedIn() && globalClass.isLoggedInFacebook()) {
						LoginManager.getInstance().logOut();

						AppPreferences.saveLoggedIn(context, false);
						AppPreferences.saveLoggedInFacebook(context, false);
						globalClass.setLoggedInFacebook(false);
						globalClass.setLoggedIn(false);

						restartActivity();

						Toast.makeText(
								context,
								CommonMethods.getLocalizedString(
										context,
										R.string.app_text_msg_logout),
								Toast.LENGTH_SHORT).show();
					}
					// Each earlier branch sets isLoggedIn to false, so within one tap a
					// synchronous branch keeps the later branches from running. For example, a
					// Facebook logout skips this registered-user block.
					if (globalClass.isLoggedIn() && globalClass.isRegisteredLogin()) {
						AppPreferences.saveLoggedIn(context, false);
						AppPreferences.saveLoggedInRegisteredUser(context, false);
						globalClass.setRegisteredLogin(false);
						globalClass.setLoggedIn(false);

						restartActivity();

						Toast.makeText(
								context,
								CommonMethods.getLocalizedString(
										context,
										R.string.app_text_msg_logout),
								Toast.LENGTH_SHORT).show();
					}
					// Runs on every logout tap, whichever branches above ran.
					CommonMethods.clearUserSession(context, globalClass, true);
				}
			}
		// Every tap except one titled with the localized category label closes all drawers; this
		// needs drawerLayout from setupDrawer.
		if (!selectedItemATitle.equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_category)))
			drawerLayout.closeDrawers();
	}


	/**
	 * Stores the host's layout and links it to the toolbar through an ActionBarDrawerToggle. The
	 * two string resources serve as its open and close descriptions.
	 */
	public final void setupDrawer(DrawerLayout drawerLayout,
			Toolbar toolbar) {
		this.drawerLayout = drawerLayout;
		drawerToggle = new ActionBarDrawerToggle(getActivity(),
				drawerLayout, toolbar,
				com.github.paolorotolo.appintro.R.string.done_button,
				com.github.paolorotolo.appintro.R.string.done_button) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Rebuilds the activity's options menu whenever the drawer finishes opening or
				// closing.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

			}
		};

		// Replaces the default indicator icon with the app's drawer icon.
		drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
		drawerToggle.setDrawerIndicatorEnabled(true);
		// A tap anywhere on the toolbar opens or closes the drawer.
		toolbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDrawer();

			}
		});

		this.drawerLayout.addDrawerListener(drawerToggle);

		// syncState is posted so it runs after the layout's pending work, making the indicator
		// match the drawer's actual open state.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}

	/**
	 * Entry point once the home data is loaded; it must run after onCreateView, since it uses
	 * context and globalClass.
	 */
	public final void onHomeLoaded(Home home) {

		// The contact link is read only when the availability flag is present.
		if (home.getContact_us_available() != null) {
			contactUsAvailable = home.getContact_us_available().trim();
			contactUsLink = home.getContact_us_link().trim();
		}

		// Each server flag is saved as true only for "1", ignoring case; null or any other value
		// saves false. The customer-seller flag also requires a logged-in user.
		if (home.isMarketplace() != null
				&& home.isMarketplace().equalsIgnoreCase("1")) {
			AppPreferences.saveMarketPlace(context, true);
		} else {
			AppPreferences.saveMarketPlace(context, false);
		}

		if (home.isCustomerSeller() != null
				&& globalClass.isLoggedIn()
				&& home.isCustomerSeller().equalsIgnoreCase("1")) {
			AppPreferences.saveCustomerSeller(context, true);
		} else {
			AppPreferences.saveCustomerSeller(context, false);
		}

		if (home.isSellerRegistrationEnabled() != null
				&& home.isSellerRegistrationEnabled().equalsIgnoreCase("1")) {
			AppPreferences.saveSellerRegistrationEnabled(context, true);
		} else {
			AppPreferences.saveSellerRegistrationEnabled(context,
					false);
		}

		// Entry order is: home, account when logged in, sellers for a marketplace, seller
		// dashboard for sellers, categories, then the entries added by loadMenuItems.
		try {

			homeLabel = CommonMethods.getLocalizedString(context,
					R.string.app_text_home);
			addMenuItem(homeLabel);

			if (globalClass.isLoggedIn()) {
				addMenuItem(CommonMethods.getLocalizedString(context,
						R.string.app_text_account));
			}

			if (AppPreferences.isMarketPlace(context)) {
				addMenuItem(CommonMethods.getLocalizedString(context,
						R.string.app_text_sellers));
			}

			// Reads the seller flag straight from the named preferences file, defaulting to false
			// when the key is missing.
			Boolean isSeller = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getBoolean("isCustomerSeller",false);
			if (isSeller) {
				addMenuItem(CommonMethods.getLocalizedString(context,
						R.string.app_text_seller_dashboard));
			}

			ArrayList<Menu_Category_Item> tempArrayList;

			Menu_Categories[] mainMenuItems = home.getMenu_Categories();
			if (mainMenuItems != null && mainMenuItems.length > 0) {
				Menu_Category_Item categoryMenuItem;

				for (Menu_Categories categoryMasterList : mainMenuItems) {

					categoryMenuItem = new Menu_Category_Item();
					categoryMenuItem.setId(categoryMasterList.getId());
					categoryMenuItem.setName(categoryMasterList.getName());
					categoryMenuItem.setType("category");

					tempArrayList = new ArrayList<>();
					if (categoryMasterList.getSecond_children() != null) {
						Menu_Category_Item subCategoryMenuItem;
						// When children exist, an "All" entry carrying the parent's id is put
						// before them. For example, category 5 with children 7 and 9 gives All(5),
						// 7, 9; a category with no children gets none.
						int counter = 0;

						for (Second_children categorySecondMasterList : categoryMasterList
								.getSecond_children()) {
							// the first sub-entry opens the whole parent category
							if (counter == 0) {
								subCategoryMenuItem = new Menu_Category_Item();
								subCategoryMenuItem.setId(categoryMasterList
										.getId());
								subCategoryMenuItem.setCode("");
								subCategoryMenuItem.setType("");
								subCategoryMenuItem.setName(CommonMethods
										.getLocalizedString(context,
												R.string.app_text_all));
								tempArrayList.add(subCategoryMenuItem);
							}

							subCategoryMenuItem = new Menu_Category_Item();
							subCategoryMenuItem.setId(categorySecondMasterList
									.getId());
							subCategoryMenuItem
									.setName(categorySecondMasterList.getName());
							subCategoryMenuItem.setType("");
							subCategoryMenuItem.setCode("");

							tempArrayList.add(subCategoryMenuItem);
							counter++;
						}

					}

					// Every category gets a child list, which is empty when the server sent no
					// children.
					categoryMenuItem.setmSecondLevelCategory(tempArrayList);

					menuItems.add(categoryMenuItem);
				}
			}
			// Runs inside this try but keeps its own, so its errors are reported there; it appends
			// after the categories and binds the adapter.
			loadMenuItems(home);

		} catch (Exception e) {
			CommonMethods.showErrorDialog(getActivity(), e);
		}

	}
}
