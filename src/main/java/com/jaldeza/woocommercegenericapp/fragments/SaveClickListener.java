/*
 * Handles the Save tap on the address form. It asks the fragment to check and serialize the form,
 * and only a non-empty JSON string goes on to be sent. It then shows the loading dialog and posts
 * the data to the add endpoint or the update endpoint, chosen by the fragment's addressId, which
 * only an edit request sets. The add path answers to SaveAddressCallback and the update path to
 * UpdateAddressCallback, and both dismiss the dialog shown here.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.view.View;

import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;

final class SaveClickListener implements View.OnClickListener {
    private AddShippingAddressFragment fragment;

    SaveClickListener(AddShippingAddressFragment fragmentInstance) {
        this.fragment = fragmentInstance;
    }

    @Override
    public void onClick(View v) {
        // Save the data entered in the form
        String formData = fragment.collectFormData();
        // collectFormData returns "" when a required field or the state value is empty, so nothing
        // is sent and the field errors it set are the only feedback.
        if (!formData.isEmpty()) {
            // If this is a new address addition
            if (fragment.addressId.isEmpty()) {
                // The dialog must exist before the request goes out, because the callback's
                // onError and onSuccess both call fragment.loadingDialog.dismiss().
                fragment.showLoadingDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("shipping_address", formData);
                params.put("user_email", CommonMethods.getActiveUserEmail(fragment.getActivity().getApplicationContext()));
                // The save callbacks may replace this user-name value with a returned cart_id on
                // success.
                params.put("session_data", fragment.app.getUserName());
                NetworkModel networkModel = new NetworkModel(AddShippingAddressFragment.activity).setURL(AppConstants.endpointAddAddress).setActivity(fragment.getActivity()).setHeaderParams(null).setParams(params).setMessage("FragmentAddNewShippingAddress.java - addNewShippingAddress - New Shipping Address").setVolleyCallback(new SaveAddressCallback(fragment));
                NetworkManager.getInstance(fragment.getActivity().getApplicationContext()).sendRequest(networkModel);
            } else {
                fragment.showLoadingDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("shipping_address", formData);
                params.put("user_email", CommonMethods.getActiveUserEmail(fragment.getActivity().getApplicationContext()));
                params.put("session_data", fragment.app.getUserName());
                // Only the update request carries the address id; its other fields match the add
                // request.
                params.put("id_shipping_address", fragment.addressId);
                NetworkModel networkModel = new NetworkModel(AddShippingAddressFragment.activity).setURL(AppConstants.endpointUpdateAddress).setActivity(fragment.getActivity()).setHeaderParams(null).setParams(params).setMessage("FragmentAddNewShippingAddress.java - updateShippingAddress - update Shipping Address").setVolleyCallback(new UpdateAddressCallback(fragment));
                NetworkManager.getInstance(fragment.getActivity().getApplicationContext()).sendRequest(networkModel);
            }
        }
    }
}
