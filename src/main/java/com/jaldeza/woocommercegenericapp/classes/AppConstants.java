/*
 * Holds the app's shared settings as static fields: platform, shop and theme names, string keys,
 * form field type names, accepted currency codes, and the relative API paths and endpoint names.
 * Three paths, apiBasePath, endpointPayment and sellerEndpointBase, are concatenated once when the
 * class initializes, from apiBasePrefix and apiVersion. Every field except supportedCurrencies is
 * non-final, so any code can reassign it at run time, and the change is seen app-wide.
 */
package com.jaldeza.woocommercegenericapp.classes;

/**
 * The class only holds static fields; final keeps it from being subclassed.
 */
public final class AppConstants {

    public static String platformAndroid = "android";
    /**
     * platformWoocommerce and shopTypeWoocommerce hold the same text, so comparing a value against
     * either gives the same result.
     */
    public static String platformWoocommerce = "woocommerce";
    public static String shopTypeWoocommerce = "woocommerce";
    public static String shopTypeMagento = "magento";

    /**
     * Theme and color names are upper-case, so a plain equals against them fails for lower-case
     * input.
     */
    public static String themeDefault = "DEFAULT";
    public static String colorOrange = "ORANGE";
    public static String colorGreen = "GREEN";
    public static String colorBlack = "BLACK";
    public static String themeCustom = "CUSTOM";

    public static int delayMillis = 500;

    /**
     * Key strings; every value in this block is distinct, so values stored under two different
     * keys in one map never overwrite each other.
     */
    public static String categoryTitleKey = "headingOfCategoryTitle";
    public static String categoryIdKey = "categoryId";
    public static String productIdKey = "productId";
    public static String productAttributeIdKey = "idProductAttribute";
    public static String searchTextKey = "searchText";
    public static String filterSelectionKey = "filterSelection";
    public static String productImagesKey = "productImageViewerArray";
    /**
     * Unlike categoryIdKey, this uses the underscore form category_id, so the two keys are not
     * interchangeable.
     */
    public static String categoryIdParamKey = "category_id";
    public static String shippingKey = "shipping";
    public static String billingKey = "billing";
    public static String shippingAddressIdKey = "shippingAddressId";
    public static String billingAddressIdKey = "billingAddressId";
    public static String addressIdKey = "addressId";
    public static String ppShippingsKey = "pp_shippings";
    public static String loginSuccessActivityKey = "activityNameForSuccessfulLogin";
    public static String paymentRequestKey = "paymentRequestDetails";
    public static String orderTotalPriceKey = "orderTotalPrice";
    public static String orderIdKey = "orderId";
    public static String cartIdKey = "cartId";
    public static String shippingToReviewKey = "shippingToReviewCheckout";
    public static String webViewPageNameKey = "webViewPageName";
    public static String webViewPageLinkKey = "webViewPageLink";
    public static String productOutOfStockKey = "productOutOfStock";
    public static String orderMessageKey = "orderMessage";
    public static String currencyCodeKey = "currencyCode";
    public static String currencySymbolKey = "currencySymbol";
    public static String clientIdKey = "clientID";
    public static String pushNotificationKey = "pushNotification";
    public static String sellerIdKey = "sellerId";
    public static String environmentKey = "environment";

    /**
     * A fixed string, not read from the Context at run time, so it only matches the running app's
     * package while both are kept equal by hand.
     */
    public static String packageName = "com.jaldeza.woocommercegenericapp";

    /**
     * Form field kind names, all lower-case with no separators; a lookup must use these exact
     * strings.
     */
    public static String textFieldType = "textfield";
    public static String textAreaType = "textarea";
    public static String dateFieldType = "datefield";
    public static String dropdownFieldType = "dropdownfield";
    public static String radioFieldType = "radiofield";

    /**
     * phone and phone_mobile differ only by a suffix, so the exact constant must be used for each.
     */
    public static String phoneKey = "phone";
    public static String mobilePhoneKey = "phone_mobile";

    /**
     * 24 three-letter currency codes. The array reference is final but its elements can still be
     * changed. The order is not alphabetical (MYR comes before MXN), so Arrays.binarySearch cannot
     * be used; a membership check scans the array, and finding USD, the last entry, takes 24
     * comparisons.
     */
    public static final String[] supportedCurrencies = {"AUD", "BRL", "CAD", "CZK", "DKK", "EUR", "HKD", "HUF", "ILS", "JPY", "MYR",
            "MXN", "TWD", "NZD", "NOK", "PHP", "PLN", "GBP", "RUB", "SGD", "SEK", "CHF", "THB", "USD"};


    /*  Base url for API Invocations */
    public static String baseUrl = "https://shop.example/index.php/";

    /**
     * Feeds the paths built below; reassigning it later changes only this field, not apiBasePath,
     * endpointPayment or sellerEndpointBase, which were concatenated at class initialization.
     */
    public static String apiVersion = "1.1";
    /**
     * Same text as colorBlack.
     */
    public static String defaultThemeColor = "BLACK";
    public static String defaultLocale = "en_GB";
    public static String defaultColorPrimary = "";
    public static String defaultColorAccent = "";
    public static String fontPath = "fonts/DIN-Light.otf";
    /**
     * A value separate from apiVersion; only apiVersion goes into the API paths.
     */
    public static String appVersion = "1.3";

    /**
     * Must stay declared above its uses: Java initializes static fields in textual order and
     * rejects a forward reference by simple name in an initializer.
     */
    private static String apiBasePrefix = "";
    /**
     * With apiBasePrefix empty and apiVersion "1.1", this evaluates to wp-json/wmab/v1.1/ with a
     * trailing slash.
     */
    public static String apiBasePath = apiBasePrefix + "wp-json/wmab/v" + apiVersion + "/";

    /* Common API endpoints */
    public static String endpointGetHome = "appGetHome";
    /**
     * Endpoint names all start with app followed by the action in camel case; appFCMregister keeps
     * a lower-case r, so it must be used exactly as written.
     */
    public static String endpointGetCategoryDetails = "appGetCategoryDetails";
    public static String endpointGetFilters = "appGetFilters";
    public static String endpointGetProductDetails = "appGetProductDetails";
    public static String endpointAddToCart = "appAddToCart";
    public static String endpointGetCartDetails = "appGetCartDetails";
    public static String endpointSaveGiftMessage = "appSaveGiftMessage";
    public static String endpointReorder = "appReorder";
    public static String endpointApplyDelayShipping = "appApplyDelayShipping";
    public static String endpointRemoveDelayShipping = "appRemoveDelayShipping";
    public static String endpointAddGiftWrapping = "appAddGiftWrapping";
    public static String endpointRemoveGiftWrapping = "appRemoveGiftWrapping";
    public static String endpointUpdateCartQuantity = "appUpdateCartQuantity";
    public static String endpointApplyVoucher = "appApplyVoucher";
    public static String endpointRemoveVoucher = "appRemoveVoucher";
    public static String endpointRemoveProduct = "appRemoveProduct";
    public static String endpointLogin = "appLogin";
    public static String endpointSocialLogin = "appSocialLogin";
    public static String endpointRegisterUser = "appRegisterUser";
    public static String endpointUpdateProfile = "appUpdateProfile";
    public static String endpointGetRegistrationForm = "appGetRegistrationForm";
    public static String endpointGetCustomerAddress = "appGetCustomerAddress";
    public static String endpointAddAddress = "appAddAddress";
    public static String endpointUpdateAddress = "appUpdateAddress";
    public static String endpointGetAddressForm = "appGetAddressForm";
    public static String endpointGetRegions = "appGetRegions";
    public static String endpointCheckout = "appCheckout";
    public static String endpointSetShippingMethod = "appSetShippingMethod";
    public static String endpointGetOrders = "appGetOrders";
    public static String endpointGetOrderDetails = "appGetOrderDetails";
    public static String endpointGetWishlist = "appGetWishlist";
    public static String endpointAddToWishlist = "appAddToWishlist";
    public static String endpointRemoveWishlist = "appRemoveWishlist";
    public static String endpointForgotPassword = "appForgotPassword";
    public static String endpointGetTranslations = "appGetTranslations";
    public static String endpointCheckOrderStatus = "appCheckOrderStatus";
    public static String endpointCheckLogStatus = "appCheckLogStatus";
    public static String endpointGuestRegistration = "appGuestRegistration";
    public static String endpointGetMobilePaymentMethods = "appGetMobilePaymentMethods";
    public static String endpointCreateOrder = "appCreateOrder";
    public static String endpointFcmRegister = "appFCMregister";
    public static String endpointCheckLiveChatSupportStatus = "appCheckLiveChatSupportStatus";

    /**
     * Built from the same parts as apiBasePath, giving wp-json/wmab/v1.1/AppPayment? ; the
     * trailing question mark leaves the query string open for parameters appended after it.
     */
    public static String endpointPayment = apiBasePrefix + "wp-json/wmab/v" + apiVersion + "/AppPayment?";

    /**
     * Unlike apiBasePath this begins with a slash after the prefix, so with the empty prefix it
     * starts with /index.php, and it ends in an open version= parameter whose value is appended
     * after it.
     */
    public static String sellerEndpointBase = apiBasePrefix + "/index.php?fc=module&module=kbmobileapp&controller=AppSeller&version=";
    /**
     * Seller endpoint names, kept apart from the common endpoints above.
     */
    public static String endpointGetSellers = "appGetSellers";
    public static String endpointGetSellerProducts = "appGetSellerProducts";
    public static String endpointGetSellerReviews = "appGetSellerReviews";
    public static String endpointSaveSellerReview = "appSaveSellerReview";

    // Promotional url
    public static String promotionUrl = "http://www.vendor.example/prestashop-android-mobile-app-builder-free";

    public static String sellerRedirectHost = "kbmobileappsellerredirect";

    /**
     * The app status (AppPreferences.getAppStatus) of a store under maintenance.
     */
    public static String UNDER_MAINTENANCE = "under_maintenance";

    // Contact page of the app's maker, offered when a trial has expired or a store lacks its module
    public static String contactUrl = "http://www.vendor.example/contact-us";

}
