package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.AddNewShippingAddress;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Countries;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Group_items;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_Address_Items;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to load New Shipping Address form
 */
public final class AddShippingAddressFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener {
    // Data holding layout
    ScrollView scrollView;
    // Page control
    ProgressBar progressBar;
    // Array to hold countries data
    HashMap<String, String> countryIds = new HashMap<>();
    // Array to hold states data
    HashMap<String, String> stateIds = new HashMap<>();
    // Loading dialog
    com.afollestad.materialdialogs.MaterialDialog loadingDialog;
    // Activity instance
    static FragmentActivity activity;
    // Global class
    GlobalClass app;
    // Cancel button variable
    private Button cancelButton;
    // Save button variable
    private Button saveButton;
    // Collection Shipping Address field details
    private ArrayList<Shipping_Address_Items> addressItems = new ArrayList<>();
    // Layout that will hold field detail
    private LinearLayout formLayout;
    // Data variable to hold activity and fragment names
    String parentActivityName, requestType, redirectActivity = "", addressType = "", addressId = "";
    // Count to track required fields
    private int requiredFieldCount = 0;

    /*
     * Method Name      : onAttach
     *
     * Purpose          : Used to assign context for widget used in this fragment class.
     *
     * Arguments        : Application context
     *
     * Return type      : void
     */
    @Override
    public void onAttach(Activity context) {
        // Stored in a static field because CancelClickListener and the callback classes read
        // AddShippingAddressFragment.activity directly. The most recently attached instance
        // overwrites it for every instance.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }


    /*
     * Method Name      : onCreate
     *
     * Purpose          : Used to initialize for widget used in this fragment class.
     *
     * Arguments        : Bundle
     *
     * Return type      : void
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /*
     *********************************************************************************************************************************
     *
     * Method Name      : onCreateView
     *
     * Purpose          : Display the Add New Shipping Address screen
     *
     * Arguments        : Used to initialize widget used in this fragment class
     *
     * Return type      : View
     *
     **********************************************************************************************************************************
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen shell, reads the arguments and starts the form request. The fields
        // themselves are added later, when FieldDetailsCallback calls addField for each item.
        View view = inflater.inflate(R.layout.fragment_add_new_shipping_address, container, false);
        // Get instance of GlobalClass to access its variables
        app = (GlobalClass) activity.getApplicationContext();
        // Assign object references for each view
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        saveButton = (Button) view.findViewById(R.id.buttonSave);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        formLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNewShippingAddressForm);
        // Applying animation
        CommonMethods.animateView(cancelButton);
        CommonMethods.animateView(saveButton);
        // Style the save button
        CommonMethods.applyButtonShape(activity, saveButton);
        // Setting localized texts to buttons
        saveButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_save));
        cancelButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel));
        // Load parent activity name and address type
        if (getArguments().containsKey("fragmentActivity")) {
            // Stays null when the key is absent. The cancel and save handlers null-check it before
            // comparing.
            parentActivityName = getArguments().getString("fragmentActivity");
        }
        // Mention type of address
        if (getArguments().containsKey(AppConstants.shippingKey)) {
            // shippingKey wins if both keys are present. With neither key, addressType stays
            // empty, and Cancel or Save then take the billing branch.
            addressType = "shipping";
        } else if (getArguments().containsKey(AppConstants.billingKey)) {
            addressType = "billing";
        }
        // If the parent activity redirection
        if (getArguments().containsKey("redirect_activity")) {
            // Any non-empty value makes Cancel simply finish the activity instead of opening
            // ShippingAddressActivity.
            redirectActivity = getArguments().getString("redirect_activity");
        }
        // Set activity title
        requestType = getArguments().getString("request_type");
        // request_type must be present; every path dereferences it. Only the two edit values set
        // addressId. Any other value keeps addressId empty, which makes Save call the add
        // endpoint.
        if (requestType.equalsIgnoreCase("edit_shipping_address")) {
            addressType = "shipping";
            // A non-empty addressId is sent with the form request and later switches
            // SaveClickListener to the update endpoint.
            addressId = getArguments().getString(AppConstants.addressIdKey);
            ((AddNewShippingAddress) getActivity()).setActionBarTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_update_address));
        } else if (requestType.equalsIgnoreCase("edit_billing_address")) {
            addressType = "billing";
            addressId = getArguments().getString(AppConstants.addressIdKey);
            ((AddNewShippingAddress) getActivity()).setActionBarTitle(CommonMethods.getLocalizedString(activity, R.string.app_text_update_address));
        }
        // Get the Shipping Address field info
        getShippingAddressFieldDetails(addressId);
        // Cancel button listener
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // Save button listener
        saveButton.setOnClickListener(new SaveClickListener(this));
        return view;
    }

    /**
     * Method to get the Shipping Address Field Details
     */
    private void getShippingAddressFieldDetails(String idAddress) {
        // The form stays hidden until FieldDetailsCallback has built the fields.
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_email", CommonMethods.getActiveUserEmail(getActivity().getApplicationContext()));
        // idAddress is "" for a new address, and the id is then left out of the request entirely.
        if (!idAddress.isEmpty()) {
            params.put("id_shipping_address", idAddress);
        }
        params.put("user_type", "");
        // The callback keeps this fragment; its success path calls addField per item and then
        // reveals scrollView.
        NetworkModel networkModel = new NetworkModel(activity).setURL(AppConstants.endpointGetAddressForm).setActivity(getActivity()).setHeaderParams(null).setParams(params).setMessage("FragmentAddNewShippingAddress.java - getShippingAddressFieldDetails - Fetch Shipping Address field details").setVolleyCallback(new FieldDetailsCallback(this));
        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
    }

    /**
     * Method to dynamic view
     * addField(Shipping_Address_Items shipping_address_items)
     *
     * @param shipping_address_items
     */
    void addField(final Shipping_Address_Items shipping_address_items, final Countries[] countries, String idDefaultCountry, String idDefaultState) {
        // Create an instance of linear layout params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Set the margins
        params.setMargins(5, 5, 5, 5);
        // Check the field type
        // Label for text, text area, date and dropdown fields
        if (shipping_address_items.getType().equalsIgnoreCase(AppConstants.textFieldType) || shipping_address_items.getType().equalsIgnoreCase(AppConstants.textAreaType) || shipping_address_items.getType().equalsIgnoreCase(AppConstants.dateFieldType) || shipping_address_items.getType().equalsIgnoreCase(AppConstants.dropdownFieldType)) {
            // Create an instance of text view
            TextView label = new TextView(activity);
            // Set id and text
            label.setTag(shipping_address_items.getName().trim() + "_TextView");
            // Labels are tagged with the name plus "_TextView", so StateFetchCallback can find
            // pairs such as "postcode" / "postcode_TextView" and toggle both together.
            label.setText(shipping_address_items.getLabel().trim());
            // add the view to main layout
            formLayout.addView(label);
        }
        // Every input is tagged with its trimmed name, and collectFormData and StateFetchCallback
        // find it by that tag, so names must be unique within the form. Each built field is also
        // appended to addressItems in build order.
        if (shipping_address_items.getType().equalsIgnoreCase(AppConstants.textFieldType) || shipping_address_items.getType().equalsIgnoreCase(AppConstants.textAreaType)) {
            // Create an instance of edit text
            EditText editText = new EditText(activity);
            // Set id and hint values
            editText.setTag(shipping_address_items.getName().trim());
            editText.setHint(shipping_address_items.getLabel().trim());
            editText.setText(shipping_address_items.getValue() == null ? "" : shipping_address_items.getValue().trim());
            if (shipping_address_items.getType().equalsIgnoreCase(AppConstants.textAreaType)) {
                editText.setSingleLine(false);
            } else {
                editText.setSingleLine(true);
            }
            // Set the layout params
            editText.setLayoutParams(params);
            // Set the value
            if (shipping_address_items.getValue() == null || shipping_address_items.getValue().toString().trim().isEmpty()) {
                editText.setText("");
            } else {
                editText.setText(shipping_address_items.getValue().toString().trim());
            }
            // If the field type is phone or phone_mobile and at least one of them is falls under required category
            if (shipping_address_items.getName().trim().equalsIgnoreCase(AppConstants.phoneKey) || shipping_address_items.getName().trim().equalsIgnoreCase(AppConstants.mobilePhoneKey)) {
                // Phone fields get no inline required error. Each required one is counted instead,
                // and once two are required a single note is added below the second.
                if (shipping_address_items.getRequired().equalsIgnoreCase("1")) {
                    requiredFieldCount++;
                }
            } else {
                // Other required fields show the error at once when their prefilled value is
                // blank.
                if (shipping_address_items.getRequired().trim().equalsIgnoreCase("1") && editText.getText().toString().trim().isEmpty()) {
                    editText.setError(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_required));
                } else {
                    editText.setError(null);
                }
            }
            // add items data to compare the data later
            addressItems.add(shipping_address_items);
            // add the view to main layout
            formLayout.addView(editText);
            //If this required count is == 2
            if (requiredFieldCount == 2) {
                // Create an instance of text view
                TextView phoneText = new TextView(activity);
                // Set text
                phoneText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_phone_number_required));
                // Set the layout params
                phoneText.setLayoutParams(params);
                phoneText.setTextColor(ContextCompat.getColor(activity, R.color.discount_percentage_color));
                // add the view to main layout
                formLayout.addView(phoneText);
                // Counting past 2 keeps the phone note from being added again for later fields,
                // since the count lives on the fragment.
                requiredFieldCount++;
            }
        } else if (shipping_address_items.getType().equalsIgnoreCase(AppConstants.dateFieldType)) {
            // Create an instance of edit text
            final EditText dateField = new EditText(activity);
            // Set id and hint values
            dateField.setTag(shipping_address_items.getName().trim());
            dateField.setHint(shipping_address_items.getLabel().trim());
            // Set the value
            dateField.setText(shipping_address_items.getValue() == null ? "" : shipping_address_items.getValue().trim());
            // Single line field
            dateField.setSingleLine(true);
            // Set the layout params
            dateField.setLayoutParams(params);
            // If the required value as 1 and value is empty
            if (shipping_address_items.getRequired().trim().equalsIgnoreCase("1") && dateField.getText().toString().trim().isEmpty()) {
                dateField.setError(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_required));
            } else {
                dateField.setError(null);
            }
            // Set the touch listener to show the calendar date picker
            dateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on ACTION_UP. Returning true consumes every touch, so the
                    // EditText's own touch handling never runs and the text changes only through
                    // onDateSet().
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Show calendar pick, set the callback and theming
                        CalendarDatePickerDialogFragment calDSFrag = new CalendarDatePickerDialogFragment().setOnDateSetListener(AddShippingAddressFragment.this).setThemeLight();
                        if (!dateField.getText().toString().isEmpty()) {
                            // Parses the same format that onDateSet() writes, e.g. "05/03/1990".
                            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(format.parse(dateField.getText().toString()));
                                // Calendar.MONTH is zero-based, so March gives 2; onDateSet() adds one
                                // back when formatting.
                                calDSFrag.setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                            } catch (ParseException e) {
                                // Text that is not in dd/MM/yyyy only logs. The setPreselectedDate call is skipped
                                // and calDSFrag is still shown.
                                e.printStackTrace();
                            }
                        }
                        calDSFrag.show(activity.getSupportFragmentManager(), "fragment_date_picker_name");
                    }
                    return true;
                }
            });
            // add items data to compare the data later
            addressItems.add(shipping_address_items);
            // add the view to main layout
            formLayout.addView(dateField);
            // Dropdown field
        } else if (shipping_address_items.getType().equalsIgnoreCase(AppConstants.dropdownFieldType)) {
            // Only the country dropdown is built here
            if (shipping_address_items.getName().trim().equalsIgnoreCase("country")) {
                // Create an instance of spinner and inflate custom spinner layout
                Spinner dynamicSpinner = (Spinner) getActivity().getLayoutInflater().inflate(R.layout.spinner_dynamic_layout, null);
                // Set tag
                dynamicSpinner.setTag(shipping_address_items.getName().trim());
                // Only a dropdown named "country" gets an input. Other dropdowns show just their
                // label and are not added to addressItems, so they are never submitted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dynamicSpinner.setPopupBackgroundResource(R.color.white);
                }
                // Set elevation based on its version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setElevation exists only from API 21.
                    dynamicSpinner.setElevation(3);
                }
                // To style the spinner use drawable resource
                dynamicSpinner.setPadding(5, 5, 5, 5);
                // Set the layout params
                dynamicSpinner.setLayoutParams(params);
                // add items data to compare the data later
                addressItems.add(shipping_address_items);
                // add the view to main layout
                formLayout.addView(dynamicSpinner);
                // Add the hidden state fields if countries are available
                if (countries.length > 0) {
                    // Create an instance of text view
                    TextView stateLabel = new TextView(activity);
                    // Set id and text
                    stateLabel.setTag("state_TextView");
                    // The state label, the "state" spinner and the "state_et" field exist only
                    // when countries were given. All start hidden until StateFetchCallback shows
                    // either the spinner or the text field.
                    stateLabel.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_text_state));
                    stateLabel.setVisibility(View.GONE);
                    // add the view to main layout
                    formLayout.addView(stateLabel);
                    // Create an instance of spinner and inflate custom spinner layout
                    Spinner dynamicSpinnerDefault = (Spinner) getActivity().getLayoutInflater().inflate(R.layout.spinner_dynamic_layout, null);
                    // These tags are fixed rather than coming from the server; collectFormData and
                    // the country listener look them up by these exact strings.
                    dynamicSpinnerDefault.setTag("state");
                    EditText stateEditText = new EditText(activity);
                    stateEditText.setTag("state_et");
                    stateEditText.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_text_state));
                    // Make the visibility to hidden
                    stateEditText.setVisibility(View.GONE);
                    // To style the spinner use drawable resource
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        dynamicSpinnerDefault.setPopupBackgroundResource(R.color.white);
                    }
                    // Set elevation based on its version
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dynamicSpinnerDefault.setElevation(3);
                    }
                    // To style the spinner use drawable resource
                    dynamicSpinnerDefault.setPadding(5, 5, 5, 5);
                    // Set the layout params
                    dynamicSpinnerDefault.setLayoutParams(params);
                    // Make the spinner appearance to hidden
                    dynamicSpinnerDefault.setVisibility(View.GONE);
                    // add the view to main layout
                    formLayout.addView(dynamicSpinnerDefault);
                    // Added before populateCountrySpinner runs, so the selection listener can
                    // already find the state views by tag.
                    formLayout.addView(stateEditText);
                }
                // Fill the spinner
                populateCountrySpinner(dynamicSpinner, countries, idDefaultCountry, idDefaultState);
            }
        } else if (shipping_address_items.getType().equalsIgnoreCase(AppConstants.radioFieldType)) {
            // Create an instance of radio group for the options
            final RadioGroup radioGroup = new RadioGroup(activity);
            // Set the id for radio group
            radioGroup.setTag(shipping_address_items.getName());
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            // Add the radio items into the RadioGroup.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    //checkedId is the RadioButton selected
                    if (checkedId >= 0) {
                        // Enforces a single checked button across the group's children. Every
                        // child must be a RadioButton for the cast.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton view = (RadioButton) radioGroup.getChildAt(i);
                            if (view != null) {
                                if (checkedId == view.getId()) {
                                    view.setChecked(true);
                                } else {
                                    view.setChecked(false);
                                }
                            }
                        }
                    }
                }
            });
            // For each radio values
            int i = 0;
            // Add the radio values
            for (Group_items group_items : shipping_address_items.getGroup_items()) {
                // Create an instance of radio button
                RadioButton radioButton = new RadioButton(activity);
                // If this is first value make the selection
                if (i == 0) {
                    // The first option starts checked, so the group opens with a choice already
                    // made.
                    radioButton.setChecked(true);
                }
                // To style the dynamic radio use drawable resource
                radioButton.setPadding(5, 5, 5, 5);
                // Set id
                radioButton.setId(i);
                // Set the text
                radioButton.setText(group_items.getLabel());
                // Ids are the option index (0, 1, 2...) and are unique only within this group. The
                // tag holds the option name that collectFormData submits.
                radioButton.setTag(group_items.getName());
                // Add the view to layout
                radioGroup.addView(radioButton);
                i++;
            }
            // add items data to compare the data later
            addressItems.add(shipping_address_items);
            // add the view to main layout
            formLayout.addView(radioGroup);
        }
    }

    /**
     * Method to collect form data
     */
    String collectFormData() {
        // Returns the form as a JSON string keyed by field tag. It returns "" when a visible
        // required text or date field is blank, when no state value is found, or when putting the
        // state fails. SaveClickListener sends nothing on "".
        Boolean isValid = true;
        JSONObject formData = new JSONObject();
        EditText textField;
        Spinner countrySpinner;
        for (Shipping_Address_Items items : addressItems) {
            try {
                if (items.getType().equalsIgnoreCase(AppConstants.textFieldType) || items.getType().equalsIgnoreCase(AppConstants.textAreaType)) {
                    textField = (EditText) getView().findViewWithTag(items.getName());
                    // Hidden fields, such as postcode or dni left GONE by StateFetchCallback, are
                    // neither sent nor validated.
                    if (textField != null && textField.getVisibility() == View.VISIBLE) {
                        formData.put(textField.getTag().toString(), textField.getText().toString().trim());
                        if (items.getRequired().equalsIgnoreCase("1") && textField.getText().toString().trim().isEmpty()) {
                            isValid = false;
                            textField.setError(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_required));
                        } else {
                            textField.setError(null);
                        }
                    }
                } else if (items.getType().equalsIgnoreCase(AppConstants.dateFieldType)) {
                    textField = (EditText) getView().findViewWithTag(items.getName());
                    if (textField != null && textField.getVisibility() == View.VISIBLE) {
                        formData.put(textField.getTag().toString(), textField.getText().toString().trim());
                        if (items.getRequired().equalsIgnoreCase("1") && textField.getText().toString().trim().isEmpty()) {
                            isValid = false;
                            textField.setError(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_required));
                        } else {
                            textField.setError(null);
                        }
                    }
                } else if (items.getType().equalsIgnoreCase(AppConstants.dropdownFieldType)) {
                    countrySpinner = (Spinner) getView().findViewWithTag(items.getName());
                    if (countrySpinner != null && countrySpinner.getSelectedItem() != null) {
                        if (items.getName().equalsIgnoreCase("country")) {
                            // The country is sent as its id, mapped from the displayed name
                            // through countryIds.
                            formData.put(countrySpinner.getTag().toString(), countryIds.get(countrySpinner.getSelectedItem()));
                        } else {
                            formData.put(countrySpinner.getTag().toString(), countrySpinner.getSelectedItem());
                        }
                    }
                } else if (items.getType().equalsIgnoreCase(AppConstants.radioFieldType)) {
                    RadioGroup radioGroup = (RadioGroup) getView().findViewWithTag(items.getName());
                    if (radioGroup != null) {
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (radioButton != null) {
                            // The submitted value is the option's name tag, not its visible label.
                            formData.put(radioGroup.getTag().toString(), radioButton.getTag());
                        }
                    }
                }
            } catch (Exception ex) {
                // Nothing to do
            }
        }
        // Check the state data if the data path has the edit text
        if (getView().findViewWithTag("state_et") != null) {
            // A visible but blank state text field fails validation even though it is not in
            // addressItems.
            EditText stateET = (EditText) getView().findViewWithTag("state_et");
            if (stateET != null && stateET.getVisibility() == View.VISIBLE) {
                if (stateET.getText().toString().trim().isEmpty()) {
                    isValid = false;
                    stateET.setError(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_required));
                } else {
                    stateET.setError(null);
                }
            }
        }
        // A state is mandatory. If neither a visible spinner selection nor the state text yields a
        // value, "" is returned even when every other field passed.
        if (isValid) {
            String selectedIdStateOrName = "";
            // Check the state data if the data path has the spinner
            Spinner stateSpinner = (Spinner) getView().findViewWithTag("state");
            if (stateSpinner != null && stateSpinner.getVisibility() == View.VISIBLE) {
                if (stateSpinner.getSelectedItem() != null) {
                    // Maps the displayed state name to its id. The text field is checked next and
                    // overrides the spinner value if both are visible.
                    selectedIdStateOrName = stateIds.get(stateSpinner.getSelectedItem());
                }
            }
            // Check the state data if the data path has the edit text
            EditText stateET = (EditText) getView().findViewWithTag("state_et");
            if (stateET != null && stateET.getVisibility() == View.VISIBLE) {
                selectedIdStateOrName = stateET.getText().toString().trim();
                if (selectedIdStateOrName.isEmpty()) {
                    stateET.setError(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_required));
                }
            }
            if (!selectedIdStateOrName.isEmpty()) {
                try {
                    formData.put("state", selectedIdStateOrName);
                } catch (JSONException e) {
                    return "";
                }
                return formData.toString();
            }
        }
        return "";
    }

    /**
     * Method to populate the spinner
     */
    private void populateCountrySpinner(final Spinner spinner, Countries[] countries, String idDefaultCountry, final String idDefaultState) {
        // Fills countryIds (name to id) and builds a sorted, de-duplicated name list. A repeated
        // name keeps the id of its last occurrence. Empty names are mapped but not listed.
        ArrayList<String> countryArray = new ArrayList<>();
        String defaultCountryName = "";
        for (Countries data : countries) {
            // Store key and value of the countryList
            countryIds.put(data.getName(), data.getId());
            // Populate array list
            String country = data.getName();
            if (country.length() > 0 && !countryArray.contains(country)) {
                countryArray.add(country);
            }
            // Default country name
            if (data.getId().equalsIgnoreCase(idDefaultCountry)) {
                // If several entries share the default id, the last one supplies the name.
                defaultCountryName = data.getName();
            }
        }
        // Sort the country List
        Collections.sort(countryArray, String.CASE_INSENSITIVE_ORDER);
        // Specify the layout to use when the list of choices appears
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, countryArray);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // Set select item on the spinner
        int spinnerPosition = adapter.getPosition(defaultCountryName);
        // getPosition returns -1 when no country matched the default id.
        spinner.setSelection(spinnerPosition);
        // Add an item selection listener for spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the id of the selected country
                String selectedCountryId = countryIds.get(spinner.getSelectedItem().toString());
                // Every selection, including the first one made when the spinner is laid out,
                // shows the loading dialog and refetches states. StateFetchCallback hides the
                // dialog again.
                showLoadingDialog();
                Spinner stateSpinner = (Spinner) getView().findViewWithTag("state");
                EditText stateEditText = (EditText) getView().findViewWithTag("state_et");
                TextView stateTextNode = (TextView) getView().findViewWithTag("state_TextView");
                // Hide the state label
                stateTextNode.setVisibility(View.GONE);
                // Fetch the state details
                HashMap<String, String> params = new HashMap<>();
                // idDefaultState goes with every fetch, so after each country change the callback
                // again tries to preselect it, or puts it into the state text field.
                params.put("country_id", selectedCountryId);
                NetworkModel networkModel = new NetworkModel(activity).setURL(AppConstants.endpointGetRegions).setActivity(getActivity()).setHeaderParams(null).setParams(params).setMessage("FragmentSignUp.java - fillStateSpinner - Fill state details according to country").setVolleyCallback(new StateFetchCallback(AddShippingAddressFragment.this, stateSpinner, stateEditText, stateTextNode, idDefaultState));
                NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do
            }
        });
    }

    /**
     * Method to prepare show the loading alert
     */
    void showLoadingDialog() {
        // Each call replaces loadingDialog with a new one, and the callbacks hide whichever is
        // current. The font path has its "fonts/" prefix removed, e.g. "fonts/Roboto.ttf" becomes
        // "Roboto.ttf".
        loadingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity).typeface(AppPreferences.getFontType(activity).replace("fonts/", ""), AppPreferences.getFontType(activity).replace("fonts/", "")).title(CommonMethods.getLocalizedString(activity, R.string.app_text_wait)).content(CommonMethods.getLocalizedString(activity, R.string.app_text_loading)).progress(true, 0).build();
        loadingDialog.show();
    }

    /**
     * Method to pad the month and dates
     */
    private static String padTwoDigits(int n) {
        // Zero-pads single digits: 5 becomes "05", while 12 stays "12".
        return (n > 9) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    /*
    * Method Name  : onDateSet
    *
    * Purpose          : To display the selected date
    *
    * Arguments        : year, month of year, day of month
    *
    * Return type      : None
    */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is treated as zero-based, so (1990, 2, 5) becomes "05/03/1990". Only the
        // field tagged "birthdate" receives it, whichever date field was touched.
        String date_of_birth = padTwoDigits(dayOfMonth) + "/" + padTwoDigits(monthOfYear + 1) + "/" + String.valueOf(year);
        EditText birthdate = (EditText) getView().findViewWithTag("birthdate");
        if (birthdate != null) {
            birthdate.setText(date_of_birth);
        }
    }
}// End of class: AddShippingAddressFragment
