/*
 * Shows the signed-in user's wishlist, one WishlistFragment per product. onCreate sends the user
 * name to the wishlist endpoint, and a success status hands the raw response to showWishlist.
 * showWishlist builds the fragments and records the product count in GlobalClass and
 * AppPreferences. removeProduct is public so a product row can drop its own fragment and pass back
 * the new count; a count of zero switches to the empty state. Leaving through the up button or
 * back refreshes the menu badges.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.fragments.WishlistFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.Wishlist.Main_Wishlist;
import com.jaldeza.woocommercegenericapp.models.Wishlist.Wishlist_products;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;

import org.json.JSONObject;

public class WishlistActivity extends FragmentActivity {

    Context context;
    private GlobalClass globalApp;
    private Menu menu;
    private LinearLayout wishlistLayout;
    private LinearLayout cartItemsLayout;
    private LinearLayout emptyWishlistLayout;
    private ProgressBar progressBar;
    private TextView emptyWishlistText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        context = getApplicationContext();
        // The application context must be the GlobalClass application, which holds the user name
        // and the wishlist count. Any other application class makes this cast throw.
        globalApp = (GlobalClass) context;
        ActionBar actionBar = getActionBar();
        CommonMethods.setActionBarTitle(actionBar, WishlistActivity.this);
        CommonMethods.applyActionBarColor(context, actionBar);
        // Sets the title again, this time from the localized wishlist text.
        CommonMethods.setActionBarTitleOrDefault(actionBar, WishlistActivity.this, CommonMethods.getLocalizedString(context, R.string.app_text_add_to_wishlist));

        if(!CommonMethods.isNetworkConnected(context)){
            CommonMethods.openNoInternetScreen(WishlistActivity.this);
        }else {

            emptyWishlistLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyWishlist);
            wishlistLayout = (LinearLayout) findViewById(R.id.linearLayoutParentView);
            cartItemsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentCartItems);
            emptyWishlistText = (TextView) findViewById(R.id.textViewEmptyWishlist);

            emptyWishlistText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_your_wishlist_is_empty));

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Content stays hidden until the response arrives, which hides the spinner.
            wishlistLayout.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            // The wishlist is looked up by the user name stored in the application object.
            params.put("session_data",  globalApp.getUserName());

            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setURL(AppConstants.endpointGetWishlist)
                    .setActivity(WishlistActivity.this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage(
                            "WishlistActivity.java - showWishlistDetails - Show wishlist details"
                    ).setVolleyCallback(new NetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The spinner is hidden before parsing, so it goes away on every
                            // success path, including parse errors.
                            progressBar.setVisibility(View.GONE);

                            try {



                                JSONObject jsonObject = new JSONObject(result);
                                String moduleNotInstalledMessage = jsonObject.getString("install_module");
                                if (!moduleNotInstalledMessage.toString().trim().isEmpty()) {
                                    CommonMethods.showWarningDialog(WishlistActivity.this, moduleNotInstalledMessage.toString().trim());
                                } else {

                                    // Both keys are read up front. If either is missing, getString
                                    // throws and the error dialog is shown instead of a toast.
                                    String status = jsonObject.getString("status");
                                    String message = jsonObject.getString("message");

                                    // Only a success status builds the list. A failure status
                                    // shows the server's message, and any other status shows a
                                    // generic one.
                                    if(status.equalsIgnoreCase("success")){

                                        showWishlist(result.toString());
                                    }else if(status.equalsIgnoreCase("failure")){

                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }catch(Exception e){
                                CommonMethods.showErrorDialog(WishlistActivity.this, e);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            NetworkManager.getInstance(context).sendRequest(networkModel);
        }
    }


    /**
     * Builds the list from the raw response, replacing any existing fragment for the same product
     * and attribute before adding a new one, then stores the product count. The tag has the form
     * wishlistProductfragment_ followed by the product id, an underscore and the attribute id; for
     * example, product 12 with attribute 0 gives wishlistProductfragment_12_0. removeProduct later
     * finds a fragment by this same tag.
     */
    final void showWishlist(String result){

        try{

            // HTML entities are undone before JSON parsing. &quot; becomes a backslash-escaped
            // quote, so a value like A &quot;B&quot; parses as A "B" without ending the JSON
            // string early; &amp; becomes a plain ampersand.
            String updatedResult = result.replaceAll("&quot;", "\\\\\"");
            updatedResult = updatedResult.replaceAll("&amp;","&");
            JSONObject jsonObject = new JSONObject(updatedResult);
            Gson gson = new Gson();
            Main_Wishlist wishlistObject = gson.fromJson(jsonObject.toString(), Main_Wishlist.class);

            if(wishlistObject.getWishlist_products().length > 0){
                for(Wishlist_products wishlist_products : wishlistObject.getWishlist_products()){


                    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    String fragmentTag = "wishlistProductfragment_"+wishlist_products.getProduct_id()+"_"+wishlist_products.getId_product_attribute();


                    // Removing a fragment with the same tag first keeps a repeated load from
                    // showing a product twice; the removal and the add are separate commits.
                    Fragment fragment = fm.findFragmentByTag(fragmentTag);
                    if(fragment != null){
                        ft.remove(fragment);
                        ft.commit();
                    }

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment wishlistFragment = new WishlistFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.WishlistActivity");
                    bundle.putString("fragmentActivity", fragmentTag);
                    bundle.putSerializable("productInfo", wishlist_products);
                    wishlistFragment.setArguments(bundle);
                    fragmentTransaction.add(cartItemsLayout.getId(), wishlistFragment, fragmentTag);
                    fragmentTransaction.commit();
                }
                wishlistLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }else{

                showEmptyState();
            }

            // The count is stored both in memory and in preferences, also when the list is empty,
            // so a zero count replaces an older one.
            globalApp.setWishlistCount(wishlistObject.getWishlist_products().length);
            AppPreferences.saveWishlistCount(context, globalApp.getWishlistCount());

        }catch(Exception e){
            CommonMethods.showErrorDialog(WishlistActivity.this, e);
        }
    }


    /**
     * Hides the list and shows the empty-wishlist message. Used when the response has no products
     * and when removeProduct gets a count of zero or less.
     */
    private void showEmptyState(){
        wishlistLayout.setVisibility(View.GONE);
        emptyWishlistLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Called with the tag of the fragment to drop and the number of products still in the
     * wishlist. A missing fragment is skipped, but the count is stored anyway; a count of zero or
     * less switches to the empty state.
     */
    public final void removeProduct(String fragmentName, int wishlistProductCount){

        android.support.v4.app.FragmentManager wishlistFragmentManager = getSupportFragmentManager();
        FragmentTransaction ftWishlistFragment = wishlistFragmentManager.beginTransaction();
        Fragment fragment = wishlistFragmentManager.findFragmentByTag(fragmentName);
        if(fragment != null){
            ftWishlistFragment.remove(fragment);
            ftWishlistFragment.commit();
        }

        if(wishlistProductCount <= 0){
            showEmptyState();

        }

        globalApp.setWishlistCount(wishlistProductCount);
        AppPreferences.saveWishlistCount(context, globalApp.getWishlistCount());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the up button and back can refresh the menu badges; it stays null until the menu
        // is created.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            if(menu != null) {
                // Refreshes the menu badges before the screen closes, only when a menu exists.
                CommonMethods.updateMenuBadges(context, menu, WishlistActivity.this);
            }
            finish(); //Destroy current activity and move back to previouse one
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same badge refresh as the up button, run after the default back handling.
        if(menu != null) {
            CommonMethods.updateMenuBadges(context, menu, WishlistActivity.this);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        //view is now visible
    }
    @Override
    protected void onResume() {
        super.onResume();
        //View is now visible and user can interact with it.

        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }

}
