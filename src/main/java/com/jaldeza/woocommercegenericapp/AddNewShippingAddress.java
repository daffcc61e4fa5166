/*
 * Hosts AddShippingAddressFragment for adding or editing a shipping or billing address, under a
 * toolbar titled for a new shipping address. onCreate reads intent extras to pick the mode. An
 * address id extra leads to showEditAddressFragment with that id; otherwise showAddressFragment
 * sets up an empty add form for the chosen address type. The fields set in onCreate
 * (sourceActivity, addressType, shippingAddress, redirectActivity) are read by those two methods
 * when they build the fragment's arguments, so they must be set before either is called.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.fragments.AddShippingAddressFragment;

public class AddNewShippingAddress extends AppCompatActivity {
    /**
     * Passed to the fragment as redirect_activity; stays empty when the intent has no review key.
     */
    private String redirectActivity = "";
    /**
     * Non-null only when the intent came from the order-history address screen; it then decides
     * whether the fragment receives that same marker.
     */
    private String sourceActivity;
    private Context context;
    private ImageView stepImage;
    private LinearLayout fragmentContainer;
    private String shippingAddress = "";
    private String billingAddress = "";
    /**
     * Holds "shipping", "billing" or empty; showAddressFragment treats anything other than
     * "shipping" as billing.
     */
    private String addressType = "";
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_shipping_address);

        context = getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar_sellers_list);

        String adTitle = CommonMethods.getLocalizedString(context, R.string.app_text_add_new_shipping_address);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(adTitle);

        CommonMethods.setToolbarBackground(getApplicationContext(), toolbar);
        CommonMethods.applyStatusBarPadding(toolbar, getWindow(), getResources());
        CommonMethods.applyToolbarFont(toolbar, getApplicationContext());

        // When offline, the no-internet screen opens and no fragment is added; the toolbar above
        // is set up either way.
        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternetScreen(this);
        } else {
            findViewById(R.id.scrollViewProductInfo);
            stepImage = (ImageView) findViewById(R.id.imageViewCheckoutStep1);
            fragmentContainer = (LinearLayout) findViewById(R.id.linearLayoutAddNewShippingAddressFragment);
            findViewById(R.id.progressBar);


            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(AppConstants.shippingToReviewKey)) {
                    redirectActivity = extras.getString(AppConstants.shippingToReviewKey);
                }

                // Only the order-history source hides the checkout step image; any other source
                // shows it, and with no extras its layout default stands.
                if (extras.containsKey("fragmentActivity")
                        && extras.getString("fragmentActivity").equalsIgnoreCase("OrderHistoryShippingAddress")) {
                    sourceActivity = extras.getString("fragmentActivity");
                    stepImage.setVisibility(View.GONE);
                } else {
                    stepImage.setVisibility(View.VISIBLE);
                }

                // An id key wins over a type key, and the shipping id is checked before the
                // billing id; either id leads to the edit form rather than the add form.
                if (extras.containsKey(AppConstants.shippingAddressIdKey)) {
                    addressType = "shipping";
                    shippingAddress = extras.getString(AppConstants.shippingAddressIdKey);
                    // Guarded by savedInstanceState because on recreation the FragmentManager
                    // restores the existing fragment, and adding again would place a second copy
                    // in the container.
                    if (savedInstanceState == null) {
                        showEditAddressFragment(shippingAddress);
                    }
                } else if (extras.containsKey(AppConstants.billingAddressIdKey)) {
                    addressType = "billing";
                    billingAddress = extras.getString(AppConstants.billingAddressIdKey);
                    if (savedInstanceState == null) {
                        showEditAddressFragment(billingAddress);
                    }
                } else {
                    // If neither type key is present, addressType stays empty and
                    // showAddressFragment then sends the billing key.
                    if (extras.containsKey(AppConstants.shippingKey)) {
                        addressType = "shipping";
                    } else if (extras.containsKey(AppConstants.billingKey)) {
                        addressType = "billing";
                    }
                    if (savedInstanceState == null) {
                        showAddressFragment();
                    }
                }
            } else {
                // With no extras at all, the screen defaults to adding a shipping address.
                addressType = "shipping";
                if (savedInstanceState == null) {
                    showAddressFragment();
                }
            }
        }
    }

    /**
     * Builds an add request from the type key, request_type "add", the redirect target and an
     * empty shippingAddress, then adds the fragment into fragmentContainer under the tag
     * "AddNewShippingAddress".
     */
    private void showAddressFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = fragmentManager.beginTransaction();
        AddShippingAddressFragment addShippingAddressFragment = new AddShippingAddressFragment();
        Bundle bundle = new Bundle();
        if (sourceActivity != null) {
            if (sourceActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
                bundle.putString("fragmentActivity", "OrderHistoryShippingAddress");
            }
        }

        // Example: addressType "shipping" puts shippingKey, while "billing" or "" puts billingKey.
        if (addressType.equalsIgnoreCase("shipping")) {
            bundle.putString(AppConstants.shippingKey, "shipping");
        } else {
            bundle.putString(AppConstants.billingKey, "billing");
        }
        bundle.putString("request_type", "add");
        bundle.putString("redirect_activity", redirectActivity);
        bundle.putSerializable("shippingAddress", "");
        addShippingAddressFragment.setArguments(bundle);
        fragmentTransaction.add(fragmentContainer.getId(), addShippingAddressFragment, "AddNewShippingAddress");
        fragmentTransaction.commit();
    }

    /**
     * Builds an edit request for the given address id and adds the fragment under the tag
     * "updateShippingAddress".
     */
    private void showEditAddressFragment(String addressId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AddShippingAddressFragment addShippingAddressFragment = new AddShippingAddressFragment();
        Bundle bundle = new Bundle();
        if (sourceActivity != null) {
            if (sourceActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
                bundle.putString("fragmentActivity", "OrderHistoryShippingAddress");
            }
        }

        // The request type follows the shippingAddress field, not addressId: after the billing
        // branch shippingAddress is still empty, so "edit_billing_address" is sent, and an empty
        // shipping id from the intent gives the same result.
        if (!shippingAddress.equalsIgnoreCase("")) {
            bundle.putString("request_type", "edit_shipping_address");
        } else {
            bundle.putString("request_type", "edit_billing_address");
        }

        bundle.putString("redirect_activity", redirectActivity);
        bundle.putString(AppConstants.addressIdKey, addressId);
        addShippingAddressFragment.setArguments(bundle);
        fragmentTransaction.add(fragmentContainer.getId(), addShippingAddressFragment, "updateShippingAddress");
        fragmentTransaction.commit();
    }

    /**
     * Replaces the toolbar title and then reapplies the toolbar font, repeating the font setup
     * that onCreate does.
     */
    public final void setActionBarTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);

        CommonMethods.applyToolbarFont(toolbar, getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this activity.
        if (id == android.R.id.home) {
            finish();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
