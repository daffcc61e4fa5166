package com.jaldeza.woocommercegenericapp.classes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.fragments.FilterMenuFragment;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * GlobalClass is Application class to store public, private variables which is
 * used by all classes.
 * 
 */
public class GlobalClass extends Application {
	/**
	 * Null until loadPreferences creates it or setCache is called; loadPreferences only creates a
	 * new map when none exists, so entries survive a reload.
	 */
	private HashMap<String, String> cache;

	private String sessionToken;
	private boolean loggedIn;
	private boolean loggedInGoogle;
	private boolean loggedInFacebook;
	private boolean guestLogin;
	private boolean registeredLogin;
    private boolean restartAfterReconnect;
	private String userEmail;
	private String userName;
	private String userImageUri;
	private String googleUserName;
	private String guestEmail;

	private String androidId;
	private String googleUserImageUri;
	private String shippingAddressId;
	private String billingAddressId;
	private String cartSessionData;
	private String voucher;
	private String shippingMethodCode;
	/**
	 * loadPreferences replaces this list with the decoded saved searches or a fresh empty list, so
	 * it is non-null after that call.
	 */
	public ArrayList<String> recentSearches;
	public ArrayList<FilterMenuFragment.FilterGroup> filterGroups;

	private int cartCount;
	private int wishlistCount;

	/**
	 * returns the cache map.
	 */
	public final HashMap<String,String> getCache() {
		return cache;
	}

	/**
	 * returns wishlistCount.
	 */
	public final int getWishlistCount() {
		return wishlistCount;
	}

	/**
	 * returns sessionToken string.
	 */
	public final String getSessionToken() {
		return sessionToken;
	}

	/**
	 * returns googleUserImageUri, the photo of the Google account signed in with.
	 */
	public final String getGoogleUserImageUri() {
		return googleUserImageUri;
	}

	/**
	 * returns billingAddressId string.
	 */
    public final String getBillingAddressId() {
        return billingAddressId;
    }

	/**
	 * returns shippingAddressId string.
	 */
    public final String getShippingAddressId(){
        return shippingAddressId;
    }

	/**
	 * returns cartCount, products total items from the cart.
	 */
	public final int getCartCount() {
		return cartCount;
	}

	/**
	 * returns loggedIn boolean.
	 */
	public final boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * returns loggedInGoogle boolean, logged in with Google account.
	 */
	public final boolean isLoggedInGoogle() {
		return loggedInGoogle;
	}

	/**
	 * returns loggedInFacebook boolean, logged in with Facebook account.
	 */
	public final boolean isLoggedInFacebook() {
		return loggedInFacebook;
	}

	/**
	 * returns guestLogin boolean.
	 */
	public final boolean isGuestLogin() {
		return guestLogin;
	}

	/**
	 * returns registeredLogin boolean.
	 */
	public final boolean isRegisteredLogin() {
		return registeredLogin;
	}

	/**
	 * returns userEmail of the logged in user.
	 */
	public final String getUserEmail() {
		return userEmail;
	}

	/**
	 * returns userName.
	 */
	public final String getUserName() {
		return userName;
	}
	
	/**
	 * returns restartAfterReconnect, set when the no-internet screen closes on a connection, so
	 * that the screen underneath restarts.
	 */
	public final boolean isRestartAfterReconnect() {
		return restartAfterReconnect;
	}

	/**
	 * returns userImageUri of the logged in user.
	 */
	public final String getUserImageUri() {
		return userImageUri;
	}

	/**
	 * returns androidId string.
	 */
	public final String getAndroidId() {
		return androidId;
	}

	/**
	 * returns cartSessionData string.
	 */
	public final String getCartSessionData() {
		return cartSessionData;
	}

	/**
	 * returns voucher string.
	 */
	public final String getVoucher() {
		return voucher;
	}

	/**
	 * returns shippingMethodCode string.
	 */
	public final String getShippingMethodCode() {
		return shippingMethodCode;
	}


	/**
	 * sets the cache map.
	 */
	public final void setCache(HashMap<String, String> cache) {
		this.cache = cache;
	}

	/**
	 * sets sessionToken string.
	 */
	public final void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	/**
	 * sets googleUserImageUri, the photo of the Google account signed in with.
	 */
	public final void setGoogleUserImageUri(String googleUserImageUri) {
		this.googleUserImageUri = googleUserImageUri;
	}

	/**
	 * sets billingAddressId string.
	 */
    public final void setBillingAddressId(String billingAddressId) {
        this.billingAddressId = billingAddressId;
    }

	/**
	 * sets shippingAddressId string.
	 */
    public final void setShippingAddressId(String shippingAddressId) {
        this.shippingAddressId = shippingAddressId;
    }

	/**
	 * sets cartCount, products total items from the cart.
	 */
	public final void setCartCount(int cartCount) {
		this.cartCount = cartCount;
	}

	/**
	 * sets wishlistCount
	 */
	public final void setWishlistCount(int wishlistCount) {
		this.wishlistCount = wishlistCount;
	}

	/**
	 * sets loggedIn boolean.
	 */
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * sets loggedInGoogle boolean, logged in with Google account.
	 */
	public final void setLoggedInGoogle(boolean loggedInGoogle) {
		this.loggedInGoogle = loggedInGoogle;
	}

	/**
	 * sets loggedInFacebook boolean, logged in with Facebook account.
	 */
	public final void setLoggedInFacebook(boolean loggedInFacebook) {
		this.loggedInFacebook = loggedInFacebook;
	}

	/**
	 * sets guestLogin boolean.
	 */
	public final void setGuestLogin(boolean guestLogin) {
		this.guestLogin = guestLogin;
	}

	/**
	 * sets registeredLogin boolean.
	 */
	public final void setRegisteredLogin(boolean registeredLogin) {
		this.registeredLogin = registeredLogin;
	}

	/**
	 * sets userEmail of the logged in user.
	 */
	public final void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * sets userName.
	 */
	public final void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * sets restartAfterReconnect.
	 */

    public final void setRestartAfterReconnect(boolean restartAfterReconnect){
        this.restartAfterReconnect = restartAfterReconnect;
    }


	/**
	 * sets userImageUri of the logged in user.
	 */
	public final void setUserImageUri(String userImageUri) {
		this.userImageUri = userImageUri;
	}

	/**
	 * sets cartSessionData string.
	 */
	public final void setCartSessionData(String cartSessionData) {
		this.cartSessionData = cartSessionData;
	}

	/**
	 * sets voucher string.
	 */
	public final void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	/**
	 * sets shippingMethodCode string.
	 */
	public final void setShippingMethodCode(String shippingMethodCode) {
		this.shippingMethodCode = shippingMethodCode;
	}

	/**
	 * returns googleUserName, the name of the Google account signed in with.
	 */
	public final String getGoogleUserName() {
		return googleUserName;
	}

	/**
	 * sets googleUserName, the name of the Google account signed in with.
	 */
	public final void setGoogleUserName(String googleUserName) {
		this.googleUserName = googleUserName;
	}

	/**
	 * sets guestEmail, the e-mail of a guest checkout.
	 */
	public final void setGuestEmail(String guestEmail) {
		this.guestEmail = guestEmail;
	}

	/**
	 * The super call must come first so the base context is attached before anything else uses
	 * this application.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(this);
	}

	@Override
    public void onCreate() {
        super.onCreate();
		// Replace the SERIF typeface with the saved font
		FontUtils.setDefaultFont(getApplicationContext(), "SERIF", AppPreferences.getFontType(getApplicationContext()));
		// initialize must run before getInstance on the next line.
		CommonMethods.initialize(this);
		CommonMethods.getInstance().getTracker(CommonMethods.TrackerId.APP);
        // Installs a process-wide in-memory cookie store, so cookies set by responses are resent
        // by java.net connections until the process ends.
        CookieHandler.setDefault(new CookieManager());
		// Apply the saved locale
		CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
	}

	/**
	 * Load global static variables from shared preferences.
	 * 
	 */
	public static void loadPreferences(Context context) {
		// The context must be this GlobalClass instance itself, e.g. from getApplicationContext();
		// an Activity context throws ClassCastException here.
		GlobalClass globalVariable = (GlobalClass) context;
		// These reads use the same file and keys that AppPreferences writes. An absent key gives
		// false, "" or 0, as on a first launch.
		globalVariable.loggedIn = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getBoolean("IsLogin", false);
		globalVariable.loggedInGoogle = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getBoolean("IsLoginGoogle", false);
		globalVariable.loggedInFacebook = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getBoolean("IsFacebookLogin", false);
		globalVariable.guestLogin = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getBoolean("IsLoginGuest", false);
		globalVariable.registeredLogin = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getBoolean("IsLoginRegisteredUser", false);
		globalVariable.userEmail = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getString("LoginUserEmail", "");
		globalVariable.userImageUri = AppPreferences.getLoginUserImageUri(context);
		globalVariable.cartCount = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getInt("CartItemCount", 0);

		SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		Gson gson = new Gson();
        // recentSearchResult holds a JSON list of strings; with no saved value the list starts
        // empty rather than null.
        String json = settings.getString("recentSearchResult", null);
		if (json != null) {
			// The type token carries the generic element type that Gson needs, which a plain class
			// literal loses through erasure.
			Type type = new StringListTypeToken().getType();
			globalVariable.recentSearches = gson.fromJson(json, type);
        } else {
			globalVariable.recentSearches = new ArrayList<String>();
        }

		{
			SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
			ArrayList<String> items = new ArrayList<String>();
			String commaSeparatedValues = prefs.getString("cartItemsList", null);
			if (commaSeparatedValues != null && !commaSeparatedValues.isEmpty()) {
				items = new ArrayList<String>(Arrays.asList(commaSeparatedValues.split(",")));
			}

		}
		globalVariable.userName = AppPreferences.getCartSessionData(context);

        // Read from the system on every load, not from preferences.
        globalVariable.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // These session values are reset to "" on every load rather than restored from
        // preferences; other code sets them afterwards.
        globalVariable.cartSessionData = "";
        globalVariable.voucher = "";
        globalVariable.shippingMethodCode = "";
        globalVariable.shippingAddressId = "";
        globalVariable.billingAddressId = "";
		// Keep an existing cache so repeated calls do not discard its entries.
		if (globalVariable.cache == null) {
			globalVariable.cache = new HashMap<String, String>();
		}


    }

}
