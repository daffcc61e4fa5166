/*
 * Receives the region list for the country picked in the country spinner and switches the state
 * input between a spinner and a free-text field. The country listener creates one per selection,
 * passing the hidden state views built by addField and the default state id from the form
 * response. It fills the spinner and records name-to-id pairs in the fragment's shared stateIds
 * map, which collectFormData reads on save. It also toggles the postcode and DNI fields. Both
 * onError and onSuccess dismiss the loading dialog, so showLoadingDialog has to run before the
 * request.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.woocommercegenericapp.models.shipping_address.States;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

final class StateFetchCallback implements NetworkManager.NetworkCallback {
    private AddShippingAddressFragment fragment;
    private Spinner stateSpinner;
    private EditText stateEditText;
    private TextView stateLabel;
    /**
     * Default state id from the form response, or "" when none was given.
     */
    private String selectedStateId;

    StateFetchCallback(AddShippingAddressFragment fragmentInstance, Spinner spinner, EditText editText, TextView textView, String selectedState) {
        this.fragment = fragmentInstance;
        this.stateSpinner = spinner;
        this.stateEditText = editText;
        this.stateLabel = textView;
        this.selectedStateId = selectedState;
    }

    @Override
    public void onError(VolleyError error) {
        // Hide loading dialog
        fragment.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Hide loading dialog
            fragment.loadingDialog.dismiss();
            // To check install module activation code
            JSONObject json = new JSONObject(response);
            String installModuleCode = json.getString("install_module");
            // A non-empty install_module value shows a warning and skips all view updates, so on
            // first load the state views stay hidden.
            if (!installModuleCode.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(fragment.getActivity(), installModuleCode.toString().trim());
            } else {
                ArrayList<String> stateArray = new ArrayList<>();
                // Pass JSON string to Gson to receive model object
                Main_Shipping_Address main_shipping_address = new Gson().fromJson(response.toString(), Main_Shipping_Address.class);

                // If the state data is available
                if (stateSpinner != null && main_shipping_address.getStates().length > 0) {
                    // Set the visibility
                    if (stateSpinner != null) {
                        stateSpinner.setVisibility(View.VISIBLE);
                    }
                    if (stateEditText != null) {
                        stateEditText.setVisibility(View.GONE);
                    }
                    if (stateLabel != null) {
                        stateLabel.setVisibility(View.GONE);
                    }
                    // Stays "" unless a state's id matches selectedStateId case-insensitively; if
                    // several match, the last one's name is kept.
                    String selectedStateName = "";
                    // Populate the values
                    for (States data : main_shipping_address.getStates()) {
                        // Populate array list
                        String state = data.getName();
                        // Within one response the first state with a given name is kept. stateIds
                        // is not cleared between countries, so a later country's state overwrites
                        // an earlier entry of the same name.
                        if (state.length() > 0 && !stateArray.contains(state)) {
                            stateArray.add(state);
                            fragment.stateIds.put(data.getName(), data.getState_id());
                        }
                        // Default state name
                        if (!selectedStateId.isEmpty() && selectedStateId.equalsIgnoreCase(data.getState_id())) {
                            selectedStateName = data.getName();
                        }
                    }
                    // Sort the stateList
                    Collections.sort(stateArray, String.CASE_INSENSITIVE_ORDER);
                    // Specify the layout to use when the list of choices appears
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(AddShippingAddressFragment.activity, android.R.layout.simple_spinner_dropdown_item, stateArray);
                    // Apply the adapter to the spinner
                    stateSpinner.setAdapter(adapter);
                    // If the request type is edit and pre populate the state from its default value
                    if (fragment.requestType.startsWith("edit") && !selectedStateName.isEmpty()) {
                        // Preselection needs an edit request type (edit_shipping_address or
                        // edit_billing_address), plus a matched name.
                        int spinnerPosition = adapter.getPosition(selectedStateName);
                        // The position is taken after sorting; e.g. names [b, A, c] become [A, b,
                        // c], so a default matching "c" selects index 2.
                        stateSpinner.setSelection(spinnerPosition);
                    }
                } else {
                    // Make the spinner appearance to hidden
                    if (stateSpinner != null) {
                        stateSpinner.setVisibility(View.GONE);
                    }
                    // Hide the state label
                    if (stateLabel != null) {
                        stateLabel.setVisibility(View.GONE);
                    }
                    if (stateEditText != null) {
                        // This branch runs when the response has no states or the state spinner
                        // view is missing. The free-text field is prefilled with selectedStateId
                        // exactly as received, and collectFormData then requires it to be
                        // non-empty.
                        stateEditText.setVisibility(View.VISIBLE);
                        stateEditText.setText(selectedStateId);
                    }

                }
                // If the zipcode field is required
                EditText zipCodeEditText = (EditText) fragment.getView().findViewWithTag("postcode");
                TextView zipCodeTextNode = (TextView) fragment.getView().findViewWithTag("postcode_TextView");
                // Postcode views are only ever made visible here. When zipcode_required is not "1"
                // they keep whatever visibility they already had.
                if (zipCodeEditText != null && zipCodeTextNode != null && main_shipping_address.getZipcode_required() != null && main_shipping_address.getZipcode_required().trim().equalsIgnoreCase("1")) {
                    zipCodeEditText.setVisibility(View.VISIBLE);
                    zipCodeTextNode.setVisibility(View.VISIBLE);
                }
                // If the DNI field is required
                EditText dniEditText = (EditText) fragment.getView().findViewWithTag("dni");
                TextView dniTextNode = (TextView) fragment.getView().findViewWithTag("dni_TextView");
                if (dniEditText != null && dniTextNode != null && main_shipping_address.getDni_required() != null && main_shipping_address.getDni_required().trim().equalsIgnoreCase("1")) {
                    dniEditText.setVisibility(View.VISIBLE);
                    dniTextNode.setVisibility(View.VISIBLE);
                } else {
                    if (dniEditText != null) {
                        // A hidden DNI field is skipped by collectFormData, which only reads
                        // VISIBLE text fields, so it is neither checked nor sent.
                        dniEditText.setVisibility(View.GONE);
                    }
                    if (dniTextNode != null) {
                        dniTextNode.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Show the error dialog
            CommonMethods.showErrorDialog(fragment.getActivity(), e);
        }
    }
}
