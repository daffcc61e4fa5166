/*
 * Shows one seller's storefront: a header with name, address, rating, logo and banner, a
 * two-column grid of that seller's products that grows page by page as the user scrolls, a filter
 * panel with category and sort spinners, and a slide-up form for posting a review. onCreate reads
 * the seller id from the intent extras, wires the views and fires the first loadProducts call with
 * onlyProducts 0, whose reply fills the header and both spinners as well as the first products.
 * Later calls pass onlyProducts 1 and come from the scroll listener through checkLoadMore, or from
 * the Apply and Clear buttons. All of them share the paging counters, the products list behind the
 * adapter, and the optionValues map from spinner text to request value.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.ProductItem;
import com.jaldeza.woocommercegenericapp.customs.ProductGridAdapter;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.home.Products;
import com.jaldeza.woocommercegenericapp.models.seller.Category;
import com.jaldeza.woocommercegenericapp.models.seller.Main_Seller;
import com.jaldeza.woocommercegenericapp.models.seller.Sort;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Three panels take turns on screen: contentLayout holds the seller's products, while filterLayout
 * and writeReviewLayout slide up over it in its place; onBackPressed closes whichever overlay is
 * open before leaving.
 */
public class SellerDetailActivity extends AppCompatActivity {

    private LinearLayout productsLayout, emptyLayout,contentLayout;
    private RelativeLayout writeReviewLayout,filterLayout;
    private ImageButton filterButton;
    private TextView userNameText, addressText,emptyProductText, filterText, updateDetailText, ratingNumberText, writeReviewText, ratingText, selectCategoryText, selectSortText;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    ImageView menuIcon;
    private ImageView profileImage,bannerImage;
    private Button cancelButton, saveButton, clearButton, applyButton;
    EditText titleEdit, commentEdit;
    Context context;
    /**
     * Maps the exact text shown in a spinner row to the value sent to the server: a category name
     * to its category id, or a sort row's text to order_by and order_way joined by a dash.
     * loadProducts looks values up by the selected item, so the display text is the key, and rows
     * with duplicate text are dropped when the spinners are filled.
     */
    private HashMap<String,String> optionValues = new HashMap<>();
    /**
     * Filter values last read from the spinners. They are overwritten only when the selected row
     * maps to non-blank text, so otherwise the earlier values carry into the next filtered
     * request; a reset request sends blanks instead of them.
     */
    private String filterCategoryId="",orderBy="",sortBy="";
    private TextInputLayout titleInputLayout, commentInputLayout;
    Spinner categorySpinner, sortSpinner;
    GlobalClass app;
    private ProgressBar progressBar;
    /**
     * Set by the first product reply, whether success or error; until then onOptionsItemSelected
     * lets the Up button fall through to the default handling instead of finishing.
     */
    private boolean loaded =false;
    ProductGridAdapter adapter;
    RatingBar ratingBar;
    String sellerId="";
    Main_Seller seller;
    ArrayList<ProductItem> products ;
    MaterialDialog progressDialog;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * A single space by default, so the collapsed toolbar shows a blank title until the seller
     * info has arrived.
     */
    private String sellerName=" ";
    /**
     * Scroll bookkeeping for checkLoadMore: previousTotal is the item count recorded when the last
     * page arrived, and the other three are refreshed on every scroll event.
     */
    private  int firstVisibleItem, visibleItemCount, totalItemCount,previousTotal = 0;
    /**
     * Number of pages received for the current list; the next request asks for currentPage + 1.
     */
    private  int currentPage = 0;
    /**
     * True while a page request is outstanding, which stops checkLoadMore from sending another. It
     * starts true because onCreate fires the first request itself.
     */
    private  boolean loading = true;
    /** Whether the list shown was loaded without filters, so that its next pages are too. */
    private boolean unfiltered = true;


    /**
     * How close to the end of the list, in items, the first visible position must come before the
     * next page is requested.
     */
    private  int visibleThreshold = 6;
    private RecyclerView productList;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Passed into each ProductItem built from this screen's products.
     */
    private String activityName="com.jaldeza.woocommercegenericapp.SellerDetailActivity";
    private String lastMessage="";


    /**
     * Requests one page of the seller's products and handles the reply in the callback. pageNumber
     * 1 starts a new list and resets the paging counters; onlyProducts 0 also makes the reply fill
     * the header, popup menu and spinners; isReset true sends blank filter and sort values
     * whatever the spinners show, while false sends the values last read from them.
     */
    final void loadProducts(final int pageNumber, int onlyProducts,boolean isReset){
        // Before the spinners have adapters, getSelectedItem returns null and HashMap.get(null)
        // returns null here, so the first load skips both this block and the sort block.
        if(optionValues.get(categorySpinner.getSelectedItem())!=null && !optionValues.get(categorySpinner.getSelectedItem()).trim().isEmpty()){
            filterCategoryId = optionValues.get(categorySpinner.getSelectedItem());
        }
        if(optionValues.get(sortSpinner.getSelectedItem())!=null && !optionValues.get(sortSpinner.getSelectedItem()).trim().isEmpty()){
            // populateSorts stores sort values as order_by + "-" + order_way, so a value like
            // "price-desc" splits into orderBy "price" and sortBy "desc".
            // The limit -1 keeps an empty half, so a sort without order_way gives ["date", ""].
            String[] sort = optionValues.get(sortSpinner.getSelectedItem()).split("-", -1);
            // Each half is taken only if non-blank; a blank half leaves the previous orderBy or
            // sortBy in place.
            if(!sort[0].trim().isEmpty()){
                orderBy = sort[0];
            }
            if(!sort[1].trim().isEmpty()){
                sortBy = sort[1];
            }
        }
        if (pageNumber == 1) {
            // A new list (first load, Apply or Clear): its pages are counted afresh.
            unfiltered = isReset;
            previousTotal = 0;
            currentPage = 0;
            loading = true;
        }
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> params = new HashMap<>();
        params.put("seller_id",sellerId);
        params.put("only_products",String.valueOf(onlyProducts));
        if(isReset){
            params.put("filter_category_id","");
            params.put("order_by","");
            params.put("sort_by","");
        }else{
            params.put("filter_category_id",filterCategoryId);
            params.put("order_by",orderBy);
            params.put("sort_by",sortBy);
        }

        params.put("page_number",String.valueOf(pageNumber));
        // Page size. With 10 items per page, a first page of 10 makes checkLoadMore ask for page 2
        // once the first visible position reaches 4, since 10 <= 4 + 6.
        params.put("item_count","10");
        NetworkModel network = new NetworkModel(getApplicationContext()).setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.endpointGetSellerProducts)
                .setMessage("SellerDetailActivity.java - showSellerProducts - Showing seller products")
                .setHeaderParams(null)
                .setParams(params);
        NetworkManager.NetworkCallback volleyCallback = new NetworkManager.NetworkCallback() {
            @Override
            public void onError(VolleyError error) {
                // NetworkManager has reported the error. Up now leaves the screen, and the next
                // scroll near the end asks for the page again.
                loaded = true;
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(String result) {
                try {
                    loaded = true;
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-blank install_module message is shown as a warning and the rest of the
                    // reply is ignored, so no products are added. getString throws when a key is
                    // absent, which lands in the outer catch and its error dialog.
                    String install_module = jsonObject.getString("install_module");
                    if (!install_module.toString().trim().isEmpty()) {
                        CommonMethods.showWarningDialog(SellerDetailActivity.this, install_module.toString().trim());
                    } else {
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            String seller_message = result.toString();
                            try {
                                // The reply is parsed again after each &quot; becomes a backslash
                                // followed by a quote and each &amp; becomes &. Quote entities
                                // inside string values thereby turn into escaped quotes that keep
                                // the JSON valid, and Gson sees the decoded text.
                                String data = seller_message.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");

                                JSONObject json = new JSONObject(data);
                                //JSON Parsing Using GSON
                                Gson gsons = new Gson();
                                // Gson maps the whole reply onto Main_Seller, whose seller_info
                                // carries the name, address, rating, images, filters and products
                                // read below.
                                Main_Seller seller = gsons.fromJson(json.toString(), Main_Seller.class);
                               // Only the first request, with onlyProducts 0, fills the header,
                               // the popup menu and the spinners; later pages and filter reloads
                               // touch the product grid only.
                               if(onlyProducts==0){
                                    // The popup menu listener, the stored seller and the
                                    // collapsed-toolbar title are set only when the name is
                                    // non-blank, so without a name the menu icon does nothing when
                                    // tapped.
                                    if (hasText(seller.getSeller_info().getName())) {
                                        userNameText.setText(seller.getSeller_info().getName());
                                        SellerDetailActivity.this.seller = seller;
                                        sellerName = seller.getSeller_info().getName();
                                        menuIcon.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View v) {
                                                // The popup is built afresh on each tap, so the
                                                // titles and the write-review state follow the
                                                // current login.
                                                final PopupMenu menu = new PopupMenu(context, menuIcon);
                                                //Inflate the menu from xml
                                                menu.getMenuInflater().inflate(R.menu.popup_menu_seller, menu.getMenu());
                                                //Change title of menu from string resource
                                                menu.getMenu().findItem(R.id.writeReview).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
                                                menu.getMenu().findItem(R.id.viewReview).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_view_review));
                                                menu.getMenu().findItem(R.id.viewRetrunPolicy).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_seller_return_policy));
                                                menu.getMenu().findItem(R.id.viewShippingPolicy).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_seller_shipping_policy));

                                                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                    @Override
                                                    public boolean onMenuItemClick(MenuItem item) {
                                                        if (item.getItemId() == R.id.writeReview) {
                                                            showWriteReview();
                                                        } else if (item.getItemId() == R.id.viewRetrunPolicy) {
                                                            // Both policies are read from the seller stored when
                                                            // this listener was set, and are shown as HTML by
                                                            // showPolicyDialog.
                                                            showPolicyDialog(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_seller_return_policy), SellerDetailActivity.this.seller.getSeller_info().getReturnPolicy());
                                                        } else if (item.getItemId() == R.id.viewShippingPolicy) {
                                                            showPolicyDialog(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_seller_shipping_policy), SellerDetailActivity.this.seller.getSeller_info().getShippingPolicy());
                                                        } else if (item.getItemId() == R.id.viewReview) {
                                                            // The review list opens in SellerCommentsActivity,
                                                            // keyed by the same seller id extra this screen was
                                                            // started with.
                                                            Intent intent = new Intent(context, SellerCommentsActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString(AppConstants.sellerIdKey, sellerId);
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                        }
                                                        return true;
                                                    }
                                                });
                                                Menu popup = menu.getMenu();
                                                // Write review is enabled only for a logged-in user
                                                // when the seller's flag equals "1", ignoring case;
                                                // otherwise the item stays in the menu but cannot be
                                                // chosen.
                                                if (popup != null && app.isLoggedIn() && SellerDetailActivity.this.seller.getSeller_info().isWriteReviewEnabled().equalsIgnoreCase("1")) {
                                                    popup.findItem(R.id.writeReview).setEnabled(true);
                                                } else {
                                                    popup.findItem(R.id.writeReview).setEnabled(false);
                                                }
                                                menu.show();
                                            }
                                        });
                                    }
                                    if (hasText(seller.getSeller_info().getAddress())) {
                                            addressText.setText(seller.getSeller_info().getAddress());
                                    }
                                    if(hasText(seller.getSeller_info().getRating())) {
                                        // Ratings longer than three characters are cut to their
                                        // first three, so "4.567" shows as "4.5"; shorter strings
                                        // such as "4" show unchanged.
                                        if (seller.getSeller_info().getRating().trim().length() > 3) {
                                            ratingNumberText.setText(seller.getSeller_info().getRating().trim().substring(0, 3));
                                        } else {
                                            ratingNumberText.setText(seller.getSeller_info().getRating().trim());
                                        }
                                    }
                                    // Logo and banner load through Picasso with placeholder and
                                    // error drawables, both requests tagged with the same context.
                                    Picasso.with(context)
                                            .load(seller.getSeller_info().getLogo())
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.error)
                                            .tag(context)
                                            .into(profileImage);

                                    Picasso.with(context)
                                            .load(seller.getSeller_info().getBanner())
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.error)
                                            .tag(context)
                                            .into(bannerImage);
                                    // Each spinner is filled only when the reply has at least one
                                    // option, so for a seller without filters it stays empty and
                                    // loadProducts keeps finding no selection.
                                    if(seller.getSeller_info().getFilters().getCategory().length>0){
                                        populateCategories(seller.getSeller_info().getFilters().getCategory());
                                    }
                                    if(seller.getSeller_info().getFilters().getSort().length>0){
                                        populateSorts(seller.getSeller_info().getFilters().getSort());
                                    }
                                }

                                // A page with products reveals the grid and appends them. An empty
                                // page while nothing is shown yet switches to the empty message.
                                // An empty later page changes nothing; because the item count then
                                // stops growing, checkLoadMore keeps loading true and requests no
                                // further pages.
                                if(seller.getSeller_info().getProducts().length > 0) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    productsLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    emptyProductText.setText("");
                                    addProducts(seller.getSeller_info().getProducts(),pageNumber);
                                } else if (products.size() <= 0) {
                                    contentLayout.setVisibility(View.GONE);
                                    productsLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyProductText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_msg_no_product));
                                }
                            }catch (Exception e){
                                CommonMethods.showErrorDialog(SellerDetailActivity.this, e);
                            }

                        } else if (status.equalsIgnoreCase("failure")) {
                            String message = jsonObject.getString("message");
                            CommonMethods.showFailureDialog(SellerDetailActivity.this, context, message);
                        } else {
                            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    CommonMethods.showErrorDialog(SellerDetailActivity.this, e);
                }

                // Whatever branch ran, the content and product areas end up visible and the
                // progress bar hidden. loading is not cleared here; checkLoadMore clears it once
                // it sees the item count grow.
                contentLayout.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }



        };
        network.setVolleyCallback(volleyCallback);
        NetworkManager manager = NetworkManager.getInstance(context);
        // The reply is handled by the callback above once the request completes.
        manager.sendRequest(network);
    }

    /**
     * Fills the category spinner with unique, non-empty names sorted case-insensitively, and
     * records each name's id in optionValues. When two categories share a name, the first id seen
     * is kept. After sorting, position 0, which Clear selects, is the alphabetically first name
     * rather than the first one sent.
     */
    private void populateCategories(Category[] category_array){
        List<String> categories = new ArrayList<>();
        for (Category category:category_array) {
            if(category.getName().length()>0)
                if(!categories.contains(category.getName())){
                    categories.add(category.getName());
                    optionValues.put(category.getName(),category.getId_category());
                }
        }
        Collections.sort(categories,String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,categories);
        categorySpinner.setAdapter(dataAdapter);
    }

    /**
     * Fills the sort spinner with rows made of the label followed by the order-by label in
     * brackets, and maps each row to the dashed order_by and order_way form that loadProducts
     * splits. Rows are de-duplicated by their text and sorted case-insensitively.
     */
    private void populateSorts(Sort[] sort_array){
        List<String> sorts = new ArrayList<>();
        for (Sort sort:sort_array) {
            String sortKey = sort.getLabel() + "   ("+sort.getOrder_by_label()+")";
            if(sortKey.length()>0)
                if(!sorts.contains(sortKey)){
                    sorts.add(sortKey);
                    optionValues.put(sortKey,sort.getOrder_by()+"-"+sort.getOrder_way());
                }
        }
        Collections.sort(sorts,String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,sorts);
        sortSpinner.setAdapter(dataAdapter);
    }

    /**
     * Marks a blank or whitespace-only field with the localized required error and returns false;
     * a filled field has its error cleared. The save button chains these with &&, so when the
     * title is blank the comment is not checked and keeps whatever error it had.
     */
    private boolean validateRequiredField(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(CommonMethods.getLocalizedString(context, R.string.app_text_required));
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * A rating of 0 means no star was chosen; a toast is shown and the save is blocked.
     */
    private boolean isRatingSelected() {
        if (ratingBar.getRating() == 0) {
            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows a seller policy's HTML inside a WebView dialog. The content is wrapped in a justified
     * body, with dir="rtl" added when the locale is right-to-left, and JavaScript is turned off
     * before the markup is loaded.
     */
    private void showPolicyDialog(String title, String content) {
        WebView webContent;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(title)
                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .customView(R.layout.layout_dialog_webview, true)
                .positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay)).typeface("DIN-Regular.otf", "DIN-Light.otf")
                .cancelable(true)
                .build();
        View view = dialog.getCustomView();
        webContent = (WebView) view.findViewById(R.id.webview_layout_dialog_webview);
        String contentwebview;
        if(CommonMethods.isRtlLocale(getApplicationContext())){
            contentwebview = "<html><body dir=\"rtl\"; style=\"text-align:justify;\">" + content;
            contentwebview += "</body></html>";
        }else {
            contentwebview = "<html><body  style=\"text-align:justify;\">" + content;
            contentwebview += "</body></html>";
        }
        webContent.getSettings().setJavaScriptEnabled(false);
        webContent.loadData(contentwebview, "text/html; charset=utf-8", "UTF-8");
        dialog.show();
    }


    /**
     * Turns each server product into a ProductItem appended to the shared products list. Page 1
     * creates a new adapter over that list and sets it on the grid; later pages only notify the
     * existing adapter, so they need an earlier page 1 to have created it.
     */
    private void addProducts(Products[] pro,int pageNo){
        for (Products product: pro) {
                ProductItem productItem = new ProductItem(product.getId(),
                        product.getSrc(),
                        product.getName(),
                        product.getPrice(),
                        activityName,
                        product.getDiscount_price(),
                        product.getDiscount_percentage(),
                        product.getNew_products(),
                        product.getOn_sale_products(),
                        product.getAvailable_for_order(),
                        product.getShow_price(),
                        product.getIs_in_wishlist());
                products.add(productItem);
        }
        if(pageNo>1){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new ProductGridAdapter(getApplicationContext(), this, products);
            productList.setAdapter(adapter);
        }
    }

    /**
     * True only for non-null text that has something other than whitespace.
     */
    private static boolean hasText(String text) {
        return (text != null && !text.toString().trim().isEmpty()) ? true : false;
    }

    /**
     * Hides the soft keyboard from whichever view holds focus; with no focused view nothing is
     * done.
     */
    final void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Clears both review fields and sets the rating back to 0, the value isRatingSelected treats
     * as not chosen.
     */
    final void resetReviewForm() {
        titleEdit.setText("");
        commentEdit.setText("");
        ratingBar.setRating(0);
    }

    /**
     * Hides the content and slides the review form up with the bottom_up animation, whose duration
     * comes from AppConstants.delayMillis.
     */
    public final void showWriteReview() {
        contentLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.delayMillis);
    }

    // Requests the next page once the list is scrolled close to its end
    public final void checkLoadMore(int firstVisibleItem, int totalItemCount){

        // While a page is outstanding, a larger item count means it has arrived: the count is
        // recorded and the page counter moves on. For example, after page 1's 10 items,
        // previousTotal becomes 10 and currentPage 1.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // The next page is requested when the first visible position comes within visibleThreshold
        // items of the end. loading is then set, so further scroll events do nothing until the
        // count grows again. unfiltered keeps the later pages on the same filter choice as page 1.
        if (!loading && (totalItemCount <= (firstVisibleItem + visibleThreshold))) {
            loadProducts(currentPage+1,1,unfiltered);
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
        }
    }

    /**
     * Swaps the content for the filter panel with the same slide-up animation as the review form.
     */
    public final void showFilter(){
        contentLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        filterLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.delayMillis);
    }

    /**
     * Closes the filter panel, dropping the keyboard first, and brings the content back with the
     * bottom_down animation.
     */
    public final void hideFilter(){
        hideKeyboard();
        contentLayout.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.GONE);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        filterLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.delayMillis);
    }

    /**
     * Counterpart of showWriteReview. It leaves the form's text in place, so callers that discard
     * the review also call resetReviewForm.
     */
    public final void hideWriteReview() {
        hideKeyboard();
        contentLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);
        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.delayMillis);
    }

    /**
     * Dismisses the review progress dialog only if one exists and is showing, so both review
     * callbacks and the save button can call it without checking first.
     */
    public final void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Back closes the review form first, also clearing it, then the filter panel, and leaves the
     * screen only when neither overlay is visible.
     */
    @Override
    public void onBackPressed() {
       if (writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReview();
            resetReviewForm();
        }else if(filterLayout.getVisibility() == View.VISIBLE){
            hideFilter();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar and banner, reads the seller id, and, when a network connection exists,
     * wires all views and listeners and starts the first load. Without a connection it opens the
     * no-internet screen and skips that setup, so only the app bar listener is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_detail);
        context=getApplicationContext();
        // The application context is cast to GlobalClass, so this screen needs the app's
        // Application class to be GlobalClass.
        app=(GlobalClass)context;

        bannerImage = (ImageView) findViewById(R.id.image_banner_seller_detail);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Banner height is 27% of the screen width, truncated: a 1080-pixel wide screen gives 291
        // pixels.
        int height = (int)(width*0.27);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        bannerImage.setLayoutParams(layoutParams);

        toolbar = (Toolbar) findViewById(R.id.toolbar_seller_detail);
        appBar = (AppBarLayout) findViewById(R.id.appbar_seller_detail);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_seller_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title starts empty; the offset listener below shows the seller name only when the
        // bar is fully collapsed.
        getSupportActionBar().setTitle("");

        CommonMethods.applyToolbarColor(getApplicationContext(), collapsingToolbar);
        CommonMethods.setToolbarBackground(getApplicationContext(), collapsingToolbar);
        CommonMethods.applyStatusBarPadding(toolbar, getWindow(), getResources());
        CommonMethods.applyToolbarFont(toolbar, getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // Without the seller id extra, sellerId stays empty and is sent that way in every request.
        if (extras != null && extras.containsKey(AppConstants.sellerIdKey)) {
            sellerId = extras.getString(AppConstants.sellerIdKey);
        }

        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternetScreen(this);
        }else {
            findViewById(R.id.scrollViewProductInfo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            filterLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFilter);
            productsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerProduct);
            emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            findViewById(R.id.linearLayoutSellerDetails);
            contentLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            menuIcon = (ImageView) findViewById(R.id.iconMenu);
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
            cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            clearButton = (Button)findViewById(R.id.buttonClearFilter);
            applyButton = (Button)findViewById(R.id.buttonApplyFilter);
            titleEdit = (EditText) findViewById(R.id.editTextTitle);
            commentEdit = (EditText) findViewById(R.id.editTextComment);
            titleInputLayout = (TextInputLayout) findViewById(R.id.textInputTitle);
            commentInputLayout = (TextInputLayout) findViewById(R.id.textInputComment);
            categorySpinner = (Spinner)findViewById(R.id.sellerProductCategory);
            sortSpinner = (Spinner)findViewById(R.id.sellerProductSort);
            userNameText = (TextView) findViewById(R.id.textViewUserName);
            addressText = (TextView) findViewById(R.id.textViewAddress);
            emptyProductText = (TextView) findViewById(R.id.textViewEmptyProduct);
            filterText = (TextView) findViewById(R.id.textViewFilter);
            updateDetailText = (TextView) findViewById(R.id.textViewUpdatePersonalDetail);
            ratingNumberText = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
            filterButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            writeReviewText = (TextView) findViewById(R.id.textViewWriteReview);
            ratingText = (TextView) findViewById(R.id.textViewRating);
            selectCategoryText = (TextView)findViewById(R.id.text_select_category);
            selectSortText = (TextView)findViewById(R.id.text_select_sort);
            writeReviewText.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
            ratingText.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));
            filterText.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_filter_products));
            selectCategoryText.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_select_category));
            selectSortText.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_select_sort));
            titleInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
            commentInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));
            saveButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_save));
            cancelButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel));
            clearButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_clear));
            applyButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_apply));
            emptyProductText.setText(CommonMethods.getLocalizedString(context,R.string.app_text_no_data_found));

            // The adapter shares this list, and Apply and Clear empty it, so it must exist before
            // the first reply arrives.
            products = new ArrayList<>();
            productList = (RecyclerView) findViewById(R.id.list);

                // Two vertical columns; the scroll listener reads one first-visible position per
                // column.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

            productList.setLayoutManager(layoutManager);
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            ((RatingBar) findViewById(R.id.ratingBar)).getProgressDrawable();


            CommonMethods.animateView(cancelButton);
            CommonMethods.animateView(saveButton);
            CommonMethods.animateView(clearButton);
            CommonMethods.animateView(applyButton);

            CommonMethods.applyButtonShape(context, saveButton);

            // The content stays hidden and the progress bar shown until the first reply. That call
            // passes onlyProducts 0 and isReset true, so it also brings the seller info and sends
            // no filters.
            contentLayout.setVisibility(View.GONE);
            productsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadProducts(1,0,true);

            // Tapping the review panel's background hides the form but keeps its text, unlike
            // Cancel, which also clears it.
            writeReviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWriteReview();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWriteReview();
                    resetReviewForm();
                }
            });
            // Validates title, comment and rating in that order, then posts the review while a
            // progress dialog is shown.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (validateRequiredField(titleEdit) && validateRequiredField(commentEdit) && isRatingSelected()) {
                        // Dismisses any earlier progress dialog before a new one replaces the
                        // reference.
                        dismissProgress();
                        progressDialog = new MaterialDialog.Builder(SellerDetailActivity.this)
                                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                                .title(CommonMethods.getLocalizedString(context, R.string.app_text_wait))
                                .content(CommonMethods.getLocalizedString(context, R.string.app_text_loading))
                                .progress(true, 0).build();
                        progressDialog.show();
                        HashMap<String,String> params = new HashMap<>();

                        params.put("seller_id",sellerId);
                        params.put("title",titleEdit.getText().toString().trim());
                        params.put("text",commentEdit.getText().toString().trim());
                        // The rating is sent as the float's text, such as "4.0" for four stars.
                        params.put("rating",String.valueOf(ratingBar.getRating()));

                        NetworkModel network = new NetworkModel(getApplicationContext()).setActivity(SellerDetailActivity.this)
                                .setContext(getApplicationContext())
                                .setURL(AppConstants.endpointSaveSellerReview)
                                .setMessage("SellerDetailActivity.java - saveUserDetails - Saving User comments")
                                .setHeaderParams(null)
                                .setParams(params);
                        // An error only closes the dialog; the form stays open with its text so
                        // the user can send it again.
                        NetworkManager.NetworkCallback volleyCallback = new NetworkManager.NetworkCallback() {
                            @Override
                            public void onError(VolleyError error) {
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    dismissProgress();
                                    JSONObject jsonObject = new JSONObject(result);
                                    String install_module = jsonObject.getString("install_module");
                                    if (!install_module.toString().trim().isEmpty()) {
                                        CommonMethods.showWarningDialog(SellerDetailActivity.this, install_module.toString().trim());
                                    } else {
                                        String status = jsonObject.getString("status");
                                        String message = jsonObject.getString("message");
                                        // Success shows the server's message and closes and clears
                                        // the form; failure shows the message but keeps the form
                                        // open.
                                        if (status.equalsIgnoreCase("success")) {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            hideWriteReview();
                                            resetReviewForm();
                                        } else if (status.equalsIgnoreCase("failure")) {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }catch (Exception e){
                                    CommonMethods.showErrorDialog(SellerDetailActivity.this, e);
                                }
                            }
                        };
                        network.setVolleyCallback(volleyCallback);
                        NetworkManager manager = NetworkManager.getInstance(context);
                        manager.sendRequest(network);
                    }
                }
            });

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilter();
                }
            });
            // Empties the grid at once, then reloads page 1 with the current spinner values; page
            // 1 resets the paging counters and marks the list as filtered.
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    products.clear();
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                    loadProducts(1,1,false);
                    hideFilter();
                }
            });
            // Selects the first row of both spinners and reloads page 1 with isReset true, which
            // sends blank filters; the new spinner positions matter only for later Apply presses.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categorySpinner.setSelection(0);
                    sortSpinner.setSelection(0);
                    products.clear();
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                    loadProducts(1,1,true);
                    hideFilter();
                }
            });
            // Tapping the filter panel's own background closes it, as tapping the review panel's
            // background does for the form.
            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFilter();
                }
            });

            layoutManager.setSpanCount(2);

            RecyclerView.OnScrollListener viewScroller = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.list);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Reads the item count and first visible positions on every scroll. Passing
                    // null lets the layout manager allocate an array with one entry per column,
                    // and the first column's position is used.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    int[] firstVisibleItems = null;
                    firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        firstVisibleItem = firstVisibleItems[0];
                    }
                    checkLoadMore(firstVisibleItem,totalItemCount);
                }
            };
            productList.addOnScrollListener(viewScroller);
        }
        // Shows the seller name in the toolbar only when the app bar is fully collapsed, that is,
        // when the offset equals minus the total scroll range (for a range of 300, an offset of
        // -300). Any other offset clears the title once, tracked by isShow. The range is read on
        // the first call and kept.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;


            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setTitle(sellerName);
                    isShow = true;
                } else if (isShow) {
                    toolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });

    }

    /**
     * Returns true without inflating any items; the seller actions live in the popup opened from
     * menuIcon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Up finishes the screen only after the first product reply has set loaded; before that, the
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (loaded) {
            if (id == android.R.id.home) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
