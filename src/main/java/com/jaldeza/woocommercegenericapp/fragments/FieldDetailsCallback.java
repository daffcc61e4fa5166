package com.jaldeza.woocommercegenericapp.fragments;

import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_Address_Items;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the form from the address-form response by calling addField for each item in server
 * order, then reveals the form.
 */
final class FieldDetailsCallback implements NetworkManager.NetworkCallback {
    private AddShippingAddressFragment fragment;

    FieldDetailsCallback(AddShippingAddressFragment fragmentInstance) {
        this.fragment = fragmentInstance;
    }

    /**
     * On a network error both the form and the progress bar are hidden, so the screen shows
     * neither.
     */
    @Override
    public void onError(VolleyError error) {
        // Hide main layout
        fragment.scrollView.setVisibility(View.GONE);
        // Hide progressBar
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // To check install module activation code
            String installModuleCode = json.getString("install_module");
            // With an install_module warning no fields are built, but the empty form is still
            // revealed below.
            if (!installModuleCode.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(fragment.getActivity(), installModuleCode.toString().trim());
            } else {
                // A JSONException here is reported inside, so the form is still revealed
                // afterwards. Any other exception only hides the progress bar and leaves the form
                // hidden.
                try {
                    json = new JSONObject(response.toString());
                    // Pass JSON string to Gson to receive model object
                    Main_Shipping_Address main_shipping_address = new Gson().fromJson(json.toString(), Main_Shipping_Address.class);
                    // Missing or empty defaults become "". An empty country id leaves the country
                    // spinner on its first country.
                    String defaultCountryId = "";
                    String defaultStateId = "";
                    // Default country id
                    if (main_shipping_address.getDefault_country_id() != null && !main_shipping_address.getDefault_country_id().isEmpty()) {
                        defaultCountryId = main_shipping_address.getDefault_country_id().trim();
                    }
                    // Default state id
                    if (main_shipping_address.getDefault_state_id() != null && !main_shipping_address.getDefault_state_id().isEmpty()) {
                        defaultStateId = main_shipping_address.getDefault_state_id().trim();
                    }
                    // If the result is not empty
                    if (main_shipping_address.getShipping_address_items().length > 0) {
                        // Add a field for each item
                        for (Shipping_Address_Items shipping_address_items : main_shipping_address.getShipping_address_items()) {
                            // call method for Dynamic view
                            fragment.addField(shipping_address_items, main_shipping_address.getCountries(), defaultCountryId, defaultStateId);
                        }
                    }
                } catch (JSONException e) {
                    // Show Alert Dialog
                    CommonMethods.showErrorDialog(fragment.getActivity(), e);
                }
            }
            // show main layout and hide progressBar
            fragment.scrollView.setVisibility(View.VISIBLE);
            // show main layout and hide progressBar
            fragment.progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            // Show Alert Dialog
            CommonMethods.showErrorDialog(fragment.getActivity(), ex);
            // Update the progress bar visibility
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
