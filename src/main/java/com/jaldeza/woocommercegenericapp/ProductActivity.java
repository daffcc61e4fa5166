/*
 * Shows one product's detail page and handles its cart, wishlist, sharing and seller-review
 * actions. onCreate binds the views and posts the product id to the details endpoint.
 * handleProductResponse parses the reply with Gson into Main_Product and fills the header, labels,
 * stock, price and image slider. It then stacks fragments into fragmentContainer for options,
 * customization, description, sellers, packs, attachments and accessories, and wires the share,
 * review, add-to-cart and wishlist listeners. String flags such as availableForOrder,
 * allowOutOfStock, outOfStockFlag, combinationValid and idProductAttribute are written by
 * handleProductResponse, updateStockStatus and updateCombination and read by the add-to-cart
 * listener, so the response must be handled before those calls mean anything.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.forzaeu.woocommercegenericapp.R;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.fragments.AttachmentsFragment;
import com.jaldeza.woocommercegenericapp.fragments.CustomizationFieldsFragment;
import com.jaldeza.woocommercegenericapp.fragments.HomeProductsFragment;
import com.jaldeza.woocommercegenericapp.fragments.ProductInformationFragment;
import com.jaldeza.woocommercegenericapp.fragments.RadioSelectionFragment;
import com.jaldeza.woocommercegenericapp.fragments.SellerInformationFragment;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.home.Products;
import com.jaldeza.woocommercegenericapp.models.product.Accessories_items;
import com.jaldeza.woocommercegenericapp.models.product.Combinations;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_items;
import com.jaldeza.woocommercegenericapp.models.product.Images;
import com.jaldeza.woocommercegenericapp.models.product.Main_Product;
import com.jaldeza.woocommercegenericapp.models.product.Options;
import com.jaldeza.woocommercegenericapp.models.product.Pack_items;
import com.jaldeza.woocommercegenericapp.models.product.Product;
import com.jaldeza.woocommercegenericapp.models.product.Product_attachments;
import com.jaldeza.woocommercegenericapp.models.product.Product_info;
import com.jaldeza.woocommercegenericapp.models.product.Seller_details;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the slider's click listener: each slide built in setupSlider reports its clicks to
 * onSliderClick.
 */
public class ProductActivity extends FragmentActivity
        implements com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener {

    /**
     * Taken from the launching intent's extras; sent with the details request, put in the cart
     * payload and passed to the wishlist calls. Stays null when the intent lacks the key.
     */
    String productId;
    Context appContext;
    GlobalClass globalState;
    private LinearLayout youtubeCard;
    ScrollView scrollView;
    ProgressBar loadingBar;
    RatingBar reviewRatingBar;
    EditText reviewTitleInput;
    EditText reviewCommentInput;
    public Button wishlistButton;
    /**
     * Captured in onCreateOptionsMenu and null until then; the wishlist listeners pass it to
     * updateMenuBadges so the badge counts follow a wishlist change.
     */
    Menu optionsMenu;
    /**
     * Filled from the extra stored under productAttributeIdKey and passed unchanged to
     * removeFromWishlist after a product from the wishlist screen is added to the cart.
     */
    String originActivityName;

    private LinearLayout fragmentContainer;
    private LinearLayout overflowButtonsLayout;
    /**
     * One tag per option fragment, 'optionFragment_' plus the option id, in the order the options
     * arrived. updateCombination walks them in this order; the add-to-cart listener walks a
     * reverse-sorted copy.
     */
    ArrayList<String> optionFragmentTags = new ArrayList<String>();
    private ImageView shareButton;
    private Button cancelReviewButton;
    private Button saveReviewButton;
    private TextView writeReviewLabel;
    private TextView reviewRatingLabel;
    private Button addToCartButton;
    private FrameLayout reviewOverlay;
    private TextView productNameView;
    private TextView priceView;
    private TextView discountPriceView;
    private TextView discountPercentageView;
    private TextView newProductView;
    private TextView onSaleLabel;
    private TextView stockStatusView;
    private LinearLayout discountAppliedLayout;
    private View centerLine;
    private RelativeLayout reviewPanel;
    private FrameLayout priceLayout;
    private SliderLayout imageSlider;
    /**
     * Image sources in response order; the whole list goes to the full-screen viewer whichever
     * slide is clicked.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String addToCartUrl = AppConstants.endpointAddToCart;
    /**
     * Filled by addCombinations from the response; when it stays empty, updateCombination can
     * never find a match.
     */
    private ArrayList<Combinations> combinations = new ArrayList<>();
    /**
     * The price shown when the page loaded: the discount price when a discount applies, else the
     * regular price. updateCombination shows it when a combination's own price is '0'.
     */
    private String displayedPrice = "";
    String sourceActivityName = "";
    /**
     * Reset to true at the start of each getCustomizationDetails call and set false when a
     * required customization field is empty; the cart request goes out only while it is true.
     */
    Boolean customizationValid = true;
    /**
     * True when the response marks the product as needing a file customization; the add-to-cart
     * click then only shows customizationMessage and the button keeps its disabled look.
     */
    Boolean customizationRequired = false;
    /**
     * The response's allow_out_of_stock value, trimmed; '1' lets an out-of-stock product still be
     * added, '0' blocks it. Stays '' when the field is missing.
     */
    String allowOutOfStock = "";
    /**
     * '1' when the last stock check found the product out of stock, '0' otherwise; '' until
     * updateStockStatus first runs.
     */
    String outOfStockFlag = "";
    /**
     * The response's available_for_order value; '0' blocks the cart request with its own message
     * and shows the button disabled.
     */
    String availableForOrder = "";
    private String showPrice = "";
    /**
     * '' until updateCombination decides it, then '1' for a matching combination or '0' for none.
     * Only '0' blocks the cart request, so an untouched product is not stopped here.
     */
    String combinationValid = "";
    /**
     * The matched combination's attribute id, sent as id_product_attribute in the cart payload; ''
     * until a combination matches.
     */
    String idProductAttribute = "";
    /**
     * The minimal quantity as text, written by updateStockStatus and sent as minimal_quantity in
     * the cart payload.
     */
    String minimalQuantity = "";
    String customizationMessage = "";
    /**
     * 'true' or 'false' as text; the wishlist button adds when it is 'false' and removes
     * otherwise.
     */
    String wishlistState = "";
    private MaterialDialog loadingDialog;

    /**
     * Switched on when the details request ends, whether it succeeds or fails; until then the
     * wishlist and cart menu items do not open their screens.
     */
    private boolean navigationEnabled = false;
    /**
     * Set when the screen was opened from a push notification, so that leaving it with back also
     * opens the home screen.
     */
    private boolean openHomeOnBack = false;

    /**
     * Decides in or out of stock and updates the label, outOfStockFlag, minimalQuantity and the
     * add-to-cart look together. In stock needs the quantity to reach the minimum and not be zero:
     * quantity 3, minimum 1 is in stock, while quantity 0, minimum 0 and quantity 1, minimum 2 are
     * both out. Called with the product's numbers at load and with a combination's numbers from
     * updateCombination.
     */
    private void updateStockStatus(int productQuantity, int minQuantity) {
        // Stored as text because the cart payload sends it as a string.
        minimalQuantity = String.valueOf(minQuantity);
        if ((productQuantity >= minQuantity) && (productQuantity != 0)) {
            outOfStockFlag = "0";
            // The enabled shape comes back only for an orderable product with no pending file
            // customization; otherwise this branch leaves the button's current background alone.
            if (availableForOrder.equalsIgnoreCase("1") && customizationRequired == false) {
                CommonMethods.applyButtonShape(appContext, addToCartButton);
            }
            stockStatusView.setBackgroundResource(R.drawable.in_stock_shape);
            stockStatusView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_instock));
            stockStatusView.setTextColor(ContextCompat.getColor(appContext, R.color.in_stock_color));
        } else {
            outOfStockFlag = "1";
            // Out of stock still looks enabled when the product is orderable, backorders are
            // allowed ('1') and no customization is pending; any other case gets the disabled
            // colour.
            if (availableForOrder.equalsIgnoreCase("1") && allowOutOfStock.equalsIgnoreCase("1") && customizationRequired == false) {
                CommonMethods.applyButtonShape(appContext, addToCartButton);
            } else {
                addToCartButton.setBackgroundResource(R.color.button_disable);
            }
            stockStatusView.setBackgroundResource(R.drawable.out_of_stock_shape);
            stockStatusView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_outstock));
            stockStatusView.setTextColor(ContextCompat.getColor(appContext, R.color.out_of_stock_color));
        }
        stockStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns each accessory into a Products entry, copying id, name, image, prices and wishlist
     * flag, because HomeProductsFragment takes a Products list under 'sproductDetails'. The
     * fragment is shown under the localized accessories heading.
     */
    private void showAccessoriesFragment(Product productObject) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        String fragmentTag = "accessoriesFragment";

        ArrayList<Products> productsArrayList = new ArrayList<>();
        for (Accessories_items accessories_items : productObject.getAccessories().getAccessories_items()) {
            Products products = new Products();
            products.setId(accessories_items.getId());
            products.setName(accessories_items.getName());
            products.setSrc(accessories_items.getSrc());
            products.setPrice(accessories_items.getPrice());
            products.setDiscount_price(accessories_items.getDiscount_price());
            products.setDiscount_percentage(accessories_items.getDiscount_percentage());
            products.setIs_in_wishlist(accessories_items.getIs_in_wishlist());
            productsArrayList.add(products);
        }

        Fragment fragment = new HomeProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext, R.string.app_text_accessories));
        bundle.putSerializable("sproductDetails", productsArrayList);
        // The activity name goes as a plain string, not a class reference, so it must match this
        // class's full name by hand.
        bundle.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ProductActivity");
        fragment.setArguments(bundle);

        // Added rather than replaced, so the list stacks below the parts already in
        // fragmentContainer.
        fragmentTransaction.add(fragmentContainer.getId(), fragment, fragmentTag);
        fragmentTransaction.commit();
    }

    //--Fragments methods

    private void showDescriptionFragment(Product productObject, String minimalQuantity) {
        // Adds the product information part: the description text plus a name-to-value map of
        // attributes, under the localized info heading and the tag 'descriptionFragment' that
        // updateCombination looks up later.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        String fragmentTag = "descriptionFragment";

        // The minimal quantity goes in first under its localized label, then each product_info
        // pair by name. A later pair with the same name replaces an earlier one, including one
        // named exactly like that label; a HashMap keeps no insertion order.
        HashMap<String, String> descriptionItems = new HashMap<>();
        descriptionItems.put(CommonMethods.getLocalizedString(appContext, R.string.app_text_minimal_quantity), minimalQuantity);
        for (Product_info product_info : productObject.getProduct_info()) {
            descriptionItems.put(product_info.getName(), product_info.getValue());
        }

        Fragment fragment = new ProductInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext, R.string.app_text_product_info_and_care));
        bundle.putString("textDescription", productObject.getDescription());
        bundle.putSerializable("attributesHashMap", descriptionItems);
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, fragmentTag);
        fragmentTransaction.commit();
    }

    //Response of product data.
    private void handleProductResponse(String productResponse) {
        // Two nested try blocks: the outer one catches a reply that is not valid JSON, the inner
        // one anything thrown while filling the page. Both show the error dialog and hide the
        // content and the bottom buttons, while views and fragments already set before the failure
        // stay as they are.
        try {
            // Keys are the image positions as text, '0', '1' and so on, filled in the image loop
            // further down.
            final HashMap<String, String> slideImages = new HashMap<>();

            // "&quot;" becomes an escaped quote and "&amp;" a single "&" before parsing, in this
            // order, so parsed values carry the character that the raw response had as an entity.
            String input = productResponse.replaceAll("&quot;", "\\\\\"");
            String output = input.replaceAll("&amp;", "&");
            final JSONObject jsonResponse = new JSONObject(output);
            try {
                Gson gson = new Gson();
                // Gson maps the cleaned JSON onto Main_Product; everything below reads the product
                // through main_product.getProduct().
                final Main_Product main_product = gson.fromJson(jsonResponse.toString(), Main_Product.class);

                productNameView.setText(main_product.getProduct().getName());
                priceView.setText(main_product.getProduct().getPrice());

                final String productName = main_product.getProduct().getName();
                final String shareProductUrl = main_product.getProduct().getProduct_url();
                // The share text is built from the name and product URL captured just above:
                // localized subject prefix plus name, localized body prefix plus URL, sent through
                // a chooser so the user picks the app.
                shareButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                CommonMethods.getLocalizedString(appContext, R.string.app_text_subject) + productName);
                        intent.putExtra(Intent.EXTRA_TEXT,
                                CommonMethods.getLocalizedString(appContext, R.string.app_text_text_extra_share) + shareProductUrl);
                        startActivity(Intent.createChooser(intent, CommonMethods.getLocalizedString(appContext, R.string.app_text_share_intent_title)));
                    }
                });

                // Only the text 'true', in any letter case, counts as wishlisted; any other value
                // sets wishlistState to 'false' with the grey heart, and a missing field sets
                // 'false' without touching the icon.
                if (main_product.getProduct().getIs_in_wishlist() != null) {
                    if (main_product.getProduct().getIs_in_wishlist().equalsIgnoreCase("true")) {
                        wishlistState = "true";
                        // In a right-to-left locale the heart goes in the right drawable slot,
                        // otherwise in the left, so it sits at the start of the text either way.
                        // From Lollipop on, the theme-aware getDrawable overload is used.
                        if (CommonMethods.isRtlLocale(appContext)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null);
                            } else {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null, null, null);
                            } else {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null, null, null);
                            }
                        }
                    } else {
                        wishlistState = "false";
                        if (CommonMethods.isRtlLocale(appContext)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null);
                            } else {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null, null, null);
                            } else {
                                wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null, null, null);
                            }
                        }
                    }
                } else {
                    wishlistState = "false";
                }

                //Product label configuration
                if (main_product.getProduct().getNew_product() != null) {
                    // The New and Sale labels show only for the value '1'; null or any other value
                    // hides them.
                    if (main_product.getProduct().getNew_product().equalsIgnoreCase("1")) {
                        newProductView.setVisibility(View.VISIBLE);
                    } else {
                        newProductView.setVisibility(View.GONE);
                    }
                } else {
                    newProductView.setVisibility(View.GONE);
                }

                if (main_product.getProduct().getOn_sale_product() != null) {
                    if (main_product.getProduct().getOn_sale_product().equalsIgnoreCase("1")) {
                        onSaleLabel.setVisibility(View.VISIBLE);
                    } else {
                        onSaleLabel.setVisibility(View.GONE);
                    }
                } else {
                    onSaleLabel.setVisibility(View.GONE);
                }

                // A missing or empty video URL hides the video card. Otherwise the fixed
                // watch-page prefix is removed and whatever is left is used as the video id; a URL
                // in any other form is passed on unchanged.
                if (main_product.getProduct().getProduct_youtube_url() != null && !main_product.getProduct().getProduct_youtube_url().equals("")) {
                    final String youtubeId = main_product.getProduct().getProduct_youtube_url().replace("https://www.youtube.com/watch?v=", "");
                    youtubeCard.setVisibility(View.VISIBLE);
                    //Initialize Youtube player
                    YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
                    // The player in the layout's youtube_fragment is started with the app's key.
                    // cueVideo loads the video without playing it, and a player restored from
                    // earlier state (wasRestored) keeps what it already had.
                    youTubePlayerFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                            if (!wasRestored) {
                                player.cueVideo(youtubeId);
                            }
                        }
                    });
                } else {
                    youtubeCard.setVisibility(View.GONE);
                }
                //END Product label configuration

                //Start Customization Product.
                if (main_product.getProduct().getHas_file_customization() != null && main_product.getProduct().getHas_file_customization().trim().equalsIgnoreCase("1")) {
                    // A file-customization product is blocked from the cart: the click shows
                    // customizationMessage instead, and the button gets the disabled colour.
                    customizationRequired = true;
                    customizationMessage = main_product.getProduct().getCustomization_message().trim();
                    addToCartButton.setBackgroundResource(R.color.button_disable);
                } else {
                    customizationRequired = false;
                    customizationMessage = "";
                }

                if (main_product.getProduct().getAvailable_for_order() != null) {
                    // availableForOrder and showPrice are set only when available_for_order is
                    // present; otherwise both stay ''. A value of '0' shows the button disabled.
                    availableForOrder = main_product.getProduct().getAvailable_for_order().trim();
                    showPrice = main_product.getProduct().getShow_price().trim();
                    if (availableForOrder.equalsIgnoreCase("0")) {
                        addToCartButton.setBackgroundResource(R.color.button_disable);
                        if (showPrice.equalsIgnoreCase("0")) {
                        }
                    }
                }

                //Start Product stock status
                if (main_product.getProduct().getAllow_out_of_stock() != null) {

                    // Stock handling runs only when allow_out_of_stock is present. Quantity and
                    // minimal quantity must parse as integers; a non-number throws
                    // NumberFormatException and ends the page setup in the catch below.
                    allowOutOfStock = main_product.getProduct().getAllow_out_of_stock().trim();
                    final int productQuantity = Integer.parseInt(main_product.getProduct().getQuantity());
                    final int minimalQty = Integer.parseInt(main_product.getProduct().getMinimal_quantity());

                    updateStockStatus(productQuantity, minimalQty);

                    // A product with neither combinations nor stock on hand, and with backorders
                    // off ('0'), is shown disabled here as well.
                    if ((main_product.getProduct().getCombinations().length > 0) || (productQuantity > 0)) {
                        // Combination products configurations are handled separately and this will show in option fragment
                    } else if (allowOutOfStock.equalsIgnoreCase("0")) {
                        addToCartButton.setBackgroundResource(R.color.button_disable);
                    }
                }

                // The discount branch needs both discount fields present and accepted by
                // hasDiscount. displayedPrice records the price shown so updateCombination can fall
                // back to it.
                if (main_product.getProduct().getDiscount_price() != null && main_product.getProduct().getDiscount_percentage() != null &&
                        (CommonMethods.hasDiscount(main_product.getProduct().getDiscount_price().trim(), main_product.getProduct().getDiscount_percentage().trim()))) {
                    // Discount branch: the discount price and the percentage followed by the
                    // localized 'off' text fill their views, the regular price turns grey, and the
                    // centre line is shown with a minimum width taken from discountPriceView's
                    // measured width.
                    discountPriceView.setText(main_product.getProduct().getDiscount_price().trim());
                    String discountPercentage = main_product.getProduct().getDiscount_percentage()
                            + CommonMethods.getLocalizedString(appContext, R.string.app_text_percent_off);
                    discountPercentageView.setText(discountPercentage);
                    priceView.setTextColor(ContextCompat.getColor(appContext, R.color.dark_gary));
                    centerLine.setVisibility(View.VISIBLE);
                    centerLine.setMinimumWidth(discountPriceView.getMeasuredWidth());
                    displayedPrice = main_product.getProduct().getDiscount_price().trim();
                } else {
                    // Without a discount the discount layouts are hidden, but discountPriceView
                    // still receives the regular price, so it holds text in both branches whenever
                    // a price exists. updateCombination uses that text to choose which view to
                    // update.
                    discountPriceView.setText("");
                    discountPercentageView.setText("");
                    priceLayout.setVisibility(View.GONE);
                    discountAppliedLayout.setVisibility(View.GONE);
                    displayedPrice = main_product.getProduct().getPrice().trim();
                    discountPriceView.setText(displayedPrice);
                }

                // A product that is not orderable and has show_price '0' hides every price view,
                // the centre line and the discount layout.
                if (main_product.getProduct().getAvailable_for_order() != null && main_product.getProduct().getAvailable_for_order().trim().equalsIgnoreCase("0")) {
                    if (main_product.getProduct().getShow_price().trim().equalsIgnoreCase("0")) {
                        priceView.setVisibility(View.GONE);
                        discountPriceView.setVisibility(View.GONE);
                        discountPercentageView.setVisibility(View.GONE);
                        centerLine.setVisibility(View.GONE);
                        discountAppliedLayout.setVisibility(View.GONE);
                    }
                }

                //Slider - get images
                int i = 0;
                for (Images images : main_product.getProduct().getImages()) {

                    //Array list for Fullscreen images
                    imageUrls.add(images.getSrc());
                    //Images for slider
                    slideImages.put((String.valueOf(i)), images.getSrc());
                    i = (i + 1);
                }

                // Builds the slides only after all images are collected, since setupSlider adds
                // one slide per map entry.
                setupSlider(slideImages);

                //Product attributes and customization features.
                for (Options options : main_product.getProduct().getOptions()) {
                    // Each option gets its own RadioSelectionFragment with its title, a 'Select
                    // <title>' popup heading and its items. The tag 'optionFragment_<id>' is
                    // recorded, e.g. option id 4 gives 'optionFragment_4', so updateCombination
                    // and the add-to-cart listener can find the fragment again.
                    FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();

                    Fragment fragment = new RadioSelectionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("headingFragment", options.getTitle());
                    bundle.putString("headingPopup", CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_select) + " " + options.getTitle());
                    bundle.putSerializable("optionItems", options.getItems());
                    fragment.setArguments(bundle);
                    String fragmentTag = "optionFragment_" + options.getId();
                    optionFragmentTags.add(fragmentTag);
                    fragmentTransaction1.add(fragmentContainer.getId(), fragment, fragmentTag);
                    fragmentTransaction1.commit();
                }

                // The customization part is added only when there is at least one customizable
                // item; getCustomizationDetails finds it later by the tag
                // 'customizationFieldsFragment'.
                if (main_product.getProduct().getCustomization_fields().getCustomizable_items().length > 0) {

                    final Product product = main_product.getProduct();
                    FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                    String fragmentTag1 = "customizationFieldsFragment";

                    Fragment fragment1 = new CustomizationFieldsFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("headingFragment", CommonMethods.getLocalizedString(appContext, R.string.app_text_customization));
                    args1.putSerializable("customizableItems", product.getCustomization_fields().getCustomizable_items());
                    fragment1.setArguments(args1);
                    fragmentTransaction2.add(fragmentContainer.getId(), fragment1, fragmentTag1);
                    fragmentTransaction2.commit();
                }
                //Description and attributes of the product.
                showDescriptionFragment(main_product.getProduct(), main_product.getProduct().getMinimal_quantity());
                //Seller Information.
                if (AppPreferences.isMarketPlace(getApplicationContext())) {
                    // Seller parts and the seller-review form are set up only in marketplace mode
                    // and only when the product lists at least one seller.
                    if (main_product.getProduct().getSeller_info() != null && main_product.getProduct().getSeller_info().length > 0) {
                        String seller_id = "";

                        // One SellerInformationFragment per seller, all under the same tag. Each
                        // pass overwrites seller_id, so after the loop it holds the last seller's
                        // id, and that is the id the review form posts.
                        for (Seller_details seller_details : main_product.getProduct().getSeller_info()) {
                            FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
                            String fragmentTag2 = "sellerDetailFragment";
                            Fragment fragment2 = new SellerInformationFragment();
                            Bundle args2 = new Bundle();
                            args2.putString("headingFragment", CommonMethods.getLocalizedString(appContext, R.string.app_text_seller_details));
                            args2.putSerializable("sellerDetails", seller_details);
                            fragment2.setArguments(args2);
                            fragmentTransaction3.add(fragmentContainer.getId(), fragment2, fragmentTag2);
                            fragmentTransaction3.commit();
                            seller_id = seller_details.getSeller_id();
                        }

                        //Seller Review
                        reviewPanel.setOnClickListener(new OnClickListener() {
                            // Tapping the panel closes the form but keeps what was typed; Cancel
                            // below closes it and also clears it.
                            public void onClick(View v) {
                                hideReviewForm();
                            }
                        });

                        cancelReviewButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                hideReviewForm();
                                clearReviewForm();
                            }
                        });

                        // Copied into a final local because the anonymous listener can only
                        // capture final or effectively final variables, and seller_id is
                        // reassigned in the loop.
                        final String finalSeller_id = seller_id;
                        saveReviewButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // The checks run in the order title, comment, rating and stop at
                                // the first failure: an empty title marks only the title field,
                                // and a rating of 0 shows a toast instead of a field error.
                                hideKeyboard();
                                boolean isProper = false;
                                if (reviewTitleInput.getText().toString().trim().isEmpty()) {
                                    reviewTitleInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
                                } else {
                                    reviewTitleInput.setError(null);
                                    if (reviewCommentInput.getText().toString().trim().isEmpty()) {
                                        reviewCommentInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
                                    } else {
                                        reviewCommentInput.setError(null);
                                        if (reviewRatingBar.getRating() == 0) {
                                            Toast.makeText(appContext,
                                                    CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
                                        } else {
                                            isProper = true;
                                        }
                                    }
                                }
                                // Posts seller_id, the trimmed title and comment, and the rating
                                // as a float string such as '4.0' to the seller-review endpoint,
                                // with no extra headers.
                                if (isProper) {
                                    showLoadingDialog();
                                    HashMap<String, String> headerParams = null;
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("seller_id", finalSeller_id);
                                    params.put("title", reviewTitleInput.getText().toString().trim());
                                    params.put("text", reviewCommentInput.getText().toString().trim());
                                    params.put("rating", String.valueOf(reviewRatingBar.getRating()));
                                    NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(ProductActivity.this)
                                            .setContext(getApplicationContext()).setURL(AppConstants.endpointSaveSellerReview)
                                            .setMessage("ProductActivity.java - saveUserDetails - Save User Reviews for the seller")
                                            .setHeaderParams(headerParams).setParams(params)
                                            .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                // A non-empty install_module turns the reply into a
                                                // warning dialog. Otherwise 'success' toasts the
                                                // server message and closes and clears the form,
                                                // 'failure' toasts it and leaves the form open, and
                                                // any other status shows the generic error. A
                                                // missing key throws and shows the error dialog.
                                                public void onSuccess(String response) {
                                                    try {
                                                        hideLoadingDialog();
                                                        final JSONObject jsonResponse = new JSONObject(response);
                                                        String installModule = jsonResponse.getString("install_module");
                                                        if (!installModule.toString().trim().isEmpty()) {
                                                            CommonMethods.showWarningDialog(ProductActivity.this, installModule.toString().trim());
                                                        } else {
                                                            String status = jsonResponse.getString("status");
                                                            String message = jsonResponse.getString("message");
                                                            if (status.equalsIgnoreCase("success")) {
                                                                Toast.makeText(appContext, message,
                                                                        Toast.LENGTH_SHORT).show();
                                                                hideReviewForm();
                                                                clearReviewForm();
                                                            } else if (status.equalsIgnoreCase("failure")) {
                                                                Toast.makeText(appContext, message,
                                                                        Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(appContext,
                                                                        CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        CommonMethods.showErrorDialog(ProductActivity.this, ex);
                                                    }
                                                }

                                                // A network error only closes the loading dialog;
                                                // the form stays open and filled.
                                                public void onError(VolleyError error) {
                                                    hideLoadingDialog();
                                                }
                                            });
                                    NetworkManager.getInstance(appContext).sendRequest(networkModel);
                                }
                            }
                        });
                        //END Seller Review
                    }
                }
                //Combination.
                if (main_product.getProduct().getCombinations().length > 0) {
                    // Kept for updateCombination, which matches the user's option choices against
                    // each combination's code.
                    addCombinations(main_product.getProduct().getCombinations());
                }
                //Combination Ends

                if (main_product.getProduct().getPack_products().getPack_items().length > 0) {
                    // The pack list is shown only when the product has pack items.
                    showPackFragment(main_product.getProduct());
                }

                //Product attachments as downloads tab.
                if (main_product.getProduct().getProduct_attachments().length > 0) {
                    // The attachments are copied into an ArrayList so they can go into the bundle
                    // as one Serializable under 'productAttachment'.
                    ArrayList<Product_attachments> product_attachment = new ArrayList<>();
                    for (Product_attachments product_attachments : main_product.getProduct().getProduct_attachments()) {
                        product_attachment.add(product_attachments);
                    }
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new AttachmentsFragment();
                    Bundle args = new Bundle();
                    args.putString("headingFragment", CommonMethods.getLocalizedString(appContext, R.string.app_text_download));
                    args.putSerializable("productAttachment", product_attachment);
                    fragment.setArguments(args);
                    fragmentTransaction.add(fragmentContainer.getId(), fragment, "product attachment array");
                    fragmentTransaction.commit();
                }

                // The accessories list is shown only when there is at least one accessory.
                if (main_product.getProduct().getAccessories().getAccessories_items().length > 0) {
                    showAccessoriesFragment(main_product.getProduct());
                }
                //Adding product to cart.
                addToCartButton.setOnClickListener(new OnClickListener() {
                    // A product needing file customization only shows its message. Otherwise the
                    // cart JSON is built first, any unchosen option has its picker opened, and the
                    // request is sent only when every option has a choice, the customization
                    // fields pass and the availability, combination and stock flags allow it.
                    public void onClick(View v) {
                        if (customizationRequired) {
                            Toast.makeText(appContext, customizationMessage, Toast.LENGTH_LONG).show();

                        } else {
                            try {
                                // Payload shape: cart_products holds one item with product_id,
                                // quantity '1', minimal_quantity, id_product_attribute and an
                                // option array; session_id, email and request_type 'add' sit
                                // beside it, with coupon, voucher and user_type sent empty.
                                JSONObject mainObject = new JSONObject();
                                JSONArray cartObject = new JSONArray();
                                JSONObject innerObject = new JSONObject();
                                boolean isProper = true;
                                innerObject.put("product_id", productId);
                                innerObject.put("quantity", "1");
                                JSONArray options = new JSONArray();
                                ArrayList<String> sortedList = new ArrayList<>();
                                sortedList.addAll(optionFragmentTags);
                                // Tags are sorted in reverse string order, so 'optionFragment_5'
                                // comes before 'optionFragment_12' because '5' sorts after '1'.
                                // This decides the order of entries in the option array.
                                Collections.sort(sortedList, new Comparator<String>() {
                                    @Override
                                    public int compare(String a, String b) {
                                        return b.compareTo(a);
                                    }
                                });
                                for (String fragmentTag :
                                        sortedList) {
                                    RadioSelectionFragment optionFragment = (RadioSelectionFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                                    JSONObject optionJSON = new JSONObject();
                                    if (optionFragment != null) {
                                        // An option without a choice opens its picker and blocks
                                        // the request; the loop keeps going, so each unchosen
                                        // option is opened in turn.
                                        if (optionFragment.defaultText.isEmpty()) {
                                            //Open the option selection for the missing value
                                            optionFragment.layout.performClick();
                                            isProper = false;
                                        } else {
                                            // The option id is the text after the first underscore
                                            // of the tag, so 'optionFragment_4' gives '4'; the
                                            // chosen value id is the fragment's defaultText.
                                            String optionId = fragmentTag.split("_")[1];
                                            optionJSON.put("id", optionId);
                                            optionJSON.put("selected_value_id", optionFragment.defaultText);
                                            options.put(optionJSON);
                                        }
                                    }
                                }
                                innerObject.put("minimal_quantity", minimalQuantity);
                                innerObject.put("id_product_attribute", idProductAttribute);
                                innerObject.put("option", options);
                                cartObject.put(innerObject);
                                mainObject.put("cart_products", cartObject);
                                mainObject.put("session_id", globalState.getAndroidId());
                                mainObject.put("coupon", "");
                                mainObject.put("voucher", "");
                                mainObject.put("email", CommonMethods.getActiveUserEmail(appContext));
                                mainObject.put("user_type", "");
                                mainObject.put("request_type", "add");
                                if (isProper) {
                                    // getCustomizationDetails must run before customizationValid
                                    // is read, because it resets and recomputes that flag while
                                    // marking empty required fields.
                                    mainObject.put("customization_details", getCustomizationDetails());
                                    if (customizationValid) {
                                        // Checked in this order, each with its own toast: not
                                        // orderable, then no matching combination ('0'), then out
                                        // of stock with backorders off. Only when none applies is
                                        // the request sent.
                                        if (availableForOrder.equalsIgnoreCase("0")) {
                                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_product_not_available), Toast.LENGTH_LONG).show();
                                        } else if (combinationValid.equalsIgnoreCase("0")) {
                                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_combination), Toast.LENGTH_LONG).show();
                                        } else if (allowOutOfStock.equalsIgnoreCase("0") && outOfStockFlag.equalsIgnoreCase("1")) {
                                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_product_no_stock), Toast.LENGTH_LONG).show();
                                        } else {
                                            showLoadingDialog();
                                            HashMap<String, String> headerParams = null;
                                            HashMap<String, String> params = new HashMap<>();
                                            // The whole payload goes as one JSON string under
                                            // cart_products, with the stored session data under
                                            // session_data.
                                            params.put("cart_products", mainObject.toString());
                                            params.put("session_data", globalState.getUserName());
                                            NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(ProductActivity.this)
                                                    .setContext(getApplicationContext()).setURL(AppConstants.endpointAddToCart)
                                                    .setMessage("ProductActivity.java - addProductToCart - Adding product to cart")
                                                    .setHeaderParams(headerParams).setParams(params)
                                                    .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                        // On 'success' the returned session_data replaces
                                                        // the stored session in memory and in preferences,
                                                        // then the shopping bag opens. On 'failure' the
                                                        // server message is toasted after the localized
                                                        // failure prefix.
                                                        public void onSuccess(String response) {
                                                            try {
                                                                final JSONObject jsonResponse = new JSONObject(response);
                                                                String installModule = jsonResponse.getString("install_module");
                                                                if (!installModule.toString().trim().isEmpty()) {
                                                                    hideLoadingDialog();
                                                                    CommonMethods.showWarningDialog(ProductActivity.this, installModule.toString().trim());
                                                                } else {
                                                                    String status = jsonResponse.getString("status");
                                                                    if (status.equalsIgnoreCase("success")) {
                                                                        String sessionData = jsonResponse.getString("session_data");
                                                                        globalState.setUserName(sessionData);
                                                                        AppPreferences.saveCartSessionAndRegisterFcm(appContext, sessionData);
                                                                        //Remove from wishlist if the product is added from wishlist.
                                                                        if (globalState.isLoggedIn() && sourceActivityName.equalsIgnoreCase("com.jaldeza.woocommercegenericapp.WishlistActivity")) {
                                                                            CommonMethods.removeFromWishlist(appContext, ProductActivity.this, productId, originActivityName, "", new LoadStateListener() {
                                                                                @Override
                                                                                public void onLoadSucceeded() {
                                                                                }

                                                                                @Override
                                                                                public void onLoadFinished() {

                                                                                }
                                                                            });
                                                                        }
                                                                        hideLoadingDialog();
                                                                        Intent detailIntent = new Intent(ProductActivity.this, ShoppingBagActivity.class);
                                                                        startActivity(detailIntent);
                                                                    } else if (status.equalsIgnoreCase("failure")) {
                                                                        hideLoadingDialog();
                                                                        String message = jsonResponse.getString("message");
                                                                        Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_failure) + message,
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            } catch (Exception ex) {
                                                                hideLoadingDialog();
                                                                CommonMethods.showErrorDialog(ProductActivity.this, ex);
                                                            }
                                                        }

                                                        // A network error only closes the loading dialog;
                                                        // the page stays as it was.
                                                        public void onError(VolleyError error) {
                                                            hideLoadingDialog();
                                                        }
                                                    });
                                            NetworkManager.getInstance(appContext).sendRequest(networkModel);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSONException while building the payload is only printed; no
                                // request is sent and no message is shown.
                                e.printStackTrace();
                            }
                        }
                    }
                });

                //Adding product to wishlist.
                if (AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
                    wishlistButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (globalState.isLoggedIn()) {
                                // Icon, toast, state and badge changes all happen in
                                // onLoadSucceeded; onLoadFinished does nothing.
                                if (wishlistState.equalsIgnoreCase("false")) {
                                    // With wishlistState 'false' the product is added: the heart
                                    // turns pink on the start side, a toast confirms,
                                    // wishlistState becomes 'true' and the menu badges refresh.
                                    CommonMethods.addToWishlist(appContext, ProductActivity.this, productId, new LoadStateListener() {
                                        @Override
                                        public void onLoadSucceeded() {
                                            if (CommonMethods.isRtlLocale(appContext)) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null);
                                                } else {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null);
                                                }
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp, getTheme()), null, null, null);
                                                } else {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_pink_500_24dp), null, null, null);
                                                }
                                            }
                                            Toast.makeText(appContext,
                                                    CommonMethods.getLocalizedString(appContext, R.string.app_text_wishlist_item_added),
                                                    Toast.LENGTH_SHORT).show();
                                            wishlistState = "true";
                                            CommonMethods.updateMenuBadges(appContext, optionsMenu, ProductActivity.this);
                                        }

                                        @Override
                                        public void onLoadFinished() {

                                        }
                                    });
                                } else {
                                    // Any other state removes the product, passing empty strings
                                    // for the two text arguments; on success wishlistState goes
                                    // back to 'false', the heart turns grey and the badges
                                    // refresh.
                                    CommonMethods.removeFromWishlist(appContext.getApplicationContext(), ProductActivity.this, productId, "", "", new LoadStateListener() {
                                        @Override
                                        public void onLoadSucceeded() {
                                            wishlistState = "false";
                                            if (CommonMethods.isRtlLocale(appContext)) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null);
                                                } else {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null);
                                                }
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp, getTheme()), null, null, null);
                                                } else {
                                                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp), null, null, null);
                                                }
                                            }
                                            Toast.makeText(appContext,
                                                    CommonMethods.getLocalizedString(appContext, R.string.app_text_wishlist_item_removed),
                                                    Toast.LENGTH_SHORT).show();
                                            CommonMethods.updateMenuBadges(appContext.getApplicationContext(), optionsMenu, ProductActivity.this);
                                        }

                                        @Override
                                        public void onLoadFinished() {

                                        }
                                    });
                                }
                            } else {
                                // A guest is sent to login instead, with the wishlist screen as
                                // the screen to open after login and this product's id, both
                                // passed as extras.
                                Intent loginIntent = new Intent(ProductActivity.this, LoginSignupActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(AppConstants.loginSuccessActivityKey, "com.jaldeza.woocommercegenericapp.WishlistActivity");
                                bundle.putString(AppConstants.productIdKey, productId);
                                loginIntent.putExtras(bundle);
                                startActivity(loginIntent);
                            }
                        }
                    });
                    wishlistButton.setVisibility(View.VISIBLE);
                } else {
                    wishlistButton.setVisibility(View.GONE);
                }
                // The content and bottom buttons appear only after every step above ran without
                // throwing.
                scrollView.setVisibility(View.VISIBLE);
                overflowButtonsLayout.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                CommonMethods.showErrorDialog(this, ex);
                scrollView.setVisibility(View.GONE);
                overflowButtonsLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CommonMethods.showErrorDialog(this, ex);
            scrollView.setVisibility(View.GONE);
            overflowButtonsLayout.setVisibility(View.GONE);
        }
    }

    //For the product setup slider.
    private void setupSlider(HashMap<String, String> slideImages) {
        // One slide per map entry: a null source falls back to the error drawable, every slide
        // uses centre-crop and sends clicks to this activity. The map's iteration order decides
        // the slide order.
        imageSlider = (SliderLayout) findViewById(R.id.slider);
        for (String name : slideImages.keySet()) {
            com.daimajia.slider.library.SliderTypes.TextSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(ProductActivity.this);
            if (slideImages.get(name) != null) {
                textSliderView.image(slideImages.get(name)).setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(ProductActivity.this);
            } else {
                textSliderView.image(R.drawable.error).setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(ProductActivity.this);
            }
            imageSlider.addSlider(textSliderView);
        }
        // The slider uses the layout's own page indicator rather than its built-in one.
        imageSlider.setCustomIndicator(
                (PagerIndicator) findViewById(R.id.custom_indicator));
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams sliderParams = imageSlider.getLayoutParams();
        // The slider's height is set to the display width, so it is as tall as the screen is wide.
        sliderParams.height = display.getWidth();
        imageSlider.setLayoutParams(sliderParams);
    }

    private void addCombinations(Combinations[] combinationsArray) {
        // Appends each combination in array order; handleProductResponse calls this once per
        // response.
        for (Combinations combinationsArrayItem : combinationsArray) {
            combinations.add(combinationsArrayItem);
        }
    }

    private void showPackFragment(Product productObject) {
        // Same conversion as the accessories list, for the items contained in a pack: each becomes
        // a Products entry shown by HomeProductsFragment under the pack-content heading and tag
        // 'packProductFragment'.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        String fragmentTag = "packProductFragment";

        ArrayList<Products> productsArrayList = new ArrayList<>();
        for (Pack_items pack_items : productObject.getPack_products().getPack_items()) {
            Products products = new Products();
            products.setId(pack_items.getId());
            products.setName(pack_items.getName());
            products.setSrc(pack_items.getSrc());
            products.setPrice(pack_items.getPrice());
            products.setDiscount_price(pack_items.getDiscount_price());
            products.setDiscount_percentage(pack_items.getDiscount_percentage());
            products.setIs_in_wishlist(pack_items.getIs_in_wishlist());
            productsArrayList.add(products);
        }

        Fragment fragment = new HomeProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", CommonMethods.getLocalizedString(appContext, R.string.app_text_pack_content));
        bundle.putSerializable("sproductDetails", productsArrayList);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ProductActivity");
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragmentContainer.getId(), fragment, fragmentTag);
        fragmentTransaction.commit();
    }

    /**
     * Collects one object with text_value, id_customization_field and type per customizable item,
     * and sets customizationValid along the way. Returns an empty array when the customization
     * fragment is absent or has no items.
     */
    final JSONArray getCustomizationDetails() {
        customizationValid = true;
        CustomizationFieldsFragment customizationFieldsFragment = (CustomizationFieldsFragment) getSupportFragmentManager().findFragmentByTag("customizationFieldsFragment");
        JSONArray customiztionArray = new JSONArray();
        if (customizationFieldsFragment != null && customizationFieldsFragment.customizableItems.length > 0) {
            for (Customizable_items customizable_items : customizationFieldsFragment.customizableItems) {
                try {
                    JSONObject customizationInfo = new JSONObject();
                    // Each input is looked up by the tag '<field id>_<required flag>', e.g. field
                    // 7 marked required gives '7_1'. When no view has that tag, an empty
                    // text_value is sent and the required flag is not checked.
                    EditText editTextField = (EditText) customizationFieldsFragment.getView().findViewWithTag(customizable_items.getId_customization_field() + "_" + customizable_items.getRequired());
                    if (editTextField != null) {
                        // A required field ('1') that is empty after trimming gets an error mark
                        // and makes the whole form invalid; the item is still added to the array.
                        if (customizable_items.getRequired().equalsIgnoreCase("1") && editTextField.getText().toString().trim().isEmpty()) {
                            editTextField.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
                            customizationValid = false;
                        } else {
                            editTextField.setError(null);
                        }
                        customizationInfo.put("text_value", editTextField.getText().toString().trim());
                    } else {
                        customizationInfo.put("text_value", "");
                    }
                    customizationInfo.put("id_customization_field", customizable_items.getId_customization_field());
                    customizationInfo.put("type", customizable_items.getType());
                    customiztionArray.put(customizationInfo);

                } catch (Exception ex) {
                    // An exception on one item is printed and that item is left out; the remaining
                    // items are still collected.
                    ex.printStackTrace();
                }
            }
        }
        return customiztionArray;
    }

    //Common methods

    final void showLoadingDialog() {
        // Any dialog still showing is dismissed first, so repeated calls leave one open dialog.
        hideLoadingDialog();
        // The stored font path loses its 'fonts/' prefix and the same name is used for both
        // typefaces; progress(true, 0) makes the dialog an indeterminate spinner.
        loadingDialog = new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""),
                        AppPreferences.getFontType(appContext).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0)
                .build();
        loadingDialog.show();
    }

    final void hideLoadingDialog() {
        // Does nothing when no dialog was made or it is already closed, so it can be called freely
        // from every callback.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void hideKeyboard() {
        // Uses the window token of the focused view; with nothing focused there is no keyboard to
        // hide and nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    final void clearReviewForm() {
        // Empties both text fields and resets the rating to 0, so the next save asks for a rating
        // again.
        reviewTitleInput.setText("");
        reviewCommentInput.setText("");
        reviewRatingBar.setRating(0);
    }

    //Opens the full-screen image viewer when a slide is clicked.
    @Override
    public final void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
        // The viewer gets the full image list; which slide was tapped is not passed along.
        Intent intent = new Intent(appContext, ProductImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(AppConstants.productImagesKey, imageUrls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Matches the chosen option values against each combination's code. On a match it updates the
     * attribute id, the shown price, the stock state and the minimal quantity in the description
     * part, then decides combinationValid.
     */
    public final void updateCombination() {
        boolean matchFound = false;
        // Values are collected in optionFragmentTags order and unchosen options are skipped, so
        // while any option lacks a choice the list is shorter than a full code and cannot match.
        ArrayList<String> optionValues = new ArrayList<>();
        for (String fragmentTag :
                optionFragmentTags) {
            RadioSelectionFragment optionFragment = (RadioSelectionFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (optionFragment != null && !optionFragment.defaultText.isEmpty()) {
                optionValues.add(optionFragment.defaultText);
            }
        }
        for (Combinations combinationElement : combinations) {

            String combination_code = combinationElement.getCombination_code();
            // A code such as '12_34' splits into ['12', '34'] and matches only when the chosen
            // values are exactly '12' then '34', same count and order.
            String[] requiredOption = combination_code.split("_");

            if (optionValues.equals(new ArrayList<>(Arrays.asList(requiredOption)))) {
                // The loop does not stop at a match, so if two combinations share a code the last
                // one's values are the ones left.
                matchFound = true;
                idProductAttribute = combinationElement.getId_product_attribute();
                String productPrice = combinationElement.getPrice();
                String productQuantity = combinationElement.getQuantity();
                String productMinimalQuantity = combinationElement.getMinimal_quantity();
                String productPriceDisplay = "";
                // A combination price of '0' means the price shown at load; any other price is
                // shown with a toast saying the price changed.
                if (!productPrice.trim().equalsIgnoreCase("0")) {
                    productPriceDisplay = productPrice.trim();
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_product_price), Toast.LENGTH_SHORT).show();
                } else {
                    productPriceDisplay = displayedPrice;
                }

                // Because the load step fills discountPriceView in both price branches, the
                // combination price normally lands there; priceView gets it only when
                // discountPriceView is empty.
                if (discountPriceView.getText() != null && !discountPriceView.getText().toString().isEmpty()) {
                    discountPriceView.setText(productPriceDisplay);
                } else {
                    priceView.setText(productPriceDisplay);
                }

                //Start Product stock status
                try {
                    // Quantities that do not parse skip the stock update, keeping the previous
                    // label and flags.
                    final int productQuantityInt = Integer.parseInt(productQuantity.trim());
                    final int minimalQty = Integer.parseInt(productMinimalQuantity.trim());

                    updateStockStatus(productQuantityInt, minimalQty);

                } catch (Exception ex) {

                }
                //scroll to top of the scrollview.
                scrollView.scrollTo(0, scrollView.getTop());
                // The matched combination's minimal quantity replaces the one shown in the
                // description part.
                String minQuantity = combinationElement.getMinimal_quantity();

                ProductInformationFragment descriptionTab = (ProductInformationFragment) getSupportFragmentManager().findFragmentByTag("descriptionFragment");
                if (descriptionTab != null) {
                    // The value view is tagged with the localized label it was listed under in
                    // showDescriptionFragment.
                    TextView textView = (TextView) descriptionTab.getView().findViewWithTag(
                            CommonMethods.getLocalizedString(appContext, R.string.app_text_minimal_quantity));
                    if (textView != null) {
                        textView.setText(minQuantity);
                    }
                }
            }
        }
        // combinationValid is decided only for an orderable product without a pending
        // customization; otherwise it keeps its earlier value. No match also shows the button
        // disabled, while a match leaves its look to updateStockStatus.
        if (availableForOrder.equalsIgnoreCase("1") && customizationRequired == false) {
            if (matchFound == false) {
                combinationValid = "0";
                addToCartButton.setBackgroundResource(R.color.button_disable);
            } else {
                combinationValid = "1";
            }
        }
        // Clicks add-to-cart in code, so each call runs the same checks as a tap and, when they
        // pass, sends the cart request.
        addToCartButton.performClick();
    }

    public final void scrollToBottom() {
        // Posted to the view's queue so the scroll runs after pending layout, when content added
        // just before is already measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public final void showReviewForm() {
        // The dimming overlay and the panel become visible before the slide-up animation starts.
        reviewOverlay.setVisibility(View.VISIBLE);
        reviewPanel.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        reviewPanel.startAnimation(animation);
        animation.setDuration(AppConstants.delayMillis);
    }

    public final void hideReviewForm() {
        // The keyboard is hidden first, then the panel and the overlay are hidden with the
        // slide-down animation.
        hideKeyboard();
        reviewPanel.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        reviewPanel.startAnimation(animation);
        animation.setDuration(AppConstants.delayMillis);
        reviewOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes and clears an open review form instead of leaving the screen.
        if (reviewPanel.getVisibility() == View.VISIBLE) {
            hideReviewForm();
            clearReviewForm();
        } else {
            super.onBackPressed();
            // After normal back handling, a screen opened from a push notification also starts
            // MainActivity and finishes itself.
            if (openHomeOnBack) {
                Intent intent = new Intent(ProductActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page builds its parts again from the store's answer, so parts restored from an
        // earlier instance (after a rotation) are let go first.
        CommonMethods.removeRestoredFragments(this);
        setContentView(R.layout.activity_product);
        // The application context doubles as GlobalClass, which holds login state, the stored
        // session data and the device id used in the cart payload.
        appContext = getApplicationContext();
        globalState = (GlobalClass) appContext;
        ActionBar actionBar = getActionBar();
        CommonMethods.applyActionBarColor(appContext, actionBar);
        CommonMethods.setActionBarTitleOrDefault(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_product));
        addToCartUrl = AppPreferences.getViewStoreUrl(appContext) + addToCartUrl;
        addToCartUrl += AppConstants.appVersion;
        // Offline, only the no-internet screen opens: no view is bound, no listener is set and no
        // request is made.
        if (!CommonMethods.isNetworkConnected(appContext)) {
            CommonMethods.openNoInternetScreen(this);
        } else {
            // Each extra is read only when its key is present; a missing product id leaves
            // productId null, and the request still goes out with it.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey(AppConstants.productIdKey)) {
                    productId = bundle.getString(AppConstants.productIdKey);
                }
                if (bundle.containsKey(AppConstants.productAttributeIdKey)) {
                    originActivityName = bundle.getString(AppConstants.productAttributeIdKey);
                }
                if (bundle.containsKey(AppConstants.loginSuccessActivityKey)) {
                    sourceActivityName = bundle.getString(AppConstants.loginSuccessActivityKey);
                }
                // The notification extra must equal 'Push_Notification' exactly for back to open
                // the home screen.
                if (bundle.containsKey(AppConstants.pushNotificationKey) && bundle.getString(AppConstants.pushNotificationKey).equals("Push_Notification")) {
                    openHomeOnBack = true;
                }
            }
            reviewPanel = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            reviewOverlay = (FrameLayout) findViewById(R.id.frameLayoutWriteReview);
            priceLayout = (FrameLayout) findViewById(R.id.frameLayout);
            scrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            // The content stays hidden and the progress bar shows until the details request
            // answers.
            scrollView.setVisibility(View.GONE);
            loadingBar = (ProgressBar) findViewById(R.id.progressBar);
            loadingBar.setVisibility(View.VISIBLE);
            fragmentContainer = (LinearLayout) findViewById(R.id.lnrLayoutLoadFragments);
            overflowButtonsLayout = (LinearLayout) findViewById(R.id.linearLayoutOverFlowButtons);
            addToCartButton = (Button) findViewById(R.id.buttonAddToCart);
            wishlistButton = (Button) findViewById(R.id.buttonAddToWishlist);
            productNameView = (TextView) findViewById(R.id.textViewProductName);
            priceView = (TextView) findViewById(R.id.textViewPrice);
            discountPriceView = (TextView) findViewById(R.id.textViewDiscountPrice);
            discountPercentageView = (TextView) findViewById(R.id.textViewDiscountPercentage);
            newProductView = (TextView) findViewById(R.id.textViewNewProduct);
            onSaleLabel = (TextView) findViewById(R.id.textViewOnSaleProduct);
            stockStatusView = (TextView) findViewById(R.id.textViewStockStatus);
            centerLine = findViewById(R.id.viewCenterHorizontalLine);
            discountAppliedLayout = (LinearLayout) findViewById(R.id.linearLayoutDiscountApplied);
            reviewRatingBar = (RatingBar) findViewById(R.id.ratingBar);
            reviewTitleInput = (EditText) findViewById(R.id.editTextTitle);
            reviewCommentInput = (EditText) findViewById(R.id.editTextComment);
            cancelReviewButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveReviewButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            writeReviewLabel = (TextView) findViewById(R.id.textViewWriteReview);
            reviewRatingLabel = (TextView) findViewById(R.id.textViewRating);
            writeReviewLabel.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
            reviewRatingLabel.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));
            reviewTitleInput.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
            reviewCommentInput.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));
            saveReviewButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_save));
            cancelReviewButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel));
            shareButton = (ImageView) findViewById(R.id.shareProductImageButton);
            youtubeCard = (LinearLayout) findViewById(R.id.youtubeCard);
            // The add-to-cart button starts with its enabled shape; the response handling may
            // switch it to the disabled colour.
            CommonMethods.applyButtonShape(appContext, addToCartButton);
            CommonMethods.applyButtonTint(addToCartButton);
            CommonMethods.applyButtonTint(cancelReviewButton);
            CommonMethods.applyButtonTint(saveReviewButton);
            newProductView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_new));
            onSaleLabel.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_sale));
            wishlistButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_add_to_wishlist));
            addToCartButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_add_to_cart));

            // The initial wishlist visibility follows the same store setting that
            // handleProductResponse checks again when wiring the button.
            if (AppPreferences.getWishlistActiveStatus(appContext).equalsIgnoreCase("1")) {
                CommonMethods.applyButtonTint(wishlistButton);
                wishlistButton.setVisibility(View.VISIBLE);
            } else {
                wishlistButton.setVisibility(View.GONE);
            }
            //Fetching single product data.
            HashMap<String, String> headerParams = null;
            // The request carries the product id, plus session_data only for a logged-in user.
            HashMap<String, String> params = new HashMap<>();
            params.put("product_id", productId);
            if (globalState.isLoggedIn()) {
                params.put("session_data", globalState.getUserName());
            }
            NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(ProductActivity.this)
                    .setContext(getApplicationContext()).setURL(AppConstants.endpointGetProductDetails)
                    .setMessage("ProductActivity.java - onCreate - Fetch product details")
                    .setHeaderParams(headerParams).setParams(params)
                    .setVolleyCallback(new NetworkManager.NetworkCallback() {
                        public void onSuccess(String response) {
                            try {
                                // Menu navigation is enabled before the reply is parsed, so it
                                // works even if parsing fails.
                                navigationEnabled = true;
                                JSONObject jsonObject = new JSONObject(response);
                                String installModuleData = jsonObject.getString("install_module");
                                // A non-empty install_module shows a warning dialog instead of
                                // building the page, leaving the content hidden.
                                if (!installModuleData.toString().trim().isEmpty()) {
                                    CommonMethods.showWarningDialog(ProductActivity.this, installModuleData.toString().trim());
                                } else {
                                    handleProductResponse(response.toString());
                                }
                            } catch (Exception ex) {
                                CommonMethods.showErrorDialog(ProductActivity.this, ex);
                                scrollView.setVisibility(View.GONE);
                                overflowButtonsLayout.setVisibility(View.GONE);
                            }
                            // The progress bar hides after both success and a failed page setup.
                            loadingBar.setVisibility(View.GONE);
                        }

                        public void onError(VolleyError error) {
                            // A network error enables menu navigation and hides the progress bar,
                            // but the content stays hidden.
                            navigationEnabled = true;
                            scrollView.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
            NetworkManager.getInstance(appContext).sendRequest(networkModel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_only_cart, menu);
        // Kept so the wishlist listeners can refresh badge counts later without rebuilding the
        // menu.
        optionsMenu = menu;
        MenuItem wishlistItem = menu.findItem(R.id.action_wishlist);
        wishlistItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wishlist));
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cart));
        // Badge counts are filled every time the menu is built, including the rebuild that onStart
        // triggers.
        CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturnStatement = true;
        int id = item.getItemId();
        // The action bar's home arrow simply finishes the screen and reports the item as handled.
        if (id == android.R.id.home) {
            finish();
        } else {
            // The wishlist and cart items open their screens only after the details request has
            // ended.
            if (navigationEnabled && id == R.id.action_wishlist) {
                Intent wishlisIntent = new Intent(ProductActivity.this, WishlistActivity.class);
                startActivity(wishlisIntent);
            }
            if (navigationEnabled && id == R.id.action_cart) {
                Intent cartIntent = new Intent(ProductActivity.this, ShoppingBagActivity.class);
                startActivity(cartIntent);
            }
            // Other items, including the wishlist and cart items, still go through the default
            // handling, whose result is returned.
            isReturnStatement = super.onOptionsItemSelected(item);
        }
        return isReturnStatement;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When an existing menu is rebuilt on each return to this screen, onCreateOptionsMenu runs
        // again and its badge counts are brought up to date.
        if (optionsMenu != null) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
