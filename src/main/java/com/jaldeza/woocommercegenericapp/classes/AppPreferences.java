/*
 * Reads and writes settings and session flags in one private SharedPreferences file named
 * "AppPrefrences", using static save and get pairs keyed by fixed strings.
 * GlobalClass.loadPreferences reads several of the same keys at startup, so those key strings must
 * match exactly, including case. Most writers call commit, which writes synchronously, while
 * savePreference uses apply, which queues the write. Each getter returns a fixed default when its
 * key is absent, such as "" for most strings, "en_GB" for the language or null for the theme
 * colour. saveCartSessionAndRegisterFcm also sends a server request through NetworkManager when
 * the cart id changes. Instances carry the label, colour, value and checked state of one
 * CheckBoxListAdapter row.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AppPreferences maintain preference for whole application, this class access local data.
 * 
 */
public class AppPreferences {

	/**
	 * Row text shown by CheckBoxListAdapter when instances are used as list items.
	 */
	private String label;
	/**
	 * Colour string that CheckBoxListAdapter passes to Color.parseColor; a null, empty or
	 * unparseable value hides the row's swatch.
	 */
	private String color;
	/**
	 * Checkbox state, written back by CheckBoxListAdapter whenever the user toggles the box, so
	 * the choice outlives row recycling.
	 */
	private boolean checked;
	private String value;

	public AppPreferences() {
		super();
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

    public final String getColor() {
        return color;
    }

    public final void setColor(String color) {
        this.color = color;
    }

	/**
	 * Shared preference of loggedIn
	 * 
	 */
	public static void saveLoggedIn(Context context, boolean loggedIn) {
		// commit writes to disk synchronously and returns whether it succeeded, and that result is
		// ignored here; GlobalClass.loadPreferences reads "IsLogin" back with default false.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsLogin", loggedIn);
		editor.commit();
	}

	/**
	 * Shared preference of loggedInGoogle
	 * 
	 */
	public static void saveLoggedInGoogle(Context context, boolean loggedInGoogle) {
		// GlobalClass.loadPreferences reads "IsLoginGoogle" into loggedInGoogle, defaulting to
		// false.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsLoginGoogle", loggedInGoogle);
		editor.commit();
	}

	/**
	 * Shared preference of LoggedInFacebook
	 * 
	 */
	public static void saveLoggedInFacebook(Context context, boolean loggedInFacebook) {
		// The key "IsFacebookLogin" differs in word order from the other login keys;
		// GlobalClass.loadPreferences reads it by this exact name.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsFacebookLogin", loggedInFacebook);
		editor.commit();
	}

	/**
	 * Shared preference of guestLogin
	 * 
	 */
	public static void saveLoggedInGuest(Context context, boolean loggedInGuest) {
		// Read back into GlobalClass.guestLogin through the key "IsLoginGuest", defaulting to
		// false.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsLoginGuest", loggedInGuest);
		editor.commit();
	}

	/**
	 * Shared preference of registeredLogin
	 * 
	 */
	public static void saveLoggedInRegisteredUser(Context context, boolean loggedInRegisteredUser) {
		// Read back into GlobalClass.registeredLogin through the key "IsLoginRegisteredUser",
		// defaulting to false.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsLoginRegisteredUser", loggedInRegisteredUser);
		editor.commit();
	}

	/**
	 * Shared preference of userEmail
	 * 
	 */
	public static void saveLoginUserEmail(Context context, String userEmail) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		// GlobalClass.loadPreferences reads "LoginUserEmail" into userEmail, with "" when it has
		// never been saved.
		editor.putString("LoginUserEmail", userEmail);
		editor.commit();
	}

	/**
	 * Shared preference of userImageUri
	 * 
	 */
	public static void saveLoginUserImageUri(Context context, String userImageUri) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("LoginUserImageURI", userImageUri);
		editor.commit();
	}

	public static String getLoginUserImageUri(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns "" when no image URI was saved; GlobalClass.loadPreferences copies the result
		// into userImageUri.
		String userImageUri = prefs.getString("LoginUserImageURI", "");
		return userImageUri;
	}

	/**
	 * Shared preference of loginUserName
	 * 
	 */
	public static String getLoginUserName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Keys are case-sensitive, so a writer must use "loginUserName" exactly for this getter to
		// find it; otherwise it returns "".
		String userName = prefs.getString("loginUserName", "");
		return userName;
	}

	/**
	 * Shared preference of cartSessionData; a new non-empty cart id is also
	 * registered on the server together with the FCM id.
	 * 
	 */
	public static void saveCartSessionAndRegisterFcm(final Context context , String cartSessionData) {
	    // The server is contacted only when the new id differs from the stored one, ignoring case:
	    // stored "abc" and new "ABC" sends nothing but still overwrites the stored value below. A
	    // null argument throws here.
	    if(!cartSessionData.equalsIgnoreCase(AppPreferences.getCartSessionData(context))) {
            // An empty id is still stored below but is never registered on the server.
            if (!cartSessionData.equalsIgnoreCase("")) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cart_id", cartSessionData);
				// Reads the id written by saveFcmId; if none was saved yet the request still goes
				// out with "" as fcm_id.
				String fcmId = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getString("fcmId", "");
				params.put("fcm_id", fcmId);
				params.put("mobile_platform", AppConstants.platformAndroid);
				// No activity and no header parameters are set; StatusFlagListener receives the
				// server's answer.
				NetworkModel networkModel = new NetworkModel(context).setActivity(null).setContext(context).setURL(AppConstants.endpointFcmRegister)
						.setMessage("CommonMethods.java - appFCMregister - map FCM Token and cartID on the server").setHeaderParams(null)
						.setParams(params).setVolleyCallback(new StatusFlagListener(context));
				// The request runs asynchronously, so the preference write below happens without
				// waiting for the server.
				NetworkManager.getInstance(context).sendRequest(networkModel);
            }
		}

		// Stored in every case, changed or not and empty or not, so getCartSessionData returns
		// this value from now on.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("CartSessionData", cartSessionData);
		editor.commit();
	}

	/**
	 * Shared preference of cartSessionData
	 * 
	 */
	public static String getCartSessionData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		String cartSessionData = prefs.getString("CartSessionData", "");
		// Returns "" when no cart session has been stored, which is also the value
		// saveCartSessionAndRegisterFcm compares a new id against.
		return cartSessionData;
	}

	/**
	 * Shared preference of viewStoreUrl
	 * 
	 */
	public static String getViewStoreUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns "" when no store URL has been saved.
		String viewStoreUrl = prefs.getString("viewStoreURL", "");
		return viewStoreUrl;
	}

	/**
	 * Shared preference of viewStoreUrl
	 * 
	 */
	public static void saveViewStoreUrl(Context context, String viewStoreUrl) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("viewStoreURL", viewStoreUrl);
		editor.commit();
	}

	/**
	 * Shared preference of lastViewStoreUrl
	 * 
	 */
	public static String getLastViewStoreUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Uses the key "lastViewYourStoreURL", separate from the "viewStoreURL" key of
		// getViewStoreUrl; returns "" when absent.
		String viewStoreUrl = prefs.getString("lastViewYourStoreURL", "");
		return viewStoreUrl;
	}

	/**
	 * Shared preference of lastGuestEmail
	 * 
	 */
	public static String getLastGuestEmail(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns "" when no guest e-mail has been stored.
		String email = prefs.getString("lastGuestEmail", "");
		return email;
	}

	/**
	 * Shared preference of themeColor
	 * 
	 */
	public static void saveThemeColor(Context context, String themeColor) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("themeColor", themeColor);
		editor.commit();
	}

	/**
	 * Shared preference of themeColor
	 * 
	 */
	public static String getThemeColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Unlike most getters here this defaults to null, so callers must check for null before
		// using the colour.
		String themeColor = prefs.getString("themeColor", null);
		return themeColor;
	}

	/**
	 * Shared preference of guestCheckoutAllowed
	 * 
	 */
	public static void saveGuestCheckoutAllowed(Context context, String guestCheckoutAllowed) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("guestCheckoutAllowed", guestCheckoutAllowed);
		editor.commit();
	}

	/**
	 * Shared preference of guestCheckoutAllowed
	 * 
	 */
	public static String getGuestCheckoutAllowed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Stored as a String rather than a boolean; returns "" when the key was never written.
		String guestCheckoutAllowed = prefs.getString("guestCheckoutAllowed", "");
		return guestCheckoutAllowed;
	}

    /**
     * Shared preference of wishlistActiveStatus
     * 
     */
    public static void saveWishlistActiveStatus(Context context, String wishlistActiveStatus) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("wishlistActiveStatus", wishlistActiveStatus);
		editor.commit();
	}

	/**
	 * Shared preference of wishlistActiveStatus
	 * 
	 */
    public static String getWishlistActiveStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        // Also a String flag; returns "" when never saved.
        String wishlistActiveStatus = prefs.getString("wishlistActiveStatus", "");
        return wishlistActiveStatus;
	}

	/**
	 * Shared preference of languageCode
	 * 
	 */
	public static void saveLanguageCode(Context context, String slanguageCode) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("languageCode", slanguageCode);
		editor.commit();
	}

	/**
	 * Shared preference of languageCode
	 * 
	 */
	public static String getLanguageCode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Defaults to "en_GB" when no language has been chosen; GlobalClass.onCreate passes the
		// result to CommonMethods.setAppLocale at startup.
		String languageCode = prefs.getString("languageCode", "en_GB");
		return languageCode;
	}

	/**
	 * Shared preference of currenyId
	 * 
	 */
	public static void saveCurrencyId(Context context, String currencyId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("currencyId", currencyId);
		editor.commit();
	}

	/**
	 * Shared preference of currenyId
	 * 
	 */
	public static String getCurrencyId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		String currencyId = prefs.getString("currencyId", "");
		// Returns "" when no currency id has been saved.
		return currencyId;
	}

	/**
	 * Shared preference to save any value with key
	 * 
	 */
	public static void savePreference(Context context, String preferenceName, String preferenceValue) {
		// Writes any String under a caller-chosen key in the same file, so a name equal to one of
		// the fixed keys here overwrites that setting.
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString(preferenceName, preferenceValue);
		// apply queues the disk write and returns at once, unlike the commit used elsewhere; the
		// in-memory values update immediately, so a following getPreference already sees the new
		// value.
		editor.apply();
	}

	/**
	 * Shared preference to get value from any key
	 *
	 */
	public static String getPreference(Context context, String preferenceName) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns "" for an absent key; a key that was stored as a boolean or int makes getString
		// throw ClassCastException.
		String preferenceValue = prefs.getString(preferenceName, "");
		return preferenceValue;
	}

	/**
	 * Shared preference of currenyCode
	 * 
	 */
	public static void saveCurrencyCode(Context context, String currencyCode) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("currencyCode", currencyCode);
		editor.commit();
	}

	/**
	 * Shared preference of currenyCode
	 * 
	 */
	public static String getCurrencyCode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns "" when no currency code has been saved.
		String currencyCode = prefs.getString("currencyCode", "");
		return currencyCode;
	}

	/**
	 * Shared preference of saveFcmId
	 * 
	 */
	public static void saveFcmId(Context context, String fcmId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		// saveCartSessionAndRegisterFcm reads this value back as the fcm_id request parameter.
		editor.putString("fcmId", fcmId);
		editor.commit();
	}

	/**
	 * Shared preference of fcmLoggedOnServer
	 * 
	 */
	public static void saveFcmLoggedOnServer(Context context, boolean loggedOnServer) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		// Stored as a boolean under "fcmLoggedOnServer".
		editor.putBoolean("fcmLoggedOnServer", loggedOnServer);
		editor.commit();
	}

	/**
	 * Shared preference of saveFontType
	 * 
	 */
	public static void saveFontType(Context context, String fontType) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("fontType", fontType);
		editor.commit();
	}

	/**
	 * Shared preference of fontType
	 * 
	 */
	public static String getFontType(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Defaults to the asset path "fonts/DIN-Light.otf"; GlobalClass.onCreate passes the result
		// to FontUtils.setDefaultFont at startup.
		String fontType = prefs.getString("fontType", "fonts/DIN-Light.otf");
		return fontType;
	}

	/**
	 * Shared preference of saveMarketPlace
	 *
	 */
	public static void saveMarketPlace(Context context, Boolean saveMarketPlace) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		// putBoolean takes a primitive, so a null Boolean argument throws when it is unboxed here.
		editor.putBoolean("isMarketPlace", saveMarketPlace);
		editor.commit();
	}

	/**
	 * Shared preference of marketplace
	 *
	 */
	public static Boolean isMarketPlace(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns false when the flag was never saved.
		return prefs.getBoolean("isMarketPlace", false);
	}

	/**
	 * Shared preference of saveColorPrimary
	 * 
	 */
	public static void saveColorPrimary(Context context, String colorCode) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("colorPrimary", colorCode);
		editor.commit();
	}

	/**
	 * Shared preference of colorPrimary
	 * 
	 */
	public static String getColorPrimary(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Defaults to the string "000000" when no colour was saved; otherwise the value comes back
		// in whatever format the caller stored.
		String colorPrimary = prefs.getString("colorPrimary", "000000");
		return colorPrimary;
	}

	/**
	 * Shared preference of saveColorAccent
	 * 
	 */
	public static void saveColorAccent(Context context, String colorCode) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putString("colorAccent", colorCode);
		editor.commit();
	}

	/**
	 * Shared preference of colorAccent
	 * 
	 */
	public static String getColorAccent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Same default as getColorPrimary, "000000", when nothing was saved.
		String colorAccent = prefs.getString("colorAccent", "000000");
		return colorAccent;
	}

	/**
	 * Shared preference of saveSellerRegistrationEnabled
	 *
	 */
	public static void saveSellerRegistrationEnabled(Context context, Boolean saveSellerRegistrationEnable) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		// A null Boolean argument throws on unboxing, as in saveMarketPlace.
		editor.putBoolean("isSellerRegistrationEnabled", saveSellerRegistrationEnable);
		editor.commit();
	}

	/**
	 * Shared preference of saveIsLoggingEnable
	 *
	 */
	public static void saveLoggingEnabled(Context context, boolean loggingEnabled) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isLoggingEnabled", loggingEnabled);
		editor.commit();
	}

	/**
	 * Shared preference of isLoggingEnabled
	 *
	 */
	public static Boolean isLoggingEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Defaults to true, so logging stays on until saveLoggingEnabled(false) has been called.
		return prefs.getBoolean("isLoggingEnabled", true);
	}

    /**
     * Shared preference of customerSeller
     *
     */
    public static void saveCustomerSeller(Context context, Boolean customerSeller) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        // A null Boolean argument throws on unboxing.
        editor.putBoolean("isCustomerSeller", customerSeller);
        editor.commit();
    }

    /**
     * Shared preference of cartCount
     *
     */
    public static void saveCartItemCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        // GlobalClass.loadPreferences reads "CartItemCount" into cartCount, defaulting to 0.
        editor.putInt("CartItemCount", count);
        editor.commit();
    }

	/**
	 * Shared preference of wishListCount
	 *
	 */
	public static void saveWishlistCount(Context context, int count) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		editor.putInt("WishlistItemCount", count);
		editor.commit();
	}

	/**
	 * Shared preference of cart items, stored comma separated
	 *
	 */
	public static void saveCartItems(Context context, ArrayList productIds) {
		SharedPreferences.Editor mEdit1 = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		// An empty list removes the stored cartItemsList. Each id gets a trailing comma, e.g.
		// [12, 7] is stored as "12,7,"; String.split drops the trailing empty piece on read. A
		// null list throws.
		if (productIds.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < productIds.size(); i++) {
				sb.append(productIds.get(i)).append(",");
			}
			mEdit1.putString("cartItemsList", sb.toString());
		} else {
			mEdit1.remove("cartItemsList");
		}
		mEdit1.commit();
	}

	/**
	 * Shared preference of isFacebookLoginEnabled
	 *
	 */
	public static boolean isFacebookLoginEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Defaults to true when the key was never written.
		return prefs.getBoolean("isFacebookLoginEnabled", true);
	}

	/**
	 * Shared preference of isGoogleLoginEnabled
	 *
	 */
	public static boolean isGoogleLoginEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Defaults to true when the key was never written.
		return prefs.getBoolean("isGoogleLoginEnabled", true);
	}

    /**
     * Shared preference of facebookAppId
     *
     */
    public static String getFacebookAppId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        String facebookAppId = prefs.getString("facebookAppId", "YOUR_FACEBOOK_APP_ID");
        return facebookAppId;
    }

	/**
	 * Shared preference of first run flag
	 *
	 */
	public static void markAppFirstRunDone(Context context, boolean firstRunDone) {
		SharedPreferences.Editor mEdit1 = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
		mEdit1.putBoolean("isAppFirstRun", false);
		mEdit1.commit();
	}

	/**
	 * Shared preference of first run flag
	 *
	 */
	public static boolean isAppFirstRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns true until markAppFirstRunDone has written the "isAppFirstRun" key.
		return prefs.getBoolean("isAppFirstRun", true);
	}

	/**
	 * Shared preference of appStatus, AppConstants.UNDER_MAINTENANCE while the store is under
	 * maintenance
	 *
	 */
	public static String getAppStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
		// Returns "" when no status has been stored.
		String appStatus = prefs.getString("appStatus", "");
		return appStatus;
	}

}
