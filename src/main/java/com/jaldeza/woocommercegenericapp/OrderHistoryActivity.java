/*
 * Runs the signed-in shopper's account screen. It asks the store for the order history and
 * personal info, shows each order as an OrderHeadingFragment, and fills the profile header and the
 * edit-details form. A popup menu then lets the user open a sliding panel that posts name, title
 * and password changes, switch to the saved shipping addresses, or reload the orders. Every store
 * response is checked for a non-blank "install_module" first, before its "status" field. The
 * dataLoaded, orderPlacedStatus and fragmentName fields carry state from the launching intent and
 * the first response into the later handlers.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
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
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.RoundedCornersTransformation;
import com.jaldeza.woocommercegenericapp.fragments.OrderHeadingFragment;
import com.jaldeza.woocommercegenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.SignUp.Titles;
import com.jaldeza.woocommercegenericapp.models.order_history.Main_Order_History;
import com.jaldeza.woocommercegenericapp.models.order_history.Order_history;
import com.jaldeza.woocommercegenericapp.models.order_history.Personal_info;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is looked up in onCreate only when the device is online, and every handler
 * below relies on that lookup having happened.
 */
public class OrderHistoryActivity extends FragmentActivity {

    /**
     * Application context, kept for the whole activity and used for strings, toasts, Picasso and
     * the network singleton; onCreate also casts it to GlobalClass.
     */
    Context appContext;
    ProgressBar progressBar;
    LinearLayout orderListLayout;
    LinearLayout shippingAddressLayout;
    LinearLayout addAddressLayout;
    ImageView menuIcon;
    private LinearLayout userDetailsLayout;
    private LinearLayout titlesLayout;
    private RelativeLayout updateDetailsPanel;
    private LinearLayout emptyOrderLayout;
    private TextView emptyOrderText;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText currentPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    TextView userNameText;
    private TextView userEmailText;
    private TextView personalDetailTitle;
    private TextView passwordTitle;
    private ImageView profileImage;
    private Button cancelButton;
    private Button saveButton;
    private ImageButton addAddressButton;
    private GlobalClass globalApp;
    /**
     * Becomes true as soon as any order response reaches onSuccess, before it is parsed, and from
     * then on it lets the home button go back to MainActivity.
     */
    boolean dataLoaded = false;
    /**
     * Sent as the "order_id" parameter of both order requests; nothing in this class assigns it,
     * so it keeps the empty string it starts with.
     */
    String orderId = "";
    /**
     * Taken from the "activityFragment" extra; when it equals "Shipping Address" (any case),
     * populateOrderHistory shows the address list instead of the orders.
     */
    private String fragmentName;
    /**
     * Taken from the "orderPlaced" extra; "success" makes the first order load show a
     * congratulation dialog, after which the field is emptied.
     */
    String orderPlacedStatus = "";


    /**
     * Adds no items, but returning true still lets the options menu be created.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Before the first order response arrives, dataLoaded is false, so this case has no
            // return and runs on into default, leaving the home press to the framework.
            case android.R.id.home:
                if (dataLoaded) {
                    Intent i = new Intent(this, MainActivity.class);
                    // CLEAR_TOP makes an existing MainActivity in the task come forward with the
                    // activities above it removed, instead of stacking a new copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account builds its order headings and addresses again from the store's answer, so
        // parts restored from an earlier instance (after a rotation) are let go first.
        CommonMethods.removeRestoredFragments(this);
        setContentView(R.layout.activity_order_history);

        appContext = getApplicationContext();
        // The cast only works if the application class in the manifest is GlobalClass; it is
        // needed later for the Facebook login check.
        globalApp = (GlobalClass) appContext;


        //setting up the actionbar
        ActionBar actionBar = getActionBar();
        // The account title is passed as the fallback title that the helper may use for the action
        // bar.
        CommonMethods.setActionBarTitleOrDefault(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_account));

        CommonMethods.applyActionBarColor(appContext, actionBar);

        //getting all the parameters which has been sent from specified activity
        Bundle bundle = getIntent().getExtras();
        // Both extras are optional; if either is missing, its field keeps its default ("" or
        // null), and the screen shows the plain order list with no dialog.
        if (bundle != null) {

            if (bundle.containsKey("orderPlaced")) {
                this.orderPlacedStatus = bundle.getString("orderPlaced");
            }
            if (bundle.containsKey("activityFragment")) {
                this.fragmentName = bundle.getString("activityFragment");
            }
        }

        // When offline, only the no-internet screen is opened: no views are looked up, no request
        // is sent and no listener is set.
        if (!CommonMethods.isNetworkConnected(appContext)) {

            CommonMethods.openNoInternetScreen(OrderHistoryActivity.this);
        } else {
            findViewById(R.id.scrollViewProductInfo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            updateDetailsPanel = (RelativeLayout) findViewById(R.id.relativeLayoutUpdateUserDetail);
            userDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutUserDetails);
            orderListLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentOrderProduct);
            titlesLayout = (LinearLayout) findViewById(R.id.linearLayoutTitles);
            emptyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            shippingAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentShippingAddress);
            addAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            menuIcon = (ImageView) findViewById(R.id.iconMenu);
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
            cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            addAddressButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            firstNameInput = (EditText) findViewById(R.id.editTextUpdateFirstName);
            lastNameInput = (EditText) findViewById(R.id.editTextUpdateLastName);
            currentPasswordInput = (EditText) findViewById(R.id.editTextCurrentPassword);
            newPasswordInput = (EditText) findViewById(R.id.editTextNewPassword);
            confirmPasswordInput = (EditText) findViewById(R.id.editTextConfirmPassword);
            userNameText = (TextView) findViewById(R.id.textViewUserName);
            userEmailText = (TextView) findViewById(R.id.textViewUserEmail);
            personalDetailTitle = (TextView) findViewById(R.id.textViewUpdatePersonalDetail);
            passwordTitle = (TextView) findViewById(R.id.textViewUpdatePassword);
            emptyOrderText = (TextView) findViewById(R.id.textViewEmptyOrder);

            // The email comes from the stored active user, while the name is filled later from the
            // order response.
            userEmailText.setText(CommonMethods.getActiveUserEmail(appContext));
            personalDetailTitle.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_personal_details));
            firstNameInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_first_name));
            lastNameInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_last_name));
            currentPasswordInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_current_password));
            passwordTitle.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_update_password));
            newPasswordInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_new_password));
            confirmPasswordInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_confirm_password));
            emptyOrderText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_order_found));
            cancelButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_cancel));
            saveButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_save));
            // Both panel buttons get the shared animation, but only the save button gets the
            // themed shape.
            CommonMethods.animateView(cancelButton);
            CommonMethods.animateView(saveButton);
            CommonMethods.applyButtonShape(appContext, saveButton);

            CommonMethods.setViewBackground(appContext, userDetailsLayout);

            // The order list stays hidden behind the progress bar until the response decides
            // whether there are orders to show.
            orderListLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // No extra headers are sent with this request.
            HashMap<String, String> headerParams = null;

            HashMap<String, String> params = new HashMap<String, String>();
            // The order request always identifies the user as "registered", and it sends the empty
            // order id held in orderId.
            params.put("user_type", "registered");
            params.put("order_id", orderId);
            String url = AppConstants.endpointGetOrders;


            // The message string names the call for NetworkManager's logging; the callback below
            // runs once, with either onError or onSuccess.
            NetworkModel myModel = new NetworkModel(getApplicationContext()).setActivity(OrderHistoryActivity.this).setContext(getApplicationContext()).setURL(url)
                    .setMessage("OrderHistoryActivity.java - showOrderDetails - Fetch the history of the order for the user")
                    .setHeaderParams(headerParams).setParams(params).setVolleyCallback(new NetworkManager.NetworkCallback() {
                // On a transport error, the list and spinner are both hidden, and nothing else on
                // the screen tells the user the load failed.
                @Override
                public void onError(VolleyError error) {

                    orderListLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // Setting dataLoaded before parsing means the home button works even if
                        // the body later fails to parse.
                        dataLoaded = true;

                        JSONObject responseJson = new JSONObject(response);

                        /*following structure is for checking whether the plugin has been installed. If not then display warning dialog*/

                        String installModule = responseJson.getString("install_module");
                        if (!installModule.toString().trim().isEmpty()) {
                            CommonMethods.showWarningDialog(OrderHistoryActivity.this, installModule.toString().trim());

                        } else {

                            // "status" and "message" are both required keys; a reply without
                            // either ends up in the catch.
                            String status = responseJson.getString("status");
                            String message = responseJson.getString("message");

                            if (status.equalsIgnoreCase("success")) {

                                // The dialog is shown before the list is built, and the field is
                                // then emptied so this activity instance shows it only once.
                                if (orderPlacedStatus.equalsIgnoreCase("success")) {
                                    new MaterialDialog.Builder(OrderHistoryActivity.this)
                                            .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
                                            .title(CommonMethods.getLocalizedString(appContext, R.string.app_text_congratulations))
                                            .titleColorRes(R.color.intro_social_color)
                                            .content(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_order_placed_email))
                                            .contentColorRes(R.color.dark_black)
                                            .positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay))
                                            .show();
                                    orderPlacedStatus = "";

                                }

                                // populateOrderHistory fills the profile as well as the orders, so
                                // it runs only on this first load; later reloads use
                                // refreshOrderList.
                                populateOrderHistory(response.toString());

                            } else if (status.equalsIgnoreCase("failure")) {

                                // A "failure" status shows the store's own message; any other
                                // status value shows the generic error toast.
                                CommonMethods.showFailureDialog(OrderHistoryActivity.this, appContext, message);

                            } else {
                                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                            // Whatever the status, the list container is shown and the spinner
                            // hidden, unless the install warning branch was taken.
                            orderListLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Parse errors and missing keys are only logged; the screen stays as it
                        // was.
                        CommonMethods.logException(OrderHistoryActivity.this, e);
                    }
                }

            });

            NetworkManager.getInstance(appContext).sendRequest(myModel);

            // The popup is built again on every tap, and its three item titles are replaced with
            // localized strings each time.
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup;
                    popup = new PopupMenu(appContext, menuIcon);
                    popup.getMenuInflater().inflate(R.menu.popup_menu_my_account, popup.getMenu());
                    popup.getMenu().findItem(R.id.updateProductQuantityFromCart).setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_personal_details));
                    popup.getMenu().findItem(R.id.shippingDetail).setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_shipping_addresses));
                    popup.getMenu().findItem(R.id.orderDetail).setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_order_detail));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // The item whose id is updateProductQuantityFromCart is the one
                            // retitled personal details, so it opens the edit panel.
                            if (item.getItemId() == R.id.updateProductQuantityFromCart) {
                                showUpdateDetailsPanel();

                            } else if (item.getItemId() == R.id.shippingDetail) {
                                loadShippingAddresses();
                            } else if (item.getItemId() == R.id.orderDetail) {
                                // Reloading orders hides the order list, the address list and the
                                // add-address row, and shows the spinner until the new response
                                // arrives.
                                orderListLayout.setVisibility(View.GONE);
                                shippingAddressLayout.setVisibility(View.GONE);
                                addAddressLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);

                                HashMap<String, String> headerParams = null;

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("user_type", "registered");
                                params.put("order_id", orderId);
                                String url = AppConstants.endpointGetOrders;

                                // This is the same request as the one in onCreate, but on success
                                // it calls refreshOrderList, which rebuilds only the order list
                                // and leaves the profile and title buttons alone.
                                NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(OrderHistoryActivity.this).setContext(getApplicationContext()).setURL(url)
                                        .setMessage("OrderHistoryActivity.java - showUpdatedOrderDetailsOnRequest - Show Updated Order details")
                                        .setHeaderParams(headerParams).setParams(params).setVolleyCallback(new NetworkManager.NetworkCallback() {
                                    @Override
                                    public void onError(VolleyError error) {

                                        orderListLayout.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            // This also lets the home button go back even if the
                                            // first load never succeeded.
                                            dataLoaded = true;

                                            JSONObject responseJson = new JSONObject(response);

                                            /*following structure is for checking whether the plugin has been installed. If not then display warning dialog*/

                                            String installModule = responseJson.getString("install_module");
                                            if (!installModule.toString().trim().isEmpty()) {

                                                CommonMethods.showWarningDialog(OrderHistoryActivity.this, installModule.toString().trim());

                                            } else {

                                                String status = responseJson.getString("status");
                                                String message = responseJson.getString("message");

                                                if (status.equalsIgnoreCase("success")) {

                                                    // No congratulation dialog is considered here, since
                                                    // orderPlacedStatus is only checked on the first
                                                    // load.
                                                    refreshOrderList(response.toString());

                                                } else if (status.equalsIgnoreCase("failure")) {
                                                    CommonMethods.showFailureDialog(OrderHistoryActivity.this, appContext, message);
                                                } else {
                                                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                }

                                                // After a reload the address list is not shown
                                                // again; shippingAddressLayout stays hidden until
                                                // loadShippingAddresses runs.
                                                orderListLayout.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                            }

                                        } catch (Exception e) {
                                            CommonMethods.logException(OrderHistoryActivity.this, e);
                                        }
                                    }

                                });

                                NetworkManager.getInstance(appContext).sendRequest(networkModel);


                            }
                            // Returning true marks every tap on the popup as handled, including
                            // any item that matches none of the three ids.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            // A tap on the panel's own container closes it, just as Cancel does.
            updateDetailsPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideUpdateDetailsPanel();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideUpdateDetailsPanel();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard is hidden first so that error icons and toasts are not hidden
                    // behind it.
                    hideKeyboard();

                    // The do-while(false) runs once, and each break stops at the first failed
                    // check, so only one error is shown at a time; validationSuccess stays false
                    // unless every check passes.
                    boolean validationSuccess = false;
                    //Validating the user inputs
                    do {
                        if (firstNameInput.getText().toString().trim().isEmpty()) {
                            firstNameInput.setError(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_required));
                            break;
                        }
                        // The error on a field is cleared only once its check passes, so fixing
                        // the first name removes its error on the next tap even if a later field
                        // still fails.
                        firstNameInput.setError(null);

                        if (lastNameInput.getText().toString().trim().isEmpty()) {
                            lastNameInput.setError(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_required));
                            break;
                        }
                        lastNameInput.setError(null);

                        // The current password is always required, even when only the name is
                        // being changed.
                        if (currentPasswordInput.getText().toString().trim().isEmpty()) {

                            currentPasswordInput.setError(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_required));
                            break;
                        }
                        currentPasswordInput.setError(null);

                        // The new and confirm password fields must be both empty or both filled
                        // and equal. For example, new "abc" with an empty confirm fails here; new
                        // "abc" with confirm "abd" fails the mismatch check; both empty passes.
                        if (!newPasswordInput.getText().toString().trim().isEmpty() &&
                                confirmPasswordInput.getText().toString().trim().isEmpty()) {

                            confirmPasswordInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));

                            break;
                        } else if (newPasswordInput.getText().toString().trim().isEmpty() &&
                                !confirmPasswordInput.getText().toString().trim().isEmpty()) {

                            newPasswordInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));

                            break;
                        } else if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                            confirmPasswordInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_pass_not_matched));
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_pass_not_matched), Toast.LENGTH_SHORT).show();

                            break;
                        }
                        confirmPasswordInput.setError(null);
                        newPasswordInput.setError(null);

                        // This line is reached only when no break ran, so the request below is
                        // built only for fully valid input.
                        validationSuccess = true;
                    }
                    while (false);

                    if (validationSuccess) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("first_name", firstNameInput.getText().toString().trim());
                            jsonObject.put("last_name", lastNameInput.getText().toString().trim());
                            jsonObject.put("password", currentPasswordInput.getText().toString().trim());

                            RadioGroup titleRadioButtons;
                            // The title RadioGroup was added at run time by addTitleOptions with
                            // the tag "titles". If the store sent no titles, the lookup finds
                            // nothing and an empty title is sent.
                            titleRadioButtons = (RadioGroup) getWindow().getDecorView().findViewWithTag("titles");
                            String selectedTitle = "";

                            if (titleRadioButtons != null) {
                                // getCheckedRadioButtonId gives -1 when nothing is checked; the
                                // lookup then finds no button and the title stays "".
                                int selectedId = titleRadioButtons.getCheckedRadioButtonId();
                                RadioButton radioButton = (RadioButton) titleRadioButtons.findViewById(selectedId);
                                if (radioButton != null) {
                                    // Each title button's tag holds the title id from the store,
                                    // not the label shown, so the id is what gets posted.
                                    selectedTitle = radioButton.getTag().toString();
                                }
                            }

                            jsonObject.put("title", selectedTitle);
                            // Both password fields are posted as typed (trimmed), empty strings
                            // included, when no new password was entered.
                            jsonObject.put("new_password", newPasswordInput.getText().toString().trim());
                            jsonObject.put("cnfrm_password", confirmPasswordInput.getText().toString().trim());

                            String personalInfo = jsonObject.toString();
                            String postDataUrl = AppPreferences.getViewStoreUrl(appContext) + AppConstants.endpointRegisterUser + AppConstants.appVersion;

                            HashMap<String, String> headerParams = null;

                            HashMap<String, String> params = new HashMap<String, String>();
                            // The whole form goes as one JSON string in the "personal_info" form
                            // field of the update-profile request.
                            params.put("personal_info", personalInfo);
                            String url = AppConstants.endpointUpdateProfile;

                            NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(OrderHistoryActivity.this).setContext(getApplicationContext()).setURL(url)
                                    .setMessage("OrderHistoryActivity.java - saveUserDetails - Register user")
                                    .setHeaderParams(headerParams).setParams(params).setVolleyCallback(new NetworkManager.NetworkCallback() {
                                @Override
                                public void onError(VolleyError error) {

                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {

                                        JSONObject responseJson = new JSONObject(response);

                                        /*following structure is for checking whether the plugin has been installed. If not then display warning dialog*/

                                        String installModule = responseJson.getString("install_module");
                                        if (!installModule.toString().trim().isEmpty()) {

                                            CommonMethods.showWarningDialog(OrderHistoryActivity.this, installModule.toString().trim());

                                        } else {

                                            String status = responseJson.getString("status");
                                            String message = responseJson.getString("message");

                                            // On success the header name is rebuilt from the input
                                            // fields, not from the response, and the panel closes.
                                            if (status.equalsIgnoreCase("success")) {

                                                userNameText.setText(firstNameInput.getText().toString().trim() + " " + lastNameInput.getText().toString().trim());
                                                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                                                hideUpdateDetailsPanel();

                                            } else if (status.equalsIgnoreCase("failure")) {
                                                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                            }

                                            // The three password fields are cleared after every
                                            // answer that passes the install check, whether it
                                            // succeeded or not, so a retry needs the current
                                            // password typed again.
                                            currentPasswordInput.setText("");
                                            newPasswordInput.setText("");
                                            confirmPasswordInput.setText("");

                                        }
                                    } catch (Exception e) {
                                        CommonMethods.logException(OrderHistoryActivity.this, e);
                                    }
                                }
                            });

                            NetworkManager.getInstance(appContext).sendRequest(networkModel);

                        } catch (Exception e) {
                            // Only a failure while building the JSON or the request reaches here,
                            // and the exception text is shown next to a localized prefix.
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Each order is added in its own committed transaction, so orders appear in the order they
     * come from the loop. The fragment gets the Order_history object through the "orderDetails"
     * argument, and its tag holds the order id.
     */
    private void addOrderFragment(Order_history order_history, String orderId) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new OrderHeadingFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("orderDetails", order_history);
        fragment.setArguments(bundle);
        // The container is found by the id of orderListLayout; if two orders share an id, their
        // fragments will have the same tag.
        fragmentTransaction.add(orderListLayout.getId(), fragment, "orderHeadingfragment_" + orderId);
        fragmentTransaction.commit();


    }

    /**
     * Parses the address response and adds one ShippingAddressFragment per address. When the list
     * is empty, it shows the empty-state text instead. It handles only JSONException; other
     * exceptions go up to the caller's catch.
     */
    private void showShippingAddresses(String response) {

        try {

            JSONObject responseJson = new JSONObject(response);

            // The JSON is parsed and turned back into text before Gson reads it, so a body that is
            // not a JSON object fails here, before any view is changed.
            Main_Shipping_Address mainmodel = new Gson().fromJson(responseJson.toString(), Main_Shipping_Address.class);

            // The old address views are removed first, so a repeated load does not show each
            // address twice.
            shippingAddressLayout.removeAllViews();
            // The empty-state layout and text are shared with the order list, so the text is
            // replaced with the no-address message here.
            if (mainmodel.getShipping_address().length > 0) {
                shippingAddressLayout.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                emptyOrderText.setText("");
                for (Shipping_address shipping_address : mainmodel.getShipping_address()) {

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new ShippingAddressFragment();
                    Bundle bundle = new Bundle();
                    // The "fragmentActivity" marker is the same value that the add-address button
                    // passes to AddNewShippingAddress.
                    bundle.putString("fragmentActivity", "OrderHistoryShippingAddress");
                    bundle.putSerializable("shippingAddress", shipping_address);
                    fragment.setArguments(bundle);
                    // Each fragment's tag holds the address id, and each one is committed on its
                    // own like the order headings.
                    fragmentTransaction.add(shippingAddressLayout.getId(), fragment, "ShippingAddress_" + shipping_address.getId_shipping_address());
                    fragmentTransaction.commit();
                }
            } else {

                shippingAddressLayout.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyOrderText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_shipping_address));
            }

        } catch (JSONException e) {

            CommonMethods.logException(this, e);

        }


    }

    /**
     * Builds one horizontal RadioGroup with a button per title and adds it to titlesLayout. It
     * checks the button whose title id matches the given value, case ignored; the caller passes
     * the gender field as that value. Each call adds another group, and the save handler reads the
     * first group it finds with the tag "titles".
     */
    private void addTitleOptions(Titles[] titlesArr, String selectewTitle) {

        RadioGroup titleRadioButtons = new RadioGroup(appContext);
        // This tag is the only link to the save handler, which looks the group up by it instead of
        // by id.
        titleRadioButtons.setTag("titles");
        titleRadioButtons.setOrientation(RadioGroup.HORIZONTAL);

        titleRadioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A checkedId below zero comes from a cleared check and is skipped. Otherwise
                // every child is walked, and only the button whose id equals checkedId stays
                // checked.
                if (checkedId >= 0) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        RadioButton rBtn = (RadioButton) titleRadioButtons.getChildAt(i);
                        if (rBtn != null) {
                            if (checkedId == rBtn.getId()) {
                                rBtn.setChecked(true);
                            } else {
                                rBtn.setChecked(false);
                            }
                        }
                    }
                }

            }
        });

        // Button ids are plain counters: the first title gets 0, the second 1, and so on. The save
        // handler searches for these ids only inside the group, so they do not clash with ids in
        // the layout.
        int counter = 0;
        for (Titles title : titlesArr) {
            RadioButton radioButton = new RadioButton(appContext);
            // setChecked runs before the button joins the group, so the preselected title is
            // marked without the group's listener running.
            if (title.getId().equalsIgnoreCase(selectewTitle)) {
                radioButton.setChecked(true);
            }
            radioButton.setPadding(5, 5, 5, 5);
            radioButton.setId(counter);
            radioButton.setText(title.getLabel());
            radioButton.setTextColor(ContextCompat.getColor(appContext, R.color.dark_black));
            radioButton.setTag(title.getId());
            titleRadioButtons.addView(radioButton);

            counter++;
        }

        // The group goes at the end of titlesLayout, after any views that layout already holds.
        titlesLayout.addView(titleRadioButtons);

    }

    /**
     * Builds the whole screen from the first order response: it decodes the HTML entities, reads
     * the titles and personal info into the form and header, loads the profile image, then shows
     * either the address list or the orders. Any exception is logged, and whatever was filled
     * before it stays on screen.
     */
    final void populateOrderHistory(String response) {
        try {

            // The two arrays are paired by index; &quot; is replaced first, then &amp;.
            String[] fieldsToReplace = {"&quot;", "&amp;"};
            // In a replaceAll replacement, this Java literal means a backslash followed by a
            // quote. So "5&quot; pan" inside a JSON string becomes 5\" pan, which the JSON parser
            // reads as 5" pan.
            String[] replaceContent = {"\\\\\"", "&"};

            // The patterns have no regex special characters, so replaceAll matches them as plain
            // text. Because &quot; is handled first, "&amp;quot;" only becomes "&quot;" and is not
            // decoded a second time.
            for (int i = 0; i < fieldsToReplace.length; i++) {
                response = response.replaceAll(fieldsToReplace[i], replaceContent[i]);
            }

            JSONObject responseJson = new JSONObject(response);

            // The decoded text goes through JSONObject and back to a string before Gson maps it
            // onto Main_Order_History.
            Main_Order_History mainmodel = new Gson().fromJson(responseJson.toString(), Main_Order_History.class);

            // The title buttons are built only when the titles array is present and has at least
            // one entry, so the save handler may find no group.
            if (mainmodel.getPersonal_info().getTitles() != null &&
                    mainmodel.getPersonal_info().getTitles().length > 0) {
                addTitleOptions(mainmodel.getPersonal_info().getTitles(), mainmodel.getPersonal_info().getGender());
            }

            Personal_info personalInfo = mainmodel.getPersonal_info();

            // The header shows first and last name joined by one space, and the edit fields start
            // with the same two values.
            userNameText.setText(personalInfo.getFirstname() + " " + personalInfo.getLastname());
            firstNameInput.setText(personalInfo.getFirstname());
            lastNameInput.setText(personalInfo.getLastname());
            // The saved profile image URI is used only when the user logged in with Facebook.
            // Every other case, including a blank or missing URI, loads the bundled default
            // picture with the same rounded transform.
            if (globalApp.isLoggedInFacebook()) {
                AccessToken.getCurrentAccessToken();
                if (AppPreferences.getLoginUserImageUri(appContext) != null && !AppPreferences.getLoginUserImageUri(appContext).trim().isEmpty()) {

                    // fit() makes Picasso wait until profileImage has a size, and the appContext
                    // tag lets requests started here be paused or cancelled as a group.
                    Picasso.with(appContext).load(AppPreferences.getLoginUserImageUri(appContext).trim())
                            .transform(new RoundedCornersTransformation(10, 0)).placeholder(R.drawable.default_profile)
                            .error(R.drawable.default_profile)
                            .fit()
                            .tag(appContext)
                            .into(profileImage);
                } else {

                    Picasso.with(appContext).load(R.drawable.default_profile).transform(new RoundedCornersTransformation(10, 0)).placeholder(R.drawable.default_profile)
                            .error(R.drawable.default_profile)
                            .fit()
                            .tag(appContext)
                            .into(profileImage);
                }
            } else {
                Picasso.with(appContext).load(R.drawable.default_profile).transform(new RoundedCornersTransformation(10, 0)).placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .fit()
                        .tag(appContext)
                        .into(profileImage);
            }

            // A launch that asked for the shipping address page skips building the orders and
            // starts the address request; the profile filled above is still kept.
            if (this.fragmentName != null && this.fragmentName.equalsIgnoreCase("Shipping Address")) {

                loadShippingAddresses();

            } else {

                // Each loop step shows the list and hides the empty state before adding its
                // fragment. With zero orders, the empty layout shows the no-order-details text
                // instead.
                if (mainmodel.getOrder_history().length > 0) {
                    for (Order_history order_history : mainmodel.getOrder_history()) {

                        orderListLayout.setVisibility(View.VISIBLE);
                        emptyOrderLayout.setVisibility(View.GONE);
                        emptyOrderText.setText("");
                        addOrderFragment(order_history, order_history.getOrder_id());
                    }

                } else {
                    orderListLayout.setVisibility(View.GONE);
                    emptyOrderLayout.setVisibility(View.VISIBLE);
                    emptyOrderText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_order_details));
                }
            }

        } catch (Exception e) {
            CommonMethods.logException(this, e);
        }
    }

    /**
     * Rebuilds only the order list from a later order response. It uses the same entity decoding
     * and Gson mapping as populateOrderHistory, but it leaves the profile, image and title buttons
     * as they are. Any exception is logged, and the list may then be left empty.
     */
    final void refreshOrderList(String response) {
        try {

            String[] fieldsToReplace = {"&quot;", "&amp;"};
            String[] replaceContent = {"\\\\\"", "&"};

            for (int i = 0; i < fieldsToReplace.length; i++) {
                response = response.replaceAll(fieldsToReplace[i], replaceContent[i]);
            }

            JSONObject responseJson = new JSONObject(response);

            Main_Order_History mainmodel = new Gson().fromJson(responseJson.toString(), Main_Order_History.class);

            // The old order views are removed first, so a reload replaces the list instead of
            // adding to it.
            orderListLayout.removeAllViews();
            if (mainmodel.getOrder_history().length > 0) {
                for (Order_history order_history : mainmodel.getOrder_history()) {

                    orderListLayout.setVisibility(View.VISIBLE);
                    emptyOrderLayout.setVisibility(View.GONE);
                    emptyOrderText.setText("");
                    addOrderFragment(order_history, order_history.getOrder_id());
                }

            } else {
                orderListLayout.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyOrderText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_order_details));
            }

        } catch (Exception e) {

            CommonMethods.logException(this, e);
        }
    }


    /**
     * The focused view supplies the window token; with nothing focused there is no keyboard to
     * hide and the call does nothing.
     */
    final void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Fetches the saved addresses and shows them with the add-address row. It is called from the
     * popup menu and from populateOrderHistory, and it may run more than once. The order list is
     * hidden while the request runs, and nothing here shows it again.
     */
    public final void loadShippingAddresses() {

        orderListLayout.setVisibility(View.GONE);
        shippingAddressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> headerParams = null;

        HashMap<String, String> params = new HashMap<String, String>();
        // Unlike the order requests, this one sends no order id, only the user type.
        params.put("user_type", "registered");
        String url = AppConstants.endpointGetCustomerAddress;


        NetworkModel myModel = new NetworkModel(getApplicationContext()).setActivity(OrderHistoryActivity.this).setContext(getApplicationContext()).setURL(url)
                .setMessage("OrderHistoryActivity.java - getShippingAddresses - Get Shipping Address")
                .setHeaderParams(headerParams).setParams(params).setVolleyCallback(new NetworkManager.NetworkCallback() {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject responseJson = new JSONObject(response);
                    String installModule = responseJson.getString("install_module");

                    // When the install warning is shown, no address is drawn and no button
                    // listener is set, but the row and container below are still made visible.
                    if (!installModule.toString().trim().isEmpty()) {

                        CommonMethods.showWarningDialog(OrderHistoryActivity.this, installModule.toString().trim());

                    } else {

                        showShippingAddresses(response.toString());

                        // The listener is set again on each successful load; each call replaces
                        // the one before, so the button always has a single handler.
                        addAddressButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent shippingDetailIntent = new Intent(appContext, AddNewShippingAddress.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("fragmentActivity", "OrderHistoryShippingAddress");
                                shippingDetailIntent.putExtras(bundle);
                                startActivity(shippingDetailIntent);
                            }
                        });
                    }

                    // The add-address row and the address container are shown only after the
                    // response has been handled, so an empty list still offers the add button.
                    addAddressLayout.setVisibility(View.VISIBLE);
                    shippingAddressLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    // The spinner is also hidden here, so a bad response does not leave it
                    // spinning.
                    CommonMethods.logException(OrderHistoryActivity.this, e);

                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        NetworkManager.getInstance(appContext).sendRequest(myModel);


    }

    /**
     * The panel is made visible before the animation starts, so the slide-up is seen; the duration
     * is then set to AppConstants.delayMillis.
     */
    public final void showUpdateDetailsPanel() {

        updateDetailsPanel.setVisibility(View.VISIBLE);
        Animation animate = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        updateDetailsPanel.startAnimation(animate);
        animate.setDuration(AppConstants.delayMillis);

    }

    /**
     * The keyboard is hidden first, because the panel's text fields may have focus and closing the
     * panel would not hide it on its own.
     */
    public final void hideUpdateDetailsPanel() {

        hideKeyboard();

        // Setting GONE before the slide-down animation means the panel leaves the layout at once
        // while the animation plays on it.
        updateDetailsPanel.setVisibility(View.GONE);
        Animation animate = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        updateDetailsPanel.startAnimation(animate);
        animate.setDuration(AppConstants.delayMillis);
    }


    /**
     * Back works in two steps: if the edit panel is open, the first press only closes it.
     */
    @Override
    public void onBackPressed() {
        if (updateDetailsPanel.getVisibility() == View.VISIBLE) {
            hideUpdateDetailsPanel();
        } else {
            // super.onBackPressed finishes this activity, and MainActivity is then brought forward
            // with CLEAR_TOP, the same way the home button does.
            super.onBackPressed();
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

}
