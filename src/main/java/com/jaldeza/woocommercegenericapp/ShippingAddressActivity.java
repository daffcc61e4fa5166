/*
 * Lists the user's saved shipping or billing addresses and lets them add a new one. onCreate picks
 * the address type from the intent extras and requests the registered customer's addresses. On
 * success it hands the raw response to loadAddresses, which adds one ShippingAddressFragment per
 * address to the container. The add button and the content only become visible after a successful
 * response; until then a progress bar is shown. When the response holds no addresses, the
 * add-address screen is opened directly.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressActivity extends FragmentActivity {

    ScrollView scrollView;
    ProgressBar progressBar;
    ImageButton addButton;
    private LinearLayout shippingContainer;
    LinearLayout addNewContainer;
    private TextView hintText;
    Context context;
    /**
     * Either "shipping" or "billing". It is set from the intent extras in onCreate and read by the
     * add button and by loadAddresses to choose the bundle keys.
     */
    public String addressType = "shipping";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list adds its addresses again from the store's answer, so addresses restored from an
        // earlier instance (after a rotation) are let go first.
        CommonMethods.removeRestoredFragments(this);
        setContentView(R.layout.activity_shipping_address);

        context = getApplicationContext();
        ActionBar actionBar = getActionBar();
        CommonMethods.setActionBarTitleOrDefault(actionBar, ShippingAddressActivity.this, CommonMethods.getLocalizedString(context, R.string.app_text_shipping_addresses));
        CommonMethods.applyActionBarColor(context, actionBar);

        // Without a connection the no-internet screen is opened and the rest of onCreate is
        // skipped, so no views are looked up and no request is sent.
        if(!CommonMethods.isNetworkConnected(context)){
            CommonMethods.openNoInternetScreen(ShippingAddressActivity.this);

        }else {
            scrollView = findViewById(R.id.scrollViewProductInfo);
            shippingContainer = findViewById(R.id.linearLayoutShippingAddressFragment);
            addNewContainer = findViewById(R.id.linearLayoutAddNewShippingAddressFragment);
            // This second lookup replaces the first, so addNewContainer ends up holding the layout
            // around the add button, which is the one hidden and shown below.
            addNewContainer = findViewById(R.id.linearLayoutAddNewAddressButton);
            hintText = findViewById(R.id.textViewShippingTextHint);
            addButton = findViewById(R.id.buttonAddNewAddress);
            progressBar = findViewById(R.id.progressBar);

            // Content and add button stay hidden behind the progress bar until the addresses
            // arrive.
            scrollView.setVisibility(View.GONE);
            addNewContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            hintText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_select_address_text));

            Bundle extras = getIntent().getExtras();
            // The shipping key is checked first, so an intent carrying both keys opens the
            // shipping list. With other extras only the generic title is set and addressType stays
            // "shipping". Without extras the title set at the start of onCreate stays.
            if(extras != null){
                if(extras.containsKey(AppConstants.shippingKey)){
                    CommonMethods.setActionBarTitleOrDefault(actionBar, ShippingAddressActivity.this, CommonMethods.getLocalizedString(context, R.string.app_text_shipping_addresses));
                    addressType = "shipping";
                }else if(extras.containsKey(AppConstants.billingKey)){
                    CommonMethods.setActionBarTitleOrDefault(actionBar, ShippingAddressActivity.this, CommonMethods.getLocalizedString(context, R.string.app_text_billing_addresses));
                    addressType = "billing";
                }else{
                    CommonMethods.setActionBarTitleOrDefault(actionBar, ShippingAddressActivity.this, CommonMethods.getLocalizedString(context, R.string.app_text_addresses));
                }
            }


            HashMap<String, String> params = new HashMap<>();
            // Asks for the addresses of a registered customer.
            params.put("user_type",  "registered");

            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setURL(AppConstants.endpointGetCustomerAddress)
                    .setActivity(ShippingAddressActivity.this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage(
                            "ShippingAddressActivity.java - getShippingAddresses - Add Shipping Address"
                    ).setVolleyCallback(new NetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(String result) {

                            try {

                                JSONObject jsonObject = new JSONObject(result);
                                String moduleNotInstalledMessage = jsonObject.getString("install_module");
                                if (!moduleNotInstalledMessage.toString().trim().isEmpty()) {
                                    CommonMethods.showWarningDialog(ShippingAddressActivity.this, moduleNotInstalledMessage.toString().trim());
                                }else{

                                    // Adds the address fragments or, when there are none, opens
                                    // the add-address screen. Anything loadAddresses throws
                                    // besides JSONException lands in the catch below.
                                    loadAddresses(result.toString());

                                    addButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The new-address screen gets the key matching the
                                            // current list, so an address added from the billing
                                            // list is opened as billing.
                                            Intent intent = new Intent(context, AddNewShippingAddress.class);
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("fragmentActivity", "");
                                            if(addressType.equalsIgnoreCase("billing")){
                                                bundle1.putString(AppConstants.billingKey, "billing");
                                            }else{
                                                bundle1.putString(AppConstants.shippingKey, "shipping");
                                            }
                                            intent.putExtras(bundle1);
                                            startActivity(intent);
                                        }
                                    });
                                    addNewContainer.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                }

                            } catch (Exception ex) {
                                // On a parse failure only the progress bar is hidden; the scroll
                                // view and add button stay hidden.
                                CommonMethods.showErrorDialog(ShippingAddressActivity.this, ex);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A network error leaves the screen empty: the progress bar goes away
                            // and no content is shown.
                            scrollView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            NetworkManager.getInstance(context).sendRequest(networkModel);

        }
    }


    /**
     * Parses the whole response into Main_Shipping_Address and, for each address, commits a
     * separate transaction that adds a ShippingAddressFragment to the shipping container. Each
     * fragment is tagged with "ShippingAddress_" plus the address id; for example, addresses with
     * ids 4 and 9 yield ShippingAddress_4 and ShippingAddress_9, in response order. An empty
     * address array skips the list and opens the add-address screen instead.
     */
    final void loadAddresses(String result){
        try{
            int position = 0;
            HashMap<String,String> addressIDs = new HashMap<String,String>();
            String lastItem = "";

            HashMap<String,String> billingAddressIDs = new HashMap<String,String>();


            JSONObject jsonObject = new JSONObject(result);
            Gson gson = new Gson();
            Main_Shipping_Address shippingAddress = gson.fromJson(jsonObject.toString(), Main_Shipping_Address.class);

            if(shippingAddress.getShipping_address().length > 0) {
                for (Shipping_address shipping_address : shippingAddress.getShipping_address()) {

                    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fmt = fm.beginTransaction();

                    Fragment fragment = new ShippingAddressFragment();
                    final Bundle bundle = new Bundle();
                    // Only the bundle keys differ: a shipping list passes the address under
                    // shippingAddress, and any other type passes it under billingAddress. Both use
                    // the same tag prefix.
                    if(addressType.equalsIgnoreCase("shipping")) {
                        bundle.putSerializable("fragmentActivity", "Shipping Address");
                        bundle.putSerializable("shippingAddress", shipping_address);
                        fragment.setArguments(bundle);
                        fmt.add(shippingContainer.getId(), fragment, "ShippingAddress_" + shipping_address.getId_shipping_address());
                    }else{
                        bundle.putSerializable("fragmentActivity", "Billing Address");
                        bundle.putSerializable("billingAddress", shipping_address);
                        fragment.setArguments(bundle);
                        fmt.add(shippingContainer.getId(), fragment, "ShippingAddress_" + shipping_address.getId_shipping_address());
                    }
                    fmt.commit();
                    // The tag of the first address is kept in lastItem; position counts the
                    // fragments added.
                    if(position == 0){

                        lastItem =  "ShippingAddress_" + shipping_address.getId_shipping_address();
                    }
                    position++;
                }
            }else{
                // With no saved addresses the user is sent straight to the add-address screen for
                // the current type.
                Intent intent = new Intent(context, AddNewShippingAddress.class);
               Bundle bundle = new Bundle();
                if(addressType.equalsIgnoreCase("shipping")){
                    bundle.putString(AppConstants.shippingKey, "shipping");
                }else{
                    bundle.putString(AppConstants.billingKey, "billing");
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }catch(JSONException e){
            // Only JSON parsing errors are reported here; Gson and other runtime errors pass up to
            // the caller.
            CommonMethods.showErrorDialog(ShippingAddressActivity.this, e);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            finish(); //Destroy current activity and move back to previouse one
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved language each time the screen returns to the foreground.
        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));
    }

}
