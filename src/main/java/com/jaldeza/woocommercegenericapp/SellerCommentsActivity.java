/*
 * Shows a seller's profile header and a paged list of customer reviews, and lets a logged-in user
 * post a new review. onCreate sizes the banner, styles the toolbar, reads the seller id from the
 * intent extras and, when the network is up, binds the views and requests page 1 through
 * loadComments. Each response fills the header on page 1 and passes that page's comments to
 * appendComments, which grows the shared comments list the RecyclerView adapter was built on.
 * Scrolling feeds loadMoreIfNeeded, whose loading, previousTotal and currentPage fields decide
 * when the next page is requested. The write-review panel is toggled by showWriteReview and
 * hideWriteReview, and its save button posts the form to a separate endpoint.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.jaldeza.woocommercegenericapp.customs.CommentsAdapter;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.seller.Comments;
import com.jaldeza.woocommercegenericapp.models.seller.Main_Seller;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SellerCommentsActivity extends AppCompatActivity
{
    private RecyclerView recyclerView;
    /**
     * Besides laying out the list, this manager is queried in the scroll listener for the child
     * count, the item count and the first visible positions that drive paging.
     */
    private StaggeredGridLayoutManager layoutManager;
    private CommentsAdapter adapter;
    /**
     * Set true by either callback of loadComments; onOptionsItemSelected only finishes the screen
     * on the up button once this is true.
     */
    private boolean dataLoaded = false;
    /**
     * Stays empty when the intent carries no seller id extra; it is sent as seller_id in both the
     * list request and the save-review request.
     */
    String sellerId = "";
    /**
     * Scroll snapshot rewritten on every onScrolled call; firstVisibleItem keeps its previous
     * value when the layout manager reports no visible positions.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private Main_Seller sellerData;
    /**
     * For the Load more
     */
    private int previousTotal = 0;
    /**
     * Incremented by loadMoreIfNeeded each time the item count grows, and the next request asks
     * for currentPage + 1.
     */
    private int currentPage = 0; // this is the page which is going to post the webservice
    /**
     * Starts true so that the first growth of the item count, when page 1 arrives, is what clears
     * it; a scroll before any data arrives cannot trigger a request.
     */
    private boolean loading = true;
    /**
     * A new page is requested once the first visible position comes within this many items of the
     * end of the list.
     */
    private int visibleThreshold = 5;
    /**
     * Collects the comments of every loaded page in arrival order; the adapter is created over
     * this list when page 1 arrives.
     */
    private ArrayList<Comments> comments = new ArrayList<Comments>();
    private String pendingTitle = "";
    /**
     * Starts as a single space so the collapsed toolbar shows a blank title until page 1 supplies
     * the seller's name.
     */
    private String sellerName = " ";

    // UI
    ProgressBar progressBar;

    private ImageButton writeReviewButton;
    private TextView userNameView, addressView, emptyView, ratingNumberView, writeReviewView, ratingView;
    private ImageView profileImage, bannerImage;
    private RelativeLayout writeReviewLayout;
    private LinearLayout commentsLayout, emptyOrderLayout, sellerDetailsLayout, listLayout;
    private Button cancelButton, saveButton;
    private EditText titleInput, commentInput;
    private TextInputLayout titleInputLayout, commentInputLayout;
    RatingBar ratingBar;
    /**
     * The application object cast to GlobalClass; it is consulted for isLoggedIn when deciding
     * whether the write-review button appears.
     */
    private GlobalClass globalClass;
    Context context;
    /**
     * Built anew for each save attempt and closed through hideProgress.
     */
    MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_comments);

        context = getApplicationContext();
        // The cast throws ClassCastException unless the application class is GlobalClass.
        globalClass = (GlobalClass) context;

        bannerImage = (ImageView) findViewById(R.id.image_banner_seller_comments);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner height is 27% of the screen width, truncated by the int cast; a 1080 px wide
        // screen gives 291.6, so 291 px.
        int height = (int) (dm.widthPixels * 0.27);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        bannerImage.setLayoutParams(layoutParams);

        toolbar = (Toolbar) findViewById(R.id.toolbar_seller_comments);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_seller_comments);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_seller_comments);
        // The toolbar has to be installed as the action bar before getSupportActionBar is used on
        // the next lines; the title is blanked so that only the collapse listener below ever sets
        // it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        CommonMethods.applyToolbarColor(getApplicationContext(), collapsingToolbar);
        CommonMethods.setToolbarBackground(getApplicationContext(), collapsingToolbar);
        CommonMethods.applyStatusBarPadding(toolbar, getWindow(), getResources());
        CommonMethods.applyToolbarFont(toolbar, getApplicationContext());


        // sellerId is only replaced when extras exist and contain the seller id key; otherwise the
        // empty default is sent.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            if (b.containsKey(AppConstants.sellerIdKey))
            {
                sellerId = b.getString(AppConstants.sellerIdKey);
            }
        }

        // Without a connection the no-internet screen opens and none of the views below are bound
        // or requested; the app bar listener after this block is still attached in both cases.
        if (!CommonMethods.isNetworkConnected(context))
        {
            CommonMethods.openNoInternetScreen(this);
        }
        else
        {
            findViewById(R.id.scrollViewProductInfo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            commentsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerComment);
            emptyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            sellerDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);
            listLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
            cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            titleInput = (EditText) findViewById(R.id.editTextTitle);
            commentInput = (EditText) findViewById(R.id.editTextComment);
            titleInputLayout = (TextInputLayout) findViewById(R.id.textInputTitle);
            commentInputLayout = (TextInputLayout) findViewById(R.id.textInputComment);
            userNameView = (TextView) findViewById(R.id.textViewUserName);
            addressView = (TextView) findViewById(R.id.textViewAddress);
            emptyView = (TextView) findViewById(R.id.textViewEmptyProduct);
            ratingNumberView = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
            writeReviewView = (TextView) findViewById(R.id.textViewWriteReview);
            ratingView = (TextView) findViewById(R.id.textViewRating);

            emptyView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_no_data_found));

            writeReviewView.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
            ratingView.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));
            titleInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
            commentInputLayout.setHint(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));
            saveButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_save));
            cancelButton.setText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel));

            writeReviewButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            recyclerView = (RecyclerView) findViewById(R.id.list);
            // One vertical span makes the staggered grid behave as a plain single-column list.
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            ratingBar = (RatingBar) findViewById(R.id.ratingBar);

            ((RatingBar) findViewById(R.id.ratingBar)).getProgressDrawable();

            CommonMethods.animateView(cancelButton);
            CommonMethods.animateView(saveButton);

            CommonMethods.applyButtonShape(context, saveButton);
            CommonMethods.setViewBackground(context, sellerDetailsLayout);

            // The list and comments sections stay hidden with the spinner showing until the first
            // response from loadComments toggles them.
            listLayout.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            /**
             *  Load the first page of comments
             */
            loadComments(1);

            // Tapping the panel's own layout closes it but keeps whatever was typed, unlike the
            // cancel button which also clears the form.
            writeReviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    hideWriteReview();
                }
            });

            // CANCEL
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Cancel closes the panel and resets title, comment and rating so the next
                    // opening starts empty.
                    hideWriteReview();
                    clearReviewForm();
                }
            });

            //SAVE
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The keyboard is dismissed before validation so that error messages on the
                    // fields are not hidden behind it.
                    hideKeyboard();
                    boolean validTitle = false, validComment = false;
                    validTitle = validateRequired(titleInput);
                    // The comment is validated only when the title passes, so with both fields
                    // empty only the title shows the required error.
                    validComment = validTitle && validateRequired(commentInput);
                    if (validTitle && validComment)
                    {
                        // Dismisses any dialog still showing from an earlier save before a new one
                        // is built, so progress dialogs do not stack.
                        hideProgress();

                        // The preferred font path has its "fonts/" prefix removed and is used for
                        // both the title and content typeface of the dialog.
                        progressDialog = new MaterialDialog.Builder(SellerCommentsActivity.this)
                                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                                .title(CommonMethods.getLocalizedString(context, R.string.app_text_wait))
                                .content(CommonMethods.getLocalizedString(context, R.string.app_text_loading))
                                .progress(true, 0)
                                .build();
                        progressDialog.show();

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("seller_id", sellerId);
                        params.put("title", titleInput.getText().toString().trim());
                        params.put("text", commentInput.getText().toString().trim());
                        // The rating is sent as a float string, for example three and a half stars
                        // gives "3.5" and an untouched bar gives "0.0".
                        params.put("rating", String.valueOf(ratingBar.getRating()));

                        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                                .setActivity(SellerCommentsActivity.this)
                                .setContext(getApplicationContext())
                                .setURL(AppConstants.endpointSaveSellerReview)
                                .setMessage("SellerCommentsActivity.java - saveUserDetails -Saving User comments for the seller")
                                .setHeaderParams(null)
                                .setParams(params)
                                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            hideProgress();
                                            JSONObject jsonObject = new JSONObject(response);
                                            // getString throws when the key is absent, which lands
                                            // in the catch below and shows an error dialog; a
                                            // non-empty install_module shows a warning and the
                                            // status is not read.
                                            String installmodule = jsonObject.getString("install_module");
                                            if (!installmodule.toString().trim().isEmpty()) {
                                                CommonMethods.showWarningDialog(SellerCommentsActivity.this, installmodule.toString().trim());
                                            } else {
                                                String status = jsonObject.getString("status");
                                                String message = jsonObject.getString("message");
                                                // On success the server message is toasted, the
                                                // panel closes and the form clears; on failure the
                                                // message is toasted and the form stays open with
                                                // its values; any other status gets a generic error
                                                // toast.
                                                if (status.equalsIgnoreCase("success")) {
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                    hideWriteReview();
                                                    clearReviewForm();
                                                }

                                                else if (status.equalsIgnoreCase("failure")) {
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                }

                                                else {
                                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }
                                        catch (Exception ex) {
                                            CommonMethods.showErrorDialog(SellerCommentsActivity.this, ex);
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        // A network error only dismisses the progress dialog,
                                        // leaving the panel and its typed values in place.
                                        hideProgress();
                                    }
                                });

                        // The request is sent asynchronously; onSuccess or onError runs later,
                        // after this click handler has returned.
                        NetworkManager.getInstance(context).sendRequest(networkModel);
                    }
                }
            });
            writeReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    showWriteReview();
                }
            });

            // single column list
            layoutManager.setSpanCount(1);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    findViewById(R.id.list);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // visibleItemCount and totalItemCount are refreshed on every scroll event
                    // before the paging check.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();

                    int[] firstVisibleItems = null;
                    // The method returns one position per span; with a single span, index 0 is the
                    // first visible item.
                    firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        firstVisibleItem = firstVisibleItems[0];
                    }

                    // Each scroll event hands the current position and total to the paging check,
                    // which decides whether page currentPage + 1 is fetched.
                    loadMoreIfNeeded(firstVisibleItem, totalItemCount);
                }
            });
        }



        // Switches the toolbar title between the seller's name when the app bar is fully collapsed
        // and blank once it starts expanding again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private boolean collapsed = false;
            private int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appbarlayout, int verticalOffset)
            {
                // The total scroll range is read once on the first callback and reused for all
                // later offsets.
                if (scrollRange == -1)
                {
                    scrollRange = appbarlayout.getTotalScrollRange();
                }
                // Fully collapsed means the offset equals minus the range, for example range 300
                // and offset -300; the blank title is restored only when leaving that state, so it
                // is not rewritten on every offset change.
                if (scrollRange + verticalOffset == 0)
                {
                    // Collapsed
                    toolbar.setTitle(sellerName);
                    collapsed = true;

                }
                else if (collapsed)
                {
                    // Expanded
                    toolbar.setTitle(" ");
                    collapsed = false;
                }
            }
        });

    }

    /**
     * Requests one page of a seller's reviews and, on success, fills the header on page 1 and
     * appends the page's comments; both callbacks also settle the spinner and section visibility.
     */
    private void loadComments(final int pageNumber)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id" , sellerId);
        // only_comments is empty for page 1 and "1" for later pages; only page 1's seller details
        // are read from the response below.
        if (pageNumber == 1)
        {
            params.put("only_comments" , "");
        }
        else
        {
            params.put("only_comments" , "1");
        }
        params.put("page_number" , String.valueOf(pageNumber));
        // Every request asks for 10 items per page.
        params.put("item_count" , "10");

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.endpointGetSellerReviews)
                .setMessage("SellerCommentsActivity.java - showSellerComments - Show the comments for the seller")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            // Set before parsing, so the up button works even when the response
                            // later fails to parse.
                            dataLoaded = true;
                            JSONObject jsonObject = new JSONObject(response);
                            String installmodule = jsonObject.getString("install_module");
                            if (!installmodule.toString().trim().isEmpty())
                            {
                                CommonMethods.showWarningDialog(SellerCommentsActivity.this, installmodule.toString().trim());
                            }
                            else
                            {
                                String status = jsonObject.getString("status");
                                if (status.equalsIgnoreCase("success"))
                                {
                                    try
                                    {
                                        Gson gson = new Gson();
                                        // Fix for HTML encode values
                                        String responseFix = response.toString().replaceAll("&quot;", "\\\\\"");
                                        String responseFix2 = responseFix.replaceAll("&amp;","&");
                                        JSONObject jsonObjectMain = new JSONObject(responseFix2);
                                        // Gson maps the whole cleaned response onto Main_Seller,
                                        // whose seller_info supplies the name, address, rating,
                                        // logo, banner, comments and write-review flag read below.
                                        Main_Seller mainSeller = gson.fromJson(jsonObjectMain.toString(), Main_Seller.class);
                                        // first Load only
                                        if (pageNumber == 1)
                                        {
                                            // A blank name leaves the name view, sellerName and
                                            // sellerData untouched and also leaves the
                                            // write-review button's visibility unchanged.
                                            if (isNotBlank(mainSeller.getSeller_info().getName()))
                                            {
                                                userNameView.setText(mainSeller.getSeller_info().getName());
                                                sellerName = mainSeller.getSeller_info().getName();
                                                sellerData = mainSeller;
                                                if (globalClass.isLoggedIn())
                                                {
                                                    // The button appears only for a logged-in user when
                                                    // the seller's write-review flag equals "1",
                                                    // ignoring case; any other value or a logged-out
                                                    // user hides it.
                                                    if (sellerData.getSeller_info().isWriteReviewEnabled().equalsIgnoreCase("1"))
                                                    {
                                                        writeReviewButton.setVisibility(View.VISIBLE);
                                                    }
                                                    else
                                                    {
                                                        writeReviewButton.setVisibility(View.GONE);
                                                    }
                                                }
                                                else
                                                {
                                                    writeReviewButton.setVisibility(View.GONE);
                                                }

                                            }
                                            if (isNotBlank(mainSeller.getSeller_info().getAddress()))
                                            {
                                                addressView.setText(mainSeller.getSeller_info().getAddress());
                                            }

                                            if (isNotBlank(mainSeller.getSeller_info().getRating()))
                                            {
                                                // Longer ratings are cut to their first three
                                                // characters, for example "4.3333" shows as "4.3",
                                                // while "4.5" is shown as is.
                                                if (mainSeller.getSeller_info().getRating().trim().length() > 3)
                                                {
                                                    ratingNumberView.setText(mainSeller.getSeller_info().getRating().trim().substring(0, 3));
                                                }
                                                else
                                                {
                                                    ratingNumberView.setText(mainSeller.getSeller_info().getRating().trim());
                                                }
                                            }

                                            // Both images are tagged with the context, show the
                                            // placeholder while loading and the error drawable if
                                            // loading fails.
                                            Picasso.with(context)
                                                    .load(mainSeller.getSeller_info().getLogo())
                                                    .placeholder(R.drawable.placeholder)
                                                    .error(R.drawable.error)
                                                    .tag(context)
                                                    .into(profileImage);
                                            Picasso.with(context)
                                                    .load(mainSeller.getSeller_info().getBanner())
                                                    .placeholder(R.drawable.placeholder)
                                                    .error(R.drawable.error)
                                                    .tag(context)
                                                    .into(bannerImage);
                                        }
                                        // A page with comments reveals the list and appends them;
                                        // an empty page 1 shows the no-comments message, while an
                                        // empty later page changes nothing here.
                                        if (mainSeller.getSeller_info().getComments().length > 0)
                                        {
                                            listLayout.setVisibility(View.VISIBLE);
                                            commentsLayout.setVisibility(View.VISIBLE);
                                            emptyOrderLayout.setVisibility(View.GONE);
                                            emptyView.setText("");

                                            appendComments(mainSeller.getSeller_info().getComments(), pageNumber);
                                        } else
                                            {
                                                if (pageNumber == 1)
                                                {
                                                    listLayout.setVisibility(View.GONE);
                                                    commentsLayout.setVisibility(View.GONE);
                                                    emptyOrderLayout.setVisibility(View.VISIBLE);
                                                    emptyView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_msg_no_comment_available));
                                                }
                                            }
                                    }
                                    catch (Exception ex)
                                    {
                                        CommonMethods.showErrorDialog(SellerCommentsActivity.this, ex);
                                    }
                                }
                                else if (status.equalsIgnoreCase("failure"))
                                {
                                    // The server's failure message is shown in a dialog rather
                                    // than a toast.
                                    String message = jsonObject.getString("message");
                                    CommonMethods.showFailureDialog(SellerCommentsActivity.this, context, message);
                                }
                                // API Error
                                else
                                {
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Reached after every parsed response, including the warning and
                            // failure paths, so the spinner shown for the first or a later page is
                            // always hidden here.
                            listLayout.setVisibility(View.VISIBLE);
                            commentsLayout.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                        }
                        catch (Exception ex)
                        {
                            CommonMethods.showErrorDialog(SellerCommentsActivity.this, ex);
                        }
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        // A failed request still counts as loaded for the up button; the comments
                        // section is hidden and the spinner removed.
                        dataLoaded = true;
                        listLayout.setVisibility(View.VISIBLE);
                        commentsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // Sent asynchronously; the UI updates above happen in the callbacks once the response
        // arrives.
        NetworkManager.getInstance(context).sendRequest(networkModel);
    }


    /**
     * Adds a page's comments to the shared list; page 1 creates the adapter over that list and
     * attaches it, while later pages call notifyDataSetChanged so the list redraws with the new
     * items.
     */
    private void appendComments(Comments[] commentsArray, int pageNumber)
    {
        for (Comments comment : commentsArray)
        {
            comments.add(comment);
        }
        // Page 1 creates the adapter; later pages only refresh it
        if (pageNumber > 1)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter = new CommentsAdapter(getApplicationContext(), this, comments);
            recyclerView.setAdapter(adapter);
            layoutManager.setSpanCount(layoutManager.getSpanCount()); // re-apply the current span count
        }

    }


    /**
     * Whitespace-only text counts as empty; an empty field gets the localized required error and
     * returns false, otherwise any earlier error is cleared and true is returned.
     */
    private boolean validateRequired(EditText editText)
    {
        boolean isValid = false;
        if (editText.getText().toString().trim().isEmpty())
        {
            isValid = false;
            editText.setError(CommonMethods.getLocalizedString(context, R.string.app_text_required));
        }
        else
        {
            isValid = true;
            editText.setError(null);
        }
        return isValid;
    }

    /**
     * Returns false for null and for text that is empty after trimming, for example "   " gives
     * false and " a " gives true.
     */
    private static boolean isNotBlank(String value)
    {
        if (value == null)
            return false;
        else if (value.toString().trim().isEmpty())
            return false;
        else
            return true;
    }

    /**
     * Uses the window token of whichever view has focus; with no focused view nothing is done.
     */
    final void hideKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager manager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Resets both text fields and the rating to zero stars, so a reopened panel starts empty.
     */
    final void clearReviewForm() {
        titleInput.setText("");
        commentInput.setText("");
        ratingBar.setRating(0);
    }

    /**
     * Does nothing when no dialog has been built yet or the current one is already closed.
     */
    public final void hideProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu items are inflated; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Before the first response arrives the up button falls through to the default handling
        // instead of finishing.
        if (dataLoaded && id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // With the review panel open, back closes it and clears the form instead of leaving the
        // screen.
        if (writeReviewLayout.getVisibility() == View.VISIBLE)
        {
            hideWriteReview();
            // clear the user details screen
            clearReviewForm();
            return;
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Hides the list, shows the review panel and slides it in with the bottom_up animation.
     */
    public final void showWriteReview()
    {
        listLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);

        //animate
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(animation);
        animation.setDuration(AppConstants.delayMillis);
    }

    /**
     * Hides the keyboard, shows the list again and slides the panel out with the bottom_down
     * animation; the form values are kept.
     */
    public final void hideWriteReview()
    {
        hideKeyboard();
        listLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);

        //animate
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(animation);
        animation.setDuration(AppConstants.delayMillis);
    }

    /**
     * Page 1 arriving with 10 items makes itemCount 10 exceed previousTotal 0, so loading clears,
     * previousTotal becomes 10 and currentPage 1; once the first visible position reaches 5, 10 <=
     * 5 + 5 holds and page 2 is requested. If a page adds nothing, the count never grows past
     * previousTotal, loading stays true and no further page is requested.
     */
    public final void loadMoreIfNeeded(int firstVisiblePosition, int itemCount)
    {
        if (loading)
        {
            if (itemCount > previousTotal)
            {
                loading = false;
                previousTotal = itemCount;
                currentPage++;
            }
        }
        // Requesting sets loading again, so scroll events during the request cannot fire a second
        // request for the same page.
        if (!loading && itemCount <= (firstVisiblePosition + visibleThreshold))
        {
            // End has been reached
            int nextPage = currentPage + 1;
            loadComments(nextPage);
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
        }
    }

}
