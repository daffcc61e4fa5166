/*
 * Builds and drives a user sign-up form. On creation it asks the server for the registration form
 * settings; the reply adds a row of title radio buttons and decides whether the password section
 * is shown and validated. Tapping the date-of-birth field opens a calendar picker, and the picked
 * date is written back as dd/MM/yyyy. The sign-up button validates the fields, builds a JSON body
 * and, until the privacy policy has been accepted in a WebView dialog, shows that dialog instead
 * of sending. A successful reply stores the login state in both AppPreferences and GlobalClass,
 * then opens the requested activity and closes the host. The static activity field set in onAttach
 * is shared by every method, including the static validators, and passwordNotRequired links the
 * form-settings reply to validateForm.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.SignUp.Main_Signup_Details;
import com.jaldeza.woocommercegenericapp.models.SignUp.Titles;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignUpFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener
{

    /**
     * Static so that the static validators validateEmail and validateRequired can resolve
     * localized strings; it holds whichever host was attached most recently.
     */
    static FragmentActivity activity;
    Button signUpButton;
    MaterialDialog progressDialog;
    EditText firstNameInput, lastNameInput, emailInput, dateOfBirthInput, passwordInput, confirmPasswordInput;
    CheckBox sellerCheckBox;
    private LinearLayout titlesLayout, sellerLayout;
    private TextInputLayout confirmPasswordLayout, firstNameLayout, lastNameLayout, emailLayout, dateOfBirthLayout, passwordLayout;
    private TextView personalDetailsText;
    TextView passwordText;
    GlobalClass globalApp;
    /**
     * Empty by default, replaced from the arguments, and read only after a successful sign-up to
     * choose the next activity.
     */
    String successActivityName = "";
    Map<String, String> signupMaps = new HashMap<>();
    /**
     * passwordNotRequired starts true, so until the form settings arrive only the name and email
     * are checked. privacyAccepted starts false, so the first valid click shows the policy dialog.
     */
    boolean passwordNotRequired = true, privacyAccepted = false;
    /**
     * When this is null or empty, the policy dialog is skipped and the request is sent directly.
     */
    String privacyPolicyUrl;

    public SignUpFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Stored before super.onAttach. The cast throws ClassCastException if the host is not a
        // FragmentActivity.
        SignUpFragment.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // The application object is cast to GlobalClass. It supplies the session sent with sign-up
        // and receives the new login state afterwards.
        globalApp = (GlobalClass) activity.getApplicationContext();

        String url = AppPreferences.getViewStoreUrl(activity) + AppConstants.endpointRegisterUser + AppConstants.appVersion;
        // The fragment must be created with an arguments Bundle; the success-activity key inside
        // it is optional.
        if (this.getArguments().containsKey("activityNameForSuccessfulLogin"))
        {
            successActivityName = this.getArguments().getString("activityNameForSuccessfulLogin");
        }
        firstNameInput = (EditText) view.findViewById(R.id.editTextFirstName);
        lastNameInput = (EditText) view.findViewById(R.id.editTextLastName);
        emailInput = (EditText) view.findViewById(R.id.editTextEmailId);
        dateOfBirthInput = (EditText) view.findViewById(R.id.editTextDateOfBirth);
        passwordInput = (EditText) view.findViewById(R.id.editTextPassword);
        confirmPasswordInput = (EditText) view.findViewById(R.id.editTextConfirmPassword);

        passwordLayout = (TextInputLayout) view.findViewById(R.id.textInputPassword);
        confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.textInputConfirmPassword);

        firstNameLayout = (TextInputLayout) view.findViewById(R.id.textInputFirstName);
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.textInputLastName);
        emailLayout = (TextInputLayout) view.findViewById(R.id.textInputEmailId);
        dateOfBirthLayout = (TextInputLayout) view.findViewById(R.id.textInputDateOfBirth);


        personalDetailsText = (TextView) view.findViewById(R.id.textViewPersonalDetails);
        passwordText = (TextView) view.findViewById(R.id.textViewPassword);
        signUpButton = (Button) view.findViewById(R.id.buttonSignUp);
        titlesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTitles);
        sellerLayout = view.findViewById(R.id.layout_register_as_seller_fragment_signup);
        sellerCheckBox = view.findViewById(R.id.checkbox_is_seller_fragment_signup);

        // Hints and labels are set in code through CommonMethods.getLocalizedString rather than
        // taken from the layout text.
        firstNameLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_first_name));
        lastNameLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_last_name));
        emailLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_email));
        dateOfBirthLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_dob));
        passwordLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_password));
        confirmPasswordLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_confirm_password));
        personalDetailsText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_personal_details));
        passwordText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_password));
        signUpButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_signup));
        sellerCheckBox.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_register_as_seller));
        SharedPreferences preferences = activity.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        // The seller option is shown only when the stored flag is true. A missing flag defaults to
        // false, which hides it.
        if(preferences.getBoolean("isSellerRegistrationEnabled", false))
        {
            sellerLayout.setVisibility(View.VISIBLE);
        }else {
            sellerLayout.setVisibility(View.GONE);
        }

        CommonMethods.animateView(signUpButton);
        CommonMethods.applyButtonShape(activity, signUpButton);

        CommonMethods.applyInputFont(activity, confirmPasswordLayout);
        CommonMethods.applyInputFont(activity, passwordLayout);

        // Password section stays hidden until the registration form says a password is required
        passwordText.setVisibility(View.GONE);

        // The card holding both password inputs is hidden together with its heading;
        // handleRegisterUserResponse shows both again when the form requires a password.
        view.findViewById(R.id.fragment_signup_password_cv).setVisibility(View.GONE);

        privacyPolicyUrl = "https://shop.example/privacy-policy/?wmab=1";

        // Asynchronous: titles and password visibility are filled in later by
        // handleRegisterUserResponse, and a click before then is validated with the defaults.
        registerSignUpUser();


        // A touch listener is used instead of a click listener so a single tap opens the picker.
        // Returning true consumes every touch event, so the field itself never handles them.
        dateOfBirthInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_UP opens the picker, so a DOWN/MOVE/UP sequence opens exactly one
                // dialog.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    CalendarDatePickerDialogFragment calendarDatePickerDialog = new CalendarDatePickerDialogFragment()
                            .setOnDateSetListener(SignUpFragment.this)
                            .setThemeLight();
                    String dobInputText = dateOfBirthInput.getText().toString();
                    // With an empty field the picker opens on its own default date.
                    if (!dobInputText.isEmpty())
                    {
                        // This pattern must match the text written by the picker callback onDateSet(),
                        // which is dd/MM/yyyy.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try
                        {
                            // Text that does not fit the pattern throws ParseException; the trace
                            // is printed and the picker still opens without a preselected date.
                            date = sdf.parse(dateOfBirthInput.getText().toString());

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);

                            // Calendar.MONTH is zero-based like the picker's month, so no
                            // adjustment is made. For example, "07/03/1990" preselects (1990, 2,
                            // 7).
                            calendarDatePickerDialog.setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    calendarDatePickerDialog.show(activity.getSupportFragmentManager(), "fragment_date_picker_name");
                }
                return true;
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                JSONObject inputDataJson = new JSONObject();
                try
                {

                    // validateForm sets the field errors and toasts itself; a false result sends
                    // nothing.
                    if (validateForm())
                    {

                        // Sends the selected title's id tag, or "" when there are no titles or
                        // none is checked.
                        inputDataJson.put("title", getSelectedTitle());
                        inputDataJson.put("first_name", firstNameInput.getText().toString().trim());
                        inputDataJson.put("last_name", lastNameInput.getText().toString().trim());
                        inputDataJson.put("email", emailInput.getText().toString().trim());
                        inputDataJson.put("dob", dateOfBirthInput.getText().toString().trim());
                        // Always sent, even when no password is required, in which case it is
                        // whatever the hidden field holds, usually "".
                        inputDataJson.put("password", passwordInput.getText().toString().trim());
                        inputDataJson.put("user_type", "");
                        inputDataJson.put("social_login", "No");
                        // The checkbox state is sent as "1" when checked and "0" otherwise.
                        inputDataJson.put("is_seller", sellerCheckBox.isChecked()?"1":"0");

                        // The privacy policy has to be accepted once before the request is sent
                        if (!privacyAccepted && privacyPolicyUrl != null && !privacyPolicyUrl.isEmpty())
                        {
                            // Accept in this dialog sets privacyAccepted and clicks the button
                            // again, so the JSON is rebuilt from the current field values. Cancel
                            // only closes the dialog, so nothing is sent.
                            showPrivacyPolicyDialog();
                        }
                        else
                        {
                            sendSignUpRequest(inputDataJson.toString());
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A JSONException from any put is shown as a short toast with its message.
                    Toast.makeText(activity, "SignUp JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Shows an indeterminate progress dialog, then posts the form JSON under "signup" together
     * with the current session. handleSignUpResponse or onError dismisses the dialog.
     */
    private void sendSignUpRequest(final String inputDataValues)
    {
        // The stored font path has its "fonts/" prefix removed and is used for both the title and
        // the content. For example, "fonts/x.ttf" becomes "x.ttf".
        progressDialog = new MaterialDialog.Builder(activity)
                .typeface(AppPreferences.getFontType(activity).replace("fonts/",""),AppPreferences.getFontType(activity).replace("fonts/",""))
                .title(CommonMethods.getLocalizedString(activity, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(activity, R.string.app_text_loading))
                .progress(true, 0).build();
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("signup", inputDataValues);
        // The session held in globalApp goes with the request; a successful reply replaces it with
        // the session returned by the server.
        params.put("session_data", globalApp.getUserName());
        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.endpointRegisterUser)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentSignUp.java - registerSignUpUser - Sign the user up")
                .setVolleyCallback(new NetworkManager.NetworkCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        handleSignUpResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                        // On a network error only the progress dialog is closed; the form stays
                        // filled so the user can try again.
                        progressDialog.dismiss();
                    }

                });
        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(model);

    }

    /**
     * Marks the policy as accepted for the rest of this fragment's life, so later sign-up clicks
     * send the request without the dialog.
     */
    boolean setPrivacyAccepted(boolean privacyAccepted)
    {
        this.privacyAccepted = true;
        return true;
    }

    /**
     * Looks up the RadioGroup by the "titles" tag set in addTitleOptions and returns the checked
     * button's tag, which holds a Titles id.
     */
    private String getSelectedTitle()
    {
        String titleId = "";
        RadioGroup titlesGroup = (RadioGroup) getView().findViewWithTag("titles");
        if (titlesGroup != null)
        {
            int selectedTitleId = titlesGroup.getCheckedRadioButtonId();
            // With nothing checked, getCheckedRadioButtonId returns -1; that lookup finds no
            // button and "" is returned.
            RadioButton selectedTitle = (RadioButton) titlesGroup.findViewById(selectedTitleId);
            if (selectedTitle != null)
            {
                titleId = selectedTitle.getTag().toString();
            }
        }
        return titleId;
    }

    /**
     * The checks are chained with && and ||, so evaluation stops at the first failing field and
     * only that field shows an error per click.
     */
    private boolean validateForm()
    {
        boolean returnStatus = true;

        if (!passwordNotRequired)
        {
            if (validateRequired(firstNameInput) && validateRequired(lastNameInput) && validateEmail(emailInput) &&
                    validateRequired(passwordInput) && validateRequired(confirmPasswordInput))
            {
                // Both values are trimmed before comparing, so "abc " and "abc" count as matching.
                if (!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_pass_not_matched), Toast.LENGTH_SHORT).show();
                    returnStatus = false;
                }
            } else {
                returnStatus = false;
            }
        }
        else
        {
            if (!validateRequired(firstNameInput) || !validateRequired(lastNameInput) || !validateEmail(emailInput))
            {
                returnStatus = false;
            }
        }

        return returnStatus;
    }

    /**
     * Closes the progress dialog first, then parses the reply. A missing key throws JSONException,
     * which is shown in an error dialog.
     */
    private void handleSignUpResponse(String response)
    {
        try
        {
            progressDialog.dismiss();

            JSONObject jsonObject = new JSONObject(response);

            // A non-empty install_module value is shown as a warning, and the sign-up result is
            // then not processed.
            String warnings = jsonObject.getString("install_module");
            if (!warnings.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(getActivity(), warnings.toString().trim());
            }
            else
            {
                String status = jsonObject.getJSONObject("signup_user").getString("status");
                String message = jsonObject.getJSONObject("signup_user").getString("message");
                // Only "success" and "failure" are handled, in any letter case; any other status
                // leaves the screen unchanged.
                if (status.equalsIgnoreCase("success"))
                {
                    int wishlist_count = Integer.parseInt(jsonObject.getJSONObject("signup_user").getString("wishlist_count"));
                    String sessionData = jsonObject.getJSONObject("signup_user").getString("session_data");
                    int cart_count = Integer.parseInt(jsonObject.getJSONObject("signup_user").getString("cart_count"));

                    // The login is written both to AppPreferences and to globalApp so the stored
                    // and in-memory state agree. The other login kinds are cleared in both places.
                    AppPreferences.saveLoggedIn(activity, true);
                    AppPreferences.saveLoggedInRegisteredUser(activity, true);
                    AppPreferences.saveLoginUserEmail(activity, emailInput.getText().toString().trim());
                    AppPreferences.saveLoginUserImageUri(activity, "");

                    AppPreferences.saveLoggedInFacebook(activity, false);
                    AppPreferences.saveLoggedInGoogle(activity, false);
                    AppPreferences.saveLoggedInGuest(activity, false);

                    globalApp.setLoggedInFacebook(false);
                    globalApp.setLoggedInGoogle(false);
                    globalApp.setGuestLogin(false);
                    globalApp.setLoggedIn(true);
                    globalApp.setRegisteredLogin(true);
                    globalApp.setUserEmail(emailInput.getText().toString().trim());
                    globalApp.setUserImageUri("");
                    globalApp.setWishlistCount(wishlist_count);
                    globalApp.setUserName(sessionData);
                    globalApp.setCartCount(cart_count);

                    AppPreferences.saveCartItemCount(activity, cart_count);
                    AppPreferences.saveWishlistCount(activity, wishlist_count);
                    // From here on, the session returned by the server replaces the one sent with
                    // the request.
                    AppPreferences.saveCartSessionAndRegisterFcm(activity, sessionData);
                    Class activityToStart = null;
                    // successActivityName is expected to be a fully qualified activity class name;
                    // without a known one, the sign-up screen just closes.
                    if (successActivityName != null)
                    {
                        try
                        {
                            // The default "" and any unknown name throw ClassNotFoundException.
                            // The trace is printed and activityToStart stays null, so the only
                            // step left is finishing the host.
                            activityToStart = Class.forName(successActivityName);
                        }
                        catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (activityToStart != null)
                    {
                        startActivity(new Intent(activity, activityToStart));
                    }
                    // The host activity finishes whether or not another activity was started.
                    activity.finish();
                }
                else if (status.equalsIgnoreCase("failure"))
                {
                    // The server's own message is shown to the user.
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e)
        {
            CommonMethods.showErrorDialog(getActivity(), e);
        }
    }

    /**
     * Builds a horizontal RadioGroup tagged "titles", the tag getSelectedTitle looks up. Each
     * title gets one button whose id is its index and whose tag is the title's id, and the first
     * button is checked.
     */
    private void addTitleOptions(Titles[] titles)
    {
        RadioGroup titlesGroup = new RadioGroup(activity);
        titlesGroup.setTag("titles");
        titlesGroup.setOrientation(RadioGroup.HORIZONTAL);
        titlesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Sets every child's checked state to match checkedId. A cleared selection (-1) is
                // ignored.
                if (checkedId >= 0)
                {
                    for (int i = 0; i < group.getChildCount(); i++)
                    {
                        // Children are read from the group by index; since ids equal indexes, the
                        // button at index i has id i.
                        RadioButton rb = (RadioButton) titlesGroup.getChildAt(i);
                        if (rb != null)
                        {
                            if (checkedId == rb.getId())
                            {
                                rb.setChecked(true);
                            }
                            else
                            {
                                rb.setChecked(false);
                            }
                        }
                    }
                }
            }
        });
        int i = 0;
        for (Titles title : titles)
        {
            RadioButton rb = new RadioButton(activity);

            if (i == 0)
            {
                // Preselecting the first button means a title is always sent whenever titles
                // exist.
                rb.setChecked(true);
            }

            rb.setPadding(5, 5, 5, 5);
            rb.setId(i);
            rb.setText(title.getLabel());
            rb.setTag(title.getId());
            titlesGroup.addView(rb);
            i++;
        }
        titlesLayout.addView(titlesGroup);
    }

    /**
     * Requests the registration form settings with an empty email and user_type. The reply is
     * handled in handleRegisterUserResponse, and a network error leaves the defaults in place.
     */
    private void registerSignUpUser()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "");
        params.put("user_type", "");

        NetworkModel model = new NetworkModel(activity)
                .setURL(AppConstants.endpointGetRegistrationForm)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentSignUp.java - fillSignupDetails - Register User")
                .setVolleyCallback(new NetworkManager.NetworkCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        handleRegisterUserResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                    }

                });
        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(model);

    }

    private void handleRegisterUserResponse(String response)
    {
        try
        {
            // Parsed once only to read install_module; the unescaped text is parsed again below
            // for Gson.
            JSONObject jsonObject = new JSONObject(response);

            String warnings = jsonObject.getString("install_module");
            if (!warnings.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(getActivity(), warnings.toString().trim());
            }
            else
            {
                String responseString = response.toString();
                try
                {
                    // "&quot;" is replaced first, then "&amp;". For example, "Tom&amp;Jerry"
                    // becomes "Tom&Jerry" before Gson parses the titles.
                    responseString = responseString.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");
                    jsonObject = new JSONObject(responseString);
                    Gson gson = new Gson();
                    Main_Signup_Details signupDetails = gson.fromJson(jsonObject.toString(), Main_Signup_Details.class);
                    // A null or empty titles array adds no group, and getSelectedTitle then
                    // returns "".
                    if (signupDetails.getSignup_details().getTitles() != null && signupDetails.getSignup_details().getTitles().length > 0) {
                        addTitleOptions(signupDetails.getSignup_details().getTitles());
                    }
                    // Any value other than "no", in any letter case, makes the password required.
                    // The section is then shown and validateForm checks both password fields.
                    passwordNotRequired = signupDetails.getPassword().equalsIgnoreCase("no");
                    if (passwordNotRequired)
                    {
                        passwordText.setVisibility(View.GONE);
                        // These views are looked up through the host activity rather than the
                        // fragment's own view.
                        activity.findViewById(R.id.fragment_signup_password_cv).setVisibility(View.GONE);
                    }
                    else
                    {
                        passwordText.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.fragment_signup_password_cv).setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    CommonMethods.showErrorDialog(getActivity(), e);
                }
            }
        }
        catch (Exception e)
        {
            CommonMethods.showErrorDialog(getActivity(), e);
        }
    }

    static boolean validateEmail(EditText emailInput)
    {
        boolean valid = false;

        if (emailInput != null && emailInput.getText().toString().trim().isEmpty())
        {
            emailInput.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_required));
        }
        else
        {
            if (CommonMethods.isValidEmail(emailInput.getText().toString().trim()))
            {
                emailInput.setError(null);
                valid = true;
            }
            else
            {
                emailInput.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email));
            }
        }
        return valid;
    }

    /**
     * Whitespace-only text counts as empty and gets the "required" error; any other text clears
     * the field's error.
     */
    static boolean validateRequired(EditText viewToCheck)
    {
        boolean returnStatus = false;
        if (viewToCheck != null && viewToCheck.getText().toString().trim().isEmpty())
        {
            viewToCheck.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_required));
            returnStatus = false;
        }
        else
        {
            viewToCheck.setError(null);
            returnStatus = true;
        }
        return returnStatus;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 3 becomes "03" and 12 stays "12". It is used for both
     * days and months.
     */
    private static String formatTwoDigits(int month)
    {
        String monthString;

        if (month <= 9)
            monthString = "0" + String.valueOf(month);
        else
            monthString = String.valueOf(month);
        return monthString;
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
    {
        // The picker's month is zero-based, so 1 is added. For example, (1990, 2, 7) gives
        // "07/03/1990", which the touch listener parses back with the same pattern.
        String dateOfBirth = formatTwoDigits(dayOfMonth) + "/" + formatTwoDigits(monthOfYear + 1) + "/" + String.valueOf(year);
        dateOfBirthInput.setText(dateOfBirth);
    }

    /**
     * Shows the privacy policy in a full-screen dialog. Cancel leaves the flag false, so the
     * dialog appears again on the next click, while Accept sets the flag and clicks the sign-up
     * button again.
     */
    private void showPrivacyPolicyDialog()
    {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(activity);
        View mView = layoutInflaterAndroid.inflate(R.layout.privacy_policy_webview_popup, null);

        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(mView);
        dialog.show();

        TextView title = mView.findViewById(R.id.textViewTitle);
        final WebView myWebView = mView.findViewById(R.id.webview);
        Button cancelBtn = mView.findViewById(R.id.buttonCancel);
        Button acceptBtn = mView.findViewById(R.id.buttonAccept);
        final RelativeLayout progressBarLayout = mView.findViewById(R.id.relativeLayoutProgressBar);
        // Setting a click listener, even a null one, makes the overlay clickable, so it takes taps
        // meant for the page beneath while it is visible.
        progressBarLayout.setOnClickListener(null);

        title.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_please_accept_privacy_policy));
        CommonMethods.applyButtonShape(activity, title);

        cancelBtn.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_cancel));
        cancelBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_gray));
        cancelBtn.setTextColor(Color.BLACK);
        CommonMethods.animateView(cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only closes the dialog; privacyAccepted stays false and no request is sent.
                dialog.dismiss();
            }
        });
        acceptBtn.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_accept));
        CommonMethods.applyButtonShape(activity, acceptBtn);
        acceptBtn.setTextColor(Color.WHITE);
        CommonMethods.animateView(acceptBtn);
        acceptBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPrivacyAccepted(true);
                dialog.dismiss();
                // Re-run the sign-up click now that the policy is accepted
                signUpButton.performClick();
            }
        });

        myWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled for the policy page. The wide viewport with overview mode fits the
        // page to the dialog's width, and zoom is turned off.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setDefaultTextEncodingName("utf-8");

        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.loadUrl(privacyPolicyUrl);
        // The loading overlay is shown when a page starts loading and hidden when it finishes,
        // including for links followed inside the page.
        myWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBarLayout.setVisibility(View.VISIBLE);
            }
        });
        // Applied after show() so the dialog window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }
}
