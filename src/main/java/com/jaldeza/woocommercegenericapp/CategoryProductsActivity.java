/*
 * Shows the products of one category, or the results of one search term, passed in the launching
 * intent, as a two-column grid or a one-column list fetched page by page from the store server.
 * fetchProducts sends the request and populateProducts appends each page to the products list that
 * the adapter shares. The scroll listener calls checkLoadMore to ask for the next page and also
 * hides or shows the action bar. The sort dialog and the static query fields feed the same request
 * path. resetFilters clears those fields when the screen is left.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.ProductItem;
import com.jaldeza.woocommercegenericapp.customs.ProductGridAdapter;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.home.Fproducts;
import com.jaldeza.woocommercegenericapp.models.home.Products;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductsActivity extends Activity {

    /**
     * Set in onCreate to the newest instance of this screen.
     */
    public static Activity currentActivity;
    /**
     * Set once the menu is inflated, so onStart refreshes the menu only after it exists.
     */
    public static Menu optionsMenu;
    /**
     * Label chosen in the sort dialog; empty means none was chosen yet, and the dialog then
     * preselects the first option.
     */
    public static String selectedSort = "";
    /**
     * onCreate sets at most one of categorySelected and searchSelected to true; fetchProducts only
     * reads searchSelected to pick which of categoryId and searchTerm it sends.
     */
    public static boolean categorySelected = false;
    public static String categoryId = "";
    public static boolean searchSelected = false;
    public static String searchTerm = "";
    /**
     * Sent as the "filter" parameter on every request and set back to empty by resetFilters.
     */
    public static String filterValue = "";

    /**
     * Positions match the labels built in initSortOptions: index 0 is the ascending price label
     * and index 1 the descending one.
     */
    static String[] sortValues = {"low", "high"};
    public static String sortBy = sortValues[0];

    CharSequence[] sortOptions;

    Context appContext;


    /**
     * Global object
     */
    private GlobalClass globalState;


    /**
     * Height, width variables etc
     */
    private float actionBarHeight;

    private ActionBar actionBar;
    private RecyclerView productList;
    private ProductGridAdapter productsAdapter;
    private Button sortButton,filterButton;
    /**
     * Controls related
     */

    ImageButton gridListToggle;
    private TextView noDataText;

    /**
     * Progress view related
     */
    private ProgressBar progressBar;
    private LinearLayout progressLayout, noProductLayout, overflowButtonsLayout, sortLayout, filterLayout;

    /**
     * Scrolling variables
     */
    GridLayoutManager gridLayoutManager;
    int firstVisibleItem, visibleChildCount, totalItemCount;

    /**
     * Data variables
     */
    private String searchQuery = "";
    /**
     * The same list object is handed to ProductGridAdapter, so appending here and notifying the
     * adapter is enough to show new rows.
     */
    private ArrayList<ProductItem> products = new ArrayList<ProductItem>();
    private String productActivityName = "com.jaldeza.woocommercegenericapp.ProductActivity";
    private String title = "";
    List<String> sortLabels;
    private String categoryExtra = "";

    /**
     * Page Scrolling variables
     */
    private int lastScrollOffset = 0;
    /**
     * previousTotal, currentPage and loading are the paging state for checkLoadMore. loading
     * starts true so that the first page's arrival moves currentPage to 1.
     */
    int previousTotal = 0;
    int currentPage = 0;
    boolean loading = true;
    private int visibleThreshold = 5;


    /**
     * Related to data loading with API and JSON
     */
    private String baseUrl = AppConstants.endpointGetCategoryDetails;
    /**
     * Only ever goes from 0 to 1, after the first response that holds products.
     */
    private int loadedPageCount = 0;

    /**
     * Handling special cases
     */
    private boolean dataLoaded = false;
    /**
     * When true, leaving this screen with back opens MainActivity, so the user does not leave the
     * app from a screen opened by a notification.
     */
    private boolean fromPushNotification = false;


    /**
     * Closes an open filter screen and drops its groups, then clears the static query state so the
     * next visit starts unfiltered.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (FilterActivity.currentActivity != null) {
            FilterActivity.currentActivity.finish();
            globalState.filterGroups = null;
        }
        resetFilters();
        if (fromPushNotification) {
            startActivity(new Intent(CategoryProductsActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_products);

        appContext = getApplicationContext();
        globalState = ((GlobalClass) appContext);
        currentActivity = this;

        // Check for network connectivity
        title = CommonMethods.getLocalizedString(appContext,R.string.app_text_all);
        // When offline, none of the views, listeners or requests below are set up.
        if (!CommonMethods.isNetworkConnected(appContext)) {
            /**
             * No internet connectivity. Take user to no internet screen.
             */
            CommonMethods.openNoInternetScreen(CategoryProductsActivity.this);
        } else {

            Bundle bundle = getIntent().getExtras();
            // If both a category id and a search text are passed, the search wins because it is
            // read later and flips both flags.
            if (bundle != null) {
                if (bundle.containsKey(AppConstants.categoryTitleKey)) {
                    title = bundle.getString(AppConstants.categoryTitleKey);
                }
                if (bundle.containsKey(AppConstants.categoryIdKey)) {
                    // Category selected from categories.
                    categoryExtra = bundle.getString(AppConstants.categoryIdKey);
                    categoryId = categoryExtra;
                    categorySelected = true;
                    searchSelected = false;
                }

                if (bundle.containsKey(AppConstants.searchTextKey)) {
                    // Search term passed in.
                    title = bundle.getString(AppConstants.searchTextKey);
                    searchSelected = true;
                    categorySelected = false;
                    searchQuery = bundle.getString(AppConstants.searchTextKey);
                    searchTerm = searchQuery;
                }

                if (bundle.containsKey(AppConstants.pushNotificationKey)) {
                    String pushSource = bundle.getString(AppConstants.pushNotificationKey);
                    // Only this exact value marks the launch as coming from a push notification.
                    if (pushSource.equals("Push_Notification")) {
                        fromPushNotification = true;
                    }
                }

            }


            ActionBar currentActionBar = getActionBar();
            CommonMethods.setActionBarTitleWithSteps(currentActionBar, CategoryProductsActivity.this, title, "");
            CommonMethods.applyActionBarColor(appContext, currentActionBar);

            sortButton = (Button) findViewById(R.id.buttonSort);
            filterButton = (Button) findViewById(R.id.buttonFilter);
            gridListToggle = (ImageButton) findViewById(R.id.buttonGridListView);

            progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
            noProductLayout = (LinearLayout) findViewById(R.id.linearLayoutNoProductFound);
            overflowButtonsLayout = (LinearLayout) findViewById(R.id.linearLayoutOverFlowButtons);
            filterLayout = (LinearLayout) findViewById(R.id.linearLayoutFilter);
            sortLayout = (LinearLayout) findViewById(R.id.linearLayoutSort);

            noDataText = (TextView) findViewById(R.id.textViewNoData);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressLayout.setGravity(Gravity.CENTER);
            progressBar.setVisibility(View.VISIBLE);

            CommonMethods.animateView(sortLayout);
            CommonMethods.animateView(filterLayout);
            CommonMethods.animateView(gridListToggle);

            sortButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_sort));
            filterButton.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_filter));
            noDataText.setText(CommonMethods.getLocalizedString(appContext,R.string.app_text_no_data_found));

            baseUrl = AppPreferences.getViewStoreUrl(appContext) + baseUrl + AppConstants.appVersion;
            // Page 1 with loadMore false makes populateProducts build a new adapter rather than
            // notify an existing one.
            fetchProducts(1, false);


            // The theme's action bar height is the least scroll offset at which the bar may be
            // hidden.
            TypedArray actionBarAttrs = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            actionBarHeight = actionBarAttrs.getDimension(0, 0);
            actionBarAttrs.recycle();


            actionBar = getActionBar();
            productList = (RecyclerView) findViewById(R.id.list);

            gridLayoutManager = new GridLayoutManager(this, 2);
            productList.setLayoutManager(gridLayoutManager);


            initSortOptions();
            sortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the position of the last chosen label so the dialog opens with it
                    // checked.
                    int selectedIndex = 0;
                    if (!selectedSort.equalsIgnoreCase("")) {
                        selectedIndex = sortLabels.indexOf(selectedSort);
                    }
                    new MaterialDialog.Builder(CategoryProductsActivity.this)
                            .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                            .title(CommonMethods.getLocalizedString(appContext,R.string.app_text_sort_order))
                            .items(sortOptions)
                            .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // A new sort resets paging, empties the list and refetches
                                    // page 1. loadMore is true so the existing adapter is notified
                                    // instead of replaced, and loading is true so the page's
                                    // arrival counts as currentPage 1.
                                    selectedSort = sortLabels.get(which);
                                    if (which == 0) {
                                        sortBy = sortValues[0];
                                    } else {
                                        sortBy = sortValues[1];
                                    }
                                    previousTotal = 0;
                                    currentPage = 0;
                                    clearProducts();
                                    loading = true;
                                    fetchProducts(1, true);
                                    dialog.dismiss();
                                    return true;
                                }
                            })
                            .show();
                }
            });

            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent filterMenuIntent = new Intent(CategoryProductsActivity.this, FilterActivity.class);
                    startActivity(filterMenuIntent);
                }
            });

            gridListToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Switches between two columns and one, changing the icon to match.
                    if (gridLayoutManager.getSpanCount() > 1) {
                        gridLayoutManager.setSpanCount(1);
                        gridListToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_laptop_windows_white_24dp));
                    } else {
                        gridLayoutManager.setSpanCount(2);
                        gridListToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                    }

                }
            });


            // The screen always opens in the two-column layout.
            gridLayoutManager.setSpanCount(2);


            productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean scrollingDown;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    RecyclerView productList = (RecyclerView) findViewById(R.id.list);
                    // With no child on screen the offset cannot be worked out, so the bar is
                    // simply shown.
                    if (productList.getChildAt(0) != null) {
                        View v = productList.getChildAt(0);
                        // How far the first visible child has scrolled above the top, plus
                        // firstVisibleItem (the first visible position, set in onScrolled) times that
                        // child's height. For example, top -120, height 300 and firstVisibleItem 2 give
                        // an offset of 720.
                        int offset = -v.getTop() + firstVisibleItem * v.getHeight();
                        if (offset != lastScrollOffset) {
                            // Scrolling up shows the bar only if the last scroll event was not
                            // downwards. Hiding waits until the offset is at least one action bar
                            // height, so small moves near the top keep it.
                            if (offset == 0 && !actionBar.isShowing()) {
                                // Show the action bar if the top of the list is reached
                                actionBar.show();
                            } else if (offset < lastScrollOffset && !actionBar.isShowing() && !scrollingDown) {
                                // Show the action bar if the user scrolls up
                                actionBar.show();
                            } else if (offset > lastScrollOffset && offset >= actionBarHeight && actionBar.isShowing()) {
                                // Hide the action bar if the user scrolls down
                                actionBar.hide();
                            }
                            lastScrollOffset = offset;
                        }
                    } else {
                        actionBar.show();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both values are kept for onScrollStateChanged: the direction of the last
                    // move and the first visible position used in the offset.
                    scrollingDown = dy > 0;
                    visibleChildCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();


                    checkLoadMore(firstVisibleItem, visibleChildCount, totalItemCount);
                }
            });

        }


    }

    /**
     * Builds the query from the static fields and sends it. A search sends an empty category id
     * and a category sends an empty search term. The user name goes along as session data only
     * when logged in. On success a non-empty "install_module" message is shown as a warning and no
     * products are added. Otherwise the page is appended, the title comes from the response's
     * "fproducts" object, and either the product rows or the empty message is shown.
     */
    final void fetchProducts(final int pageNumber, final boolean loadMore) {
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();

        if (searchSelected) {
            params.put("category_id", "");
            params.put("search_term", searchTerm);
        } else {
            params.put("category_id", categoryId);
            params.put("search_term", "");
        }

        params.put("page_number", String.valueOf(pageNumber));
        params.put("item_count", "1000");
        params.put("sort_by", sortBy);
        params.put("filter", filterValue);
        if (globalState.isLoggedIn()) {
            params.put("session_data", globalState.getUserName());
        }

        final Context ctx = getApplicationContext();
        final Activity activity = this;
        NetworkModel networkModel = new NetworkModel(ctx).setActivity(activity).
                setURL(AppConstants.endpointGetCategoryDetails)
                .setMessage("CategoryProductActivity.java - fillProductsList - Fetching list of products from the category")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            dataLoaded = true;
                            JSONObject reader = new JSONObject(result);

                            // getString throws when the key is absent. The catch below then shows
                            // an error dialog, and the spinner is left as it is.
                            String installModuleError = reader.getString("install_module");
                            if (!installModuleError.toString().trim().isEmpty()) {
                                CommonMethods.showWarningDialog(activity, installModuleError.toString().trim());
                            } else {
                                /**
                                 * Install module key is empty. Don't show this dialog. Proceed further.
                                 */

                                populateProducts(result.toString(), pageNumber, loadMore);
                                JSONObject fproductsJson = reader.getJSONObject("fproducts");
                                title = fproductsJson.getString("title");
                                CommonMethods.setActionBarTitleWithSteps(getActionBar(), CategoryProductsActivity.this, title, "");
                                progressBar.setVisibility(View.GONE);
                                gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());

                                // Counts all loaded pages, so a later empty page keeps the earlier
                                // products on screen.
                                if (products.size() > 0) {
                                    noProductLayout.setVisibility(View.GONE);
                                    overflowButtonsLayout.setVisibility(View.VISIBLE);
                                    if (loadedPageCount == 0) {
                                        loadedPageCount++;
                                    }
                                } else {
                                    noProductLayout.setVisibility(View.VISIBLE);
                                }
                            }


                        } catch (
                                Exception e
                                )

                        {
                            CommonMethods.showErrorDialog(activity, e);
                        }


                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The spinner stops and the next scroll to the end asks for the page again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                });

        // The reply comes back later through the callback above, so the views and fields it uses
        // are those in place at that time.
        NetworkManager.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Reads the "fproducts" object with Gson into Fproducts and turns each entry into a
     * ProductItem that also carries the name of the product screen to open. The items are appended
     * to the shared list. Page 1 without loadMore installs a new adapter. Every other case,
     * including later pages and a re-sort, only notifies the current one.
     */
    private void populateProducts(String content, int currentPageNumber, boolean loadMore) {
        JSONObject reader = null;
        try {
            reader = new JSONObject(content);
            JSONObject fproductsObject = reader.optJSONObject("fproducts");

            /**
             * Use Google json library to extract objects
             */
            try {

                Gson gson = new Gson();
                // If "fproducts" is missing, fproductsObject is null. The inner catch then reports
                // the failure instead of the JSON catch.
                Fproducts fproducts = gson.fromJson(fproductsObject.toString(), Fproducts.class);

                // The loop variable has the same name as the field, so the list is reached through
                // this.products.
                for (Products products : fproducts.getProducts()) {
                    ProductItem product = new ProductItem(products.getId(), products.getSrc(),
                            products.getName(), products.getPrice(), productActivityName
                            , products.getDiscount_price(), products.getDiscount_percentage()
                            , products.getNew_products(), products.getOn_sale_products()
                            , products.getAvailable_for_order(), products.getShow_price(),
                            products.getIs_in_wishlist());
                    this.products.add(product);
                }

                if (currentPageNumber > 1) {
                    productsAdapter.notifyDataSetChanged();
                } else {
                    if (loadMore) {
                        productsAdapter.notifyDataSetChanged();
                    } else {
                        productsAdapter = new ProductGridAdapter(getApplicationContext(), CategoryProductsActivity.this, products);
                        productList.setAdapter(productsAdapter);
                    }
                }

            } catch (Exception e) {
                CommonMethods.showErrorDialog(CategoryProductsActivity.this, e);
            }
        } catch (JSONException e) {
            CommonMethods.showErrorDialog(CategoryProductsActivity.this, e);
        }

    }

    /**
     * Builds the two sort labels in the same order as sortValues. sortLabels is kept for looking
     * up indexes, and sortOptions is the array the dialog shows.
     */
    private void initSortOptions() {
        sortLabels = new ArrayList<>();

        ArrayList<String> options = new ArrayList<>();
        options.add(CommonMethods.getLocalizedString(appContext,R.string.app_text_price_asce));
        options.add(CommonMethods.getLocalizedString(appContext,R.string.app_text_price_desc));

        for (String option : options) {
            sortLabels.add(option);
        }
        sortOptions = sortLabels.toArray(new CharSequence[sortLabels.size()]);


    }

    /**
     * Clears every static value fetchProducts reads, apart from the category and search flags that
     * onCreate sets again.
     */
    private void resetFilters() {
        filterValue = "";
        globalState.filterGroups = null;
        sortBy = sortValues[0];
        selectedSort = "";
        searchTerm = "";
        categoryId = "";
    }

    /**
     * Removes the items from the front one at a time, then sends one range-removed notice for them
     * all. An empty list skips the notice, so this also works before any adapter exists.
     */
    public final void clearProducts() {
        int size = products.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                products.remove(0);
            }

            productsAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * While loading is true, growth of totalItemCount past previousTotal marks the last page as
     * arrived and advances currentPage. The next page is then requested when no more than
     * firstVisiblePosition + 5 items lie beyond the visible ones. Example: previousTotal 0, 8 items, 6
     * visible, firstVisiblePosition 0 gives currentPage 1, and 8 - 6 = 2 <= 5 requests page 2. If a page
     * adds nothing, loading stays true and no further page is requested.
     */
    public final void checkLoadMore(int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // With the example above, 8 - 6 = 2 is within 0 + 5, so page currentPage + 1 is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisiblePosition + visibleThreshold)) {
            // End has been reached
            int pageNumber = currentPage + 1;
            fetchProducts(pageNumber, false);
            // While more pages load, the spinner sits at the bottom of the screen instead of its
            // centre.
            progressLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            progressBar.setVisibility(View.VISIBLE);
            // Set at once so further scroll events do not request the same page again before the
            // item count grows.
            loading = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;

        menu.findItem(R.id.action_search).setTitle(CommonMethods.getLocalizedString(appContext,R.string.app_text_search));
        menu.findItem(R.id.action_wishlist).setTitle(CommonMethods.getLocalizedString(appContext,R.string.app_text_wishlist));
        menu.findItem(R.id.action_cart).setTitle(CommonMethods.getLocalizedString(appContext,R.string.app_text_cart));

        // Fills the count badges of the menu items right after they are created.
        CommonMethods.updateMenuBadges(appContext,optionsMenu,this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle item selection
        final int itemId = item.getItemId();
        // Before the first response every item goes to the default handling.
        if (dataLoaded) {
            if (itemId == android.R.id.home) {
                finish();
                // Clears the query state, as back does, so the next visit starts unfiltered.
                resetFilters();
                handled = true;
            } else if (itemId == R.id.action_search) {
                startActivity(new Intent(CategoryProductsActivity.this,SearchActivity.class));
            }

            if (itemId == R.id.action_wishlist) {
                startActivity(new Intent(CategoryProductsActivity.this,WishlistActivity.class));
            }

            if (itemId == R.id.action_cart) {
                startActivity(new Intent(CategoryProductsActivity.this,ShoppingBagActivity.class));
            }
        }


        // Only home counts as handled here; search, wishlist and cart open their screens and still
        // pass the item to the default handling.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the restart so the restart happens only once per reconnect.
        if(globalState.isRestartAfterReconnect()){
            globalState.setRestartAfterReconnect(false);
            CommonMethods.restartActivity(CategoryProductsActivity.this);
        }

        // Rebuilds the menu on return to this screen so the badges show current counts.
        if(optionsMenu != null){
            invalidateOptionsMenu();
        }
    }

}
