/*
 * Runs the sign-in screen, which can log a user in three ways: email and password, Facebook, or
 * Google. It also has a slide-up panel that sends a password reset request. Every path builds a
 * NetworkModel and hands it to NetworkManager. The callback parses the JSON reply, then writes the
 * login flags, email, cart and wishlist counts and the returned session value into both
 * AppPreferences and the shared GlobalClass. It then calls openNextScreen, which uses the fragment
 * arguments to decide what follows and then finishes the host activity. Both social paths send a
 * guest-style profile built by buildGuestUserJson. One lazily created progress dialog is shown
 * before each request and dismissed when the reply or error arrives.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.forzaeu.woocommercegenericapp.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;
import com.jaldeza.woocommercegenericapp.network.NetworkManager.NetworkCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a FragmentActivity host and an arguments bundle. It implements the connection-failure
 * listener because the Google client below is auto-managed with this fragment registered as its
 * failure listener.
 */
public final class LoginFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent. onActivityResult compares against it to separate
     * Google results from all others, which are forwarded to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;

    // Controls
    RelativeLayout resetPasswordLayout;
    private TextView googleButtonText, socialAccountText, facebookButtonText,
            forgotPasswordText, forgetPasswordMessageText, resetPasswordHeadingText;
    EditText emailEditText, passwordEditText;
    /**
     * Holds the address typed in the reset panel. The submit handler reads it once to validate and
     * again to build the request, and clears it only after a successful reset reply.
     */
    public TextView forgetPasswordEmail;
    private TextInputLayout passwordInputLayout, emailInputLayout, forgetPasswordInputLayout;
    private LinearLayout googleLoginLayout, facebookLoginLayout;
    private CardView facebookCardView, googleCardView;
    private Button loginButton, resetPasswordButton;

    // Other
    FragmentActivity activity;
    /**
     * Application-wide state object. Its user name value is sent as session_data with every login
     * request and is overwritten by the session value that a successful reply returns.
     */
    GlobalClass globalClass;
    /**
     * Filled from the usedAsLoginOrSignUp argument. Only "login" or "signup" (ignoring case)
     * change the social button captions; any other value keeps the layout's own text.
     */
    private String loginMode = "";
    private ProgressDialog progressDialog;
    /**
     * Fully qualified class name taken from the arguments. openNextScreen compares it with fixed
     * class names. With the empty default neither comparison matches, so the shipping-address
     * branch runs.
     */
    private String successActivityName = "";
    /**
     * Non-empty only when the screen was opened to add a product to the wishlist. With the empty
     * default, openNextScreen skips the wishlist branch.
     */
    private String wishlistProductId = "";
    /**
     * Receives every activity result that does not carry the Google request code, so the Facebook
     * login result reaches the callback registered in the click handler.
     */
    private CallbackManager callbackManager;
    /**
     * Built at most once per fragment instance. The null check in onCreateView keeps a recreated
     * view from building a second auto-managed client.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Read permissions requested at Facebook login. The email permission matters because the
     * profile callback rejects any profile that has no email field.
     */
    private List<String> facebookPermissions = Arrays.asList("user_photos", "email");

    /**
     * Caches the host as a FragmentActivity for the listeners and callbacks to use as their
     * context. The cast throws if the host is any other Activity type, and enableAutoManage needs
     * this type anyway.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each URL joins the saved store base address, an endpoint constant and the app version
        // constant, in that order.
        String resetPasswordServiceUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.endpointForgotPassword + AppConstants.appVersion;
        String loginUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.endpointLogin + AppConstants.appVersion;
        String registerUserUrl = AppPreferences.getViewStoreUrl(activity) + AppConstants.endpointRegisterUser + AppConstants.appVersion;

        // getArguments must not be null here or this line throws. Each key is optional, and a
        // missing key leaves the field at its empty default.
        if (getArguments().containsKey("activityNameForSuccessfulLogin")) {
            successActivityName = getArguments().getString("activityNameForSuccessfulLogin");
        }
        if (getArguments().containsKey("addProductToWishlist")) {
            wishlistProductId = getArguments().getString("addProductToWishlist");
        }
        if (getArguments().containsKey("usedAsLoginOrSignUp")) {
            loginMode = getArguments().getString("usedAsLoginOrSignUp");
        }

        // Assumes the application object is a GlobalClass; the cast throws otherwise.
        globalClass = (GlobalClass) activity.getApplicationContext();
        // The Facebook app id comes from the store settings and is set before sdkInitialize, so
        // the SDK starts with that id before the click handler ever calls LoginManager.
        FacebookSdk.setApplicationId(AppPreferences.getFacebookAppId(getActivity().getApplicationContext()));
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Created before any click can happen, so the Facebook handler always has a manager to
        // register with and onActivityResult always has somewhere to forward results.
        callbackManager = new CallbackManagerImpl();

        // Bridge the controls.
        resetPasswordLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutResetPassword);
        googleButtonText = (TextView) view.findViewById(R.id.textViewTextOfGoogleButton);
        socialAccountText = (TextView) view.findViewById(R.id.textViewSocialAccount);
        facebookButtonText = (TextView) view.findViewById(R.id.textViewTextOfFacebookButton);
        forgotPasswordText = (TextView) view.findViewById(R.id.textViewForgotPassword);
        forgetPasswordEmail = (TextView) view.findViewById(R.id.editTextForgetPasswordEmail);
        forgetPasswordMessageText = (TextView) view.findViewById(R.id.textViewMessageForgetPassword);
        resetPasswordHeadingText = (TextView) view.findViewById(R.id.textViewHeadingForgetPassword);

        emailEditText = (EditText) view.findViewById(R.id.editTextEmailAddress);
        passwordEditText = (EditText) view.findViewById(R.id.editTextPassword);

        passwordInputLayout = (TextInputLayout) view.findViewById(R.id.textInputPassword);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.textInputEmailAddress);
        forgetPasswordInputLayout = (TextInputLayout) view.findViewById(R.id.textInputForgetPasswordEmail);

        facebookCardView = (CardView) view.findViewById(R.id.cardViewFacebook);
        googleCardView = (CardView) view.findViewById(R.id.cardViewGoogle);

        loginButton = (Button) view.findViewById(R.id.buttonLogin);
        resetPasswordButton = (Button) view.findViewById(R.id.buttonResetPassword);
        CommonMethods.applyButtonShape(activity, loginButton);

        // The font path names a file in the app assets. createFromAsset throws if that file is
        // missing, so the stored path must match an asset.
        String fontPath = AppPreferences.getFontType(activity);
        passwordEditText.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontPath));
        emailInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_email));
        passwordInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_password));
        CommonMethods.applyInputFont(activity.getApplicationContext(), passwordInputLayout);
        loginButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login));
        socialAccountText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_social_account));
        forgotPasswordText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_forgot_password));
        // Picks the social button captions from the mode. With mode "signup", for example, both
        // buttons read as sign-up actions instead of login actions.
        if (loginMode.equalsIgnoreCase("login")) {
            googleButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_with_google));
            facebookButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_login_with_facebook));
        } else if (loginMode.equalsIgnoreCase("signup")) {
            googleButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_signup_with_google));
            facebookButtonText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_signup_with_facebook));
        }
        resetPasswordButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_submit));
        forgetPasswordMessageText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_forget_password));
        forgetPasswordInputLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_enter_your_email));
        resetPasswordHeadingText.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_reset_password));

        // The reset panel starts hidden; tapping the forgot-password text slides it up.
        resetPasswordLayout.setVisibility(View.GONE);

        googleLoginLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLoginWithGoogle);
        // The sign-in intent uses googleApiClient, which is assigned later in this method. A click
        // can only arrive after onCreateView returns, so the client exists by then.
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult with the RC_SIGN_IN code.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        facebookLoginLayout = (LinearLayout) view.findViewById(R.id.linearLayoutLoginWithFaceBook);
        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out first clears any earlier Facebook access token, so each tap runs a
                // fresh login and gets a new token.
                LoginManager.getInstance().logOut();
                // Passing the fragment routes the login result to this fragment's
                // onActivityResult, which forwards it to callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, facebookPermissions);
                // The callback is registered again on every tap, on the same manager. It fires
                // only after onActivityResult forwards the Facebook result, so registering after
                // the login call still catches it.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // Uses the new access token to ask the Graph API for the user's
                                // own profile. The answer arrives in onCompleted.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {

                                                // Without an email there is nothing to identify the
                                                // account by, so the flow stops with the generic
                                                // went-wrong toast.
                                                if (object.has("email")) {
                                                    try {
                                                        final String emailAddress = object.getString("email");
                                                        // Fallback names: if the profile has no first_name,
                                                        // "fb user" is used. If it has no last_name, the
                                                        // first name is copied into both fields, so a
                                                        // profile with neither name sends "fb user" twice.
                                                        String firstName = "fb user";
                                                        if (object.has("first_name"))
                                                            firstName = object.getString("first_name");
                                                        String lastName = firstName;
                                                        if (object.has("last_name"))
                                                            lastName = object.getString("last_name");

                                                        // The dialog is shown before the request goes out.
                                                        // Both the success and error callbacks dismiss it.
                                                        showProgress();
                                                        // The profile is sent as a JSON string under
                                                        // "login", next to the session value GlobalClass
                                                        // holds now. A successful reply replaces that
                                                        // session value.
                                                        final String registerUserRequestBody = buildGuestUserJson(emailAddress, firstName, lastName);
                                                        HashMap<String, String> params = new HashMap<>();
                                                        params.put("login", registerUserRequestBody);
                                                        params.put("session_data", globalClass.getUserName());

                                                        // Uses the same social-login endpoint and reply
                                                        // handling as the Google path. Only the flags
                                                        // written on success differ.
                                                        NetworkModel networkModel = new NetworkModel(activity)
                                                                .setURL(AppConstants.endpointSocialLogin)
                                                                .setActivity(getActivity())
                                                                .setHeaderParams(null)
                                                                .setParams(params)
                                                                .setMessage("FragmentLogin.java" + " - " + "validateUserAccountAfterFacebookLogin" + " - " + "Validate facebook login")
                                                                .setVolleyCallback(new NetworkCallback() {
                                                                    @Override
                                                                    public void onSuccess(String result) {
                                                                        try {
                                                                            hideProgress();
                                                                            JSONObject parentJson = new JSONObject(result);
                                                                            // A non-empty install_module text is shown as a
                                                                            // warning and ends processing. If the key is
                                                                            // missing, getString throws, and the catch below
                                                                            // shows the error dialog.
                                                                            String installModuelVal = parentJson.getString("install_module");
                                                                            if (!installModuelVal.toString().trim().isEmpty()) {
                                                                                CommonMethods.showWarningDialog(getActivity(), installModuelVal.toString().trim());
                                                                            } else {
                                                                                // Status and message sit inside login_user. This
                                                                                // path acts only on success and failure; any other
                                                                                // status leaves the screen unchanged with no
                                                                                // message.
                                                                                String status = parentJson.getJSONObject("login_user").getString("status");
                                                                                String message = parentJson.getJSONObject("login_user").getString("message");
                                                                                if (status.equalsIgnoreCase("success")) {
                                                                                    // The counts arrive as strings and are parsed, e.g.
                                                                                    // "3" becomes 3. A non-numeric value throws
                                                                                    // NumberFormatException, which the generic catch
                                                                                    // turns into the error dialog.
                                                                                    int wishlistCount = Integer.parseInt(parentJson.getJSONObject("login_user").getString("wishlist_count"));
                                                                                    String sessionData = parentJson.getJSONObject("login_user").getString("session_data");
                                                                                    int cartCount = Integer.parseInt(parentJson.getJSONObject("login_user").getString("cart_count"));

                                                                                    // Persists the login so later launches see it.
                                                                                    // Exactly one provider flag, Facebook, is true; the
                                                                                    // Google, guest and registered flags are cleared.
                                                                                    AppPreferences.saveLoggedIn(activity, true);
                                                                                    AppPreferences.saveLoggedInFacebook(activity, true);
                                                                                    AppPreferences.saveLoginUserEmail(activity, emailAddress);
                                                                                    AppPreferences.saveLoggedInGoogle(activity, false);
                                                                                    AppPreferences.saveLoggedInGuest(activity, false);
                                                                                    AppPreferences.saveLoggedInRegisteredUser(activity, false);

                                                                                    // Mirrors the same flags in GlobalClass so screens
                                                                                    // that are already running see the new state without
                                                                                    // reading preferences again.
                                                                                    globalClass.setLoggedInGoogle(false);
                                                                                    globalClass.setGuestLogin(false);
                                                                                    globalClass.setRegisteredLogin(false);
                                                                                    globalClass.setLoggedIn(true);
                                                                                    globalClass.setLoggedInFacebook(true);
                                                                                    globalClass.setUserEmail(emailAddress);

                                                                                    globalClass.setWishlistCount(wishlistCount);
                                                                                    // The session value returned by the server replaces
                                                                                    // the user name in GlobalClass and is also persisted
                                                                                    // with the counts below.
                                                                                    globalClass.setUserName(sessionData);
                                                                                    globalClass.setCartCount(cartCount);

                                                                                    AppPreferences.saveCartItemCount(activity, cartCount);
                                                                                    AppPreferences.saveWishlistCount(activity, wishlistCount);
                                                                                    AppPreferences.saveCartSessionAndRegisterFcm(activity, sessionData);

                                                                                    // openNextScreen finishes the activity, so it must
                                                                                    // stay the last step of the success branch.
                                                                                    openNextScreen();
                                                                                } else if (status.equalsIgnoreCase("failure")) {
                                                                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }

                                                                        } catch (Exception ex) {
                                                                            CommonMethods.showErrorDialog(getActivity(), ex);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(VolleyError result) {
                                                                        // A transport error only closes the dialog; this
                                                                        // callback shows no message.
                                                                        hideProgress();
                                                                    }
                                                                });
                                                        // The request is asynchronous. The picture and name
                                                        // below are stored right away, before any reply,
                                                        // whether or not the login later succeeds.
                                                        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);

                                                        try {
                                                            // The picture URL is nested as picture.data.url. The
                                                            // name is written after this lookup, so a profile
                                                            // without a picture skips saving the name too; that
                                                            // exception is only logged.
                                                            JSONObject pictureObject = object.getJSONObject("picture");
                                                            String imageUrl = pictureObject.getJSONObject("data").getString("url");
                                                            AppPreferences.saveLoginUserImageUri(activity, imageUrl);
                                                            // Writes the display name as first and last name
                                                            // joined by a space into the "AppPrefrences" file
                                                            // under loginUserName. commit writes it
                                                            // synchronously.
                                                            SharedPreferences.Editor editor = activity.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
                                                            editor.putString("loginUserName", firstName + " " + lastName);
                                                            editor.commit();
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    } catch (JSONException ex) {
                                                        CommonMethods.showErrorDialog(getActivity(), ex);
                                                    }
                                                } else {
                                                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                // Limits the Graph reply to the name, email and picture fields
                                // that onCompleted reads. executeAsync returns at once and calls
                                // onCompleted later.
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "first_name, last_name, email, picture");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the Facebook dialog only shows a toast; no state is
                                // changed.
                                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_facebook_login_cancelled), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // On a Facebook error the short toast appears first, then the
                                // error dialog with the exception details.
                                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_facebook_login_failure), Toast.LENGTH_SHORT).show();
                                CommonMethods.showErrorDialog(getActivity(), exception);
                            }
                        });
            }
        });

        // Each social card is shown only when the store settings enable that provider.
        if (AppPreferences.isFacebookLoginEnabled(getActivity().getApplicationContext()))
            facebookCardView.setVisibility(View.VISIBLE);
        else
            facebookCardView.setVisibility(View.GONE);

        if (AppPreferences.isGoogleLoginEnabled(getActivity().getApplicationContext()))
            googleCardView.setVisibility(View.VISIBLE);
        else
            googleCardView.setVisibility(View.GONE);

        // The "social account" heading appears if at least one provider is enabled, and is hidden
        // when both are off.
        if (AppPreferences.isFacebookLoginEnabled(getActivity().getApplicationContext()) ||
                AppPreferences.isGoogleLoginEnabled(getActivity().getApplicationContext()))
            socialAccountText.setVisibility(View.VISIBLE);
        else
            socialAccountText.setVisibility(View.GONE);

        CommonMethods.animateView(loginButton);
        CommonMethods.animateView(resetPasswordButton);
        CommonMethods.animateView(forgotPasswordText);
        CommonMethods.animateView(facebookLoginLayout);
        CommonMethods.animateView(googleLoginLayout);

        // requestEmail is what lets onActivityResult read an email from the returned account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        if (googleApiClient == null) {
            // enableAutoManage connects and disconnects the client along with the activity
            // lifecycle and sends connection failures to this fragment. A second auto-managed
            // client with the same id 0 on one activity throws, which the null check above
            // prevents within this instance.
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, 0 /* clientId */, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        // Validates email first and checks the password only when the email passes, so one click
        // shows at most one toast.
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                boolean isEmailValid = false;
                boolean isPasswordValid = false;
                String emailAddress = emailEditText.getText().toString().trim();
                // Both values are trimmed before validation and sending, so leading and trailing
                // spaces never reach the server.
                String password = passwordEditText.getText().toString().trim();

                if (!emailAddress.isEmpty()) {
                    if (CommonMethods.isValidEmail(emailAddress)) {
                        isEmailValid = true;
                    } else {
                        isEmailValid = false;
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isEmailValid = false;
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_email), Toast.LENGTH_SHORT).show();
                }

                if (isEmailValid) {
                    if (!password.isEmpty()) {
                        // The trimmed password must be at least three characters: "ab" is rejected
                        // with a toast and "abc" passes.
                        if (password.length() > 2) {
                            isPasswordValid = true;
                        } else {
                            isPasswordValid = false;
                            Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_password_characters_less_than_3), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        isPasswordValid = false;
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_password), Toast.LENGTH_SHORT).show();
                    }
                }

                if (isEmailValid && isPasswordValid) {

                    showProgress();
                    // Sends the credentials with the current GlobalClass session value; a
                    // successful reply replaces that value.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", emailAddress);
                    params.put("password", password);
                    params.put("session_data", globalClass.getUserName());

                    NetworkModel networkModel = new NetworkModel(activity)
                            .setURL(AppConstants.endpointLogin)
                            .setActivity(getActivity())
                            .setHeaderParams(null)
                            .setParams(params)
                            .setMessage("FragmentLogin.java" + " - " + "onLogin_Click" + " - " + "Normal Login")
                            .setVolleyCallback(new NetworkCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        hideProgress();
                                        JSONObject parentJson = new JSONObject(result);
                                        // Same reply handling as the social paths: a non-empty
                                        // install_module text stops processing and is shown as a
                                        // warning.
                                        String installModuelVal = parentJson.getString("install_module");
                                        if (!installModuelVal.toString().trim().isEmpty()) {
                                            CommonMethods.showWarningDialog(getActivity(), installModuelVal.toString().trim());
                                        } else {
                                            JSONObject loginUserObject = parentJson.getJSONObject("login_user");
                                            String status = parentJson.getJSONObject("login_user").getString("status");
                                            String message = parentJson.getJSONObject("login_user").getString("message");
                                            if (status.equalsIgnoreCase("success")) {
                                                int wishlistCount = Integer.parseInt(parentJson.getJSONObject("login_user").getString("wishlist_count"));
                                                String sessionData = parentJson.getJSONObject("login_user").getString("session_data");
                                                int cartCount = Integer.parseInt(parentJson.getJSONObject("login_user").getString("cart_count"));

                                                // Marks a registered-user login and clears the
                                                // Facebook, Google and guest flags, so only one
                                                // login kind is ever recorded.
                                                AppPreferences.saveLoggedIn(activity, true);
                                                AppPreferences.saveLoggedInRegisteredUser(activity, true);
                                                AppPreferences.saveLoginUserEmail(activity, emailAddress);
                                                // Clears any stored photo address, so a photo from
                                                // an earlier social login is not shown for an email
                                                // login.
                                                AppPreferences.saveLoginUserImageUri(activity, "");
                                                AppPreferences.saveLoggedInFacebook(activity, false);
                                                AppPreferences.saveLoggedInGoogle(activity, false);
                                                AppPreferences.saveLoggedInGuest(activity, false);

                                                globalClass.setLoggedInFacebook(false);
                                                globalClass.setLoggedInGoogle(false);
                                                globalClass.setGuestLogin(false);
                                                globalClass.setLoggedIn(true);
                                                globalClass.setRegisteredLogin(true);
                                                globalClass.setUserEmail(emailAddress);
                                                globalClass.setUserImageUri("");

                                                globalClass.setWishlistCount(wishlistCount);
                                                globalClass.setUserName(sessionData);
                                                globalClass.setCartCount(cartCount);

                                                AppPreferences.saveCartItemCount(activity, cartCount);
                                                AppPreferences.saveWishlistCount(activity, wishlistCount);
                                                AppPreferences.saveCartSessionAndRegisterFcm(activity, sessionData);

                                                openNextScreen();
                                            } else if (status.equalsIgnoreCase("failure")) {
                                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Any status other than success or failure falls
                                                // back to the generic went-wrong toast.
                                                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } catch (Exception ex) {
                                        CommonMethods.showErrorDialog(getActivity(), ex);
                                    }
                                }

                                @Override
                                public void onError(VolleyError result) {
                                    hideProgress();
                                }
                            });
                    // Queued through the shared NetworkManager built on the application context.
                    // The callback above handles the reply.
                    NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
                }
            }
        });

        // Makes the reset panel visible before starting the bottom_up animation, and sets the
        // animation duration from AppConstants.delayMillis.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPasswordLayout.setVisibility(View.VISIBLE);
                Animation bottomUp = AnimationUtils.loadAnimation(activity,
                        R.anim.bottom_up);
                resetPasswordLayout.startAnimation(bottomUp);
                bottomUp.setDuration(AppConstants.delayMillis);
            }
        });

        // A tap on the panel's own background closes it with the same steps that follow a
        // successful reset.
        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideResetPasswordPanel();
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                boolean isEmailValid = false;
                // Same email rules as the login button: empty and malformed addresses each get
                // their own toast, and no request is sent.
                if (!forgetPasswordEmail.getText().toString().trim().isEmpty()) {
                    if (CommonMethods.isValidEmail(forgetPasswordEmail.getText().toString().trim())) {
                        isEmailValid = true;
                    } else {
                        Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_email), Toast.LENGTH_SHORT).show();
                }
                if (isEmailValid) {
                    showProgress();
                    HashMap<String, String> params = new HashMap<>();
                    // Only the trimmed address is sent. This request carries no session value.
                    params.put("email", forgetPasswordEmail.getText().toString().trim());

                    NetworkModel networkModel = new NetworkModel(activity)
                            .setURL(AppConstants.endpointForgotPassword)
                            .setActivity(getActivity())
                            .setHeaderParams(null)
                            .setParams(params)
                            .setMessage("FragmentLogin.java" + " - " + "onResetPasswordButton_Click" + " - " + "Reset Password")
                            .setVolleyCallback(new NetworkCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        hideProgress();
                                        JSONObject parentJson = new JSONObject(result);
                                        String installModuelVal = parentJson.getString("install_module");
                                        if (!installModuelVal.toString().trim().isEmpty()) {
                                            CommonMethods.showWarningDialog(getActivity(), installModuelVal.toString().trim());
                                        } else {
                                            // Unlike the login replies, status and message here
                                            // sit at the top level of the JSON rather than inside
                                            // login_user.
                                            String status = parentJson.getString("status");
                                            String message = parentJson.getString("message");
                                            if (status.equalsIgnoreCase("success")) {
                                                // On success the panel closes, the field is cleared
                                                // for the next use, and the server message is shown
                                                // as a long toast.
                                                hideResetPasswordPanel();
                                                forgetPasswordEmail.setText("");
                                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                            } else if (status.equalsIgnoreCase("failure")) {
                                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    } catch (JSONException ex) {
                                        CommonMethods.showErrorDialog(getActivity(), ex);
                                    }
                                }

                                @Override
                                public void onError(VolleyError result) {
                                    hideProgress();
                                }
                            });
                    NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first. The request code then picks the handler: Google's code is
        // parsed here, and every other code goes to the Facebook callback manager.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Extracts the Google result from the returned intent. Success carries the signed-in
            // account; failure or cancellation only shows a toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // The email is present because the sign-in options requested it.
                String emailAddress = acct.getEmail();
                validateUserAccountAfterGoogleLogin(emailAddress, acct);
            } else {
                Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_error_in_google_sign_in), Toast.LENGTH_SHORT).show();
            }
        } else {
            // This forwarding is the only way Facebook's login result reaches the callback
            // registered in the click handler.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Connection failures from the auto-managed client are ignored; the user sees nothing.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Chooses what follows a successful login, then always finishes the host activity. A wishlist
     * product id with the wishlist class name adds that product. The main activity class name
     * starts that activity. Any other case, including the empty default, fetches shipping
     * addresses.
     */
    void openNextScreen() {

        Class<?> cls = null;
        // The class is resolved by reflection. A name that matches no class is only logged, which
        // leaves cls null.
        if (successActivityName != null) {
            try {
                cls = Class.forName(successActivityName);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        // Example: arguments with the wishlist class name and product id "42" call addToWishlist
        // for "42". Both listener methods are empty, so nothing here waits for the add to finish.
        if (!wishlistProductId.isEmpty() && successActivityName.equalsIgnoreCase("com.jaldeza.woocommercegenericapp.WishlistActivity")) {
            CommonMethods.addToWishlist(getContext().getApplicationContext(), getActivity(), wishlistProductId, new LoadStateListener() {
                @Override
                public void onLoadSucceeded() {

                }

                @Override
                public void onLoadFinished() {

                }
            });
        } else if (successActivityName.equalsIgnoreCase("com.jaldeza.woocommercegenericapp.MainActivity")) {
            // Reached only when the name matched the main activity class name, so cls was resolved
            // from a known class name.
            Intent intent = new Intent(activity, cls);
            startActivity(intent);
        } else {
            CommonMethods.fetchShippingAddresses(getContext().getApplicationContext(), getActivity());
        }
        // Runs on every branch, right after the add or fetch call returns and without waiting for
        // its result, so the login screen always closes.
        activity.finish();
    }

    /**
     * Creates one dialog on first use and reuses it after that. The loading text and indeterminate
     * style are set only at creation.
     */
    void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(CommonMethods.getLocalizedString(activity, R.string.app_text_text_loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the success and error
     * callbacks can both call it without checks.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Static, because it reads no fragment state. It marks the user as a guest with social_login
     * "yes" and sends every other profile field as an empty string. If a JSONException occurs it
     * returns an empty string.
     */
    static String buildGuestUserJson(String emailAddress, String firstName, String lastName) {
        String jsonBody = "";
        try {
            final JSONObject registerUserJson = new JSONObject();
            registerUserJson.put("email", emailAddress);
            registerUserJson.put("user_type", "guest");
            registerUserJson.put("first_name", firstName);
            registerUserJson.put("last_name", lastName);
            registerUserJson.put("telephone", "");
            registerUserJson.put("address_1", "");
            registerUserJson.put("address_2", "");
            registerUserJson.put("city", "");
            registerUserJson.put("fax", "");
            registerUserJson.put("company", "");
            registerUserJson.put("postcode", "");
            registerUserJson.put("password", "");
            registerUserJson.put("confirm", "");
            registerUserJson.put("zone_id", "");
            registerUserJson.put("country_id", "");
            registerUserJson.put("social_login", "yes");
            jsonBody = registerUserJson.toString();
        } catch (JSONException ex) {

        }
        return jsonBody;
    }

    /**
     * Starts the social login for a Google account and shares the reply handling with the Facebook
     * path. The display name is sent as both first and last name, e.g. a two-word display name
     * goes whole into each field; an empty one becomes "Google user" in both.
     */
    void validateUserAccountAfterGoogleLogin(final String emailAddress, GoogleSignInAccount account) {

        // A final copy, because the anonymous callback reads the photo address from it later.
        final GoogleSignInAccount acct = account;
        showProgress();
        final String registerUserRequestBody = buildGuestUserJson(emailAddress,
                account.getDisplayName().isEmpty() ? "Google user" : account.getDisplayName(),
                account.getDisplayName().isEmpty() ? "Google user" : account.getDisplayName());
        HashMap<String, String> params = new HashMap<>();
        params.put("login", registerUserRequestBody);
        // Sends the JSON profile with the current session value, exactly as the Facebook path
        // does.
        params.put("session_data", globalClass.getUserName());

        NetworkModel networkModel = new NetworkModel(activity)
                .setURL(AppConstants.endpointSocialLogin)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentLogin.java" + " - " + "validateUserAccountAfterGoogleLogin" + " - " + "Validate google login")
                .setVolleyCallback(new NetworkCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            hideProgress();
                            JSONObject parentJson = new JSONObject(result);
                            String installModuelVal = parentJson.getString("install_module");
                            if (!installModuelVal.toString().trim().isEmpty()) {
                                CommonMethods.showWarningDialog(getActivity(), installModuelVal.toString().trim());
                            } else {
                                String status = parentJson.getJSONObject("login_user").getString("status");
                                String message = parentJson.getJSONObject("login_user").getString("message");
                                if (status.equalsIgnoreCase("success")) {
                                    int wishlistCount = Integer.parseInt(parentJson.getJSONObject("login_user").getString("wishlist_count"));
                                    String sessionData = parentJson.getJSONObject("login_user").getString("session_data");
                                    int cartCount = Integer.parseInt(parentJson.getJSONObject("login_user").getString("cart_count"));

                                    // Records a Google login and clears the other three login
                                    // kinds, both here and in GlobalClass below.
                                    AppPreferences.saveLoggedIn(activity, true);
                                    AppPreferences.saveLoggedInGoogle(activity, true);
                                    AppPreferences.saveLoginUserEmail(activity, emailAddress);
                                    AppPreferences.saveLoginUserImageUri(activity, "");
                                    AppPreferences.saveLoggedInFacebook(activity, false);
                                    AppPreferences.saveLoggedInGuest(activity, false);
                                    AppPreferences.saveLoggedInRegisteredUser(activity, false);

                                    globalClass.setLoggedInGoogle(true);
                                    globalClass.setLoggedInFacebook(false);
                                    globalClass.setRegisteredLogin(false);
                                    globalClass.setLoggedIn(true);
                                    globalClass.setGuestLogin(false);
                                    globalClass.setUserEmail(emailAddress);

                                    // The generic image is cleared first. A Google photo address,
                                    // when the account has one, is then kept in both GlobalClass
                                    // and preferences; without one the stored image address stays
                                    // empty.
                                    globalClass.setUserImageUri("");
                                    if (acct.getPhotoUrl() != null) {
                                        globalClass.setGoogleUserImageUri(acct.getPhotoUrl().toString());
                                        AppPreferences.saveLoginUserImageUri(activity, acct.getPhotoUrl().toString());
                                    }


                                    globalClass.setWishlistCount(wishlistCount);
                                    globalClass.setUserName(sessionData);
                                    globalClass.setCartCount(cartCount);

                                    AppPreferences.saveCartItemCount(activity, cartCount);
                                    AppPreferences.saveWishlistCount(activity, wishlistCount);
                                    AppPreferences.saveCartSessionAndRegisterFcm(activity, sessionData);

                                    openNextScreen();
                                } else if (status.equalsIgnoreCase("failure")) {
                                    // Shows the server's failure message as it was returned.
                                    Toast.makeText(activity, message.toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any status other than success or failure gets the generic
                                    // went-wrong toast.
                                    Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception ex) {
                            CommonMethods.showErrorDialog(getActivity(), ex);
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                        hideProgress();
                    }
                });
        // The request is asynchronous. The progress dialog shown at the top stays up until one of
        // the callbacks runs.
        NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses the window token of the focused view, with flag 0.
     */
    void hideKeyboard() {
        // Only hide the keyboard when a view has focus.
        View focusedView = this.getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Public, so other code can close the panel the same way the background tap does. It plays the
     * bottom_down animation and hides the keyboard through the fragment's root view, which closes
     * it even when no view has focus. It needs the fragment view to exist.
     */
    public void hideResetPasswordPanel() {
        hideKeyboard();
        // Hidden before the animation starts, the mirror of the opening order, where the panel is
        // shown first and then animated up.
        resetPasswordLayout.setVisibility(View.GONE);
        Animation bottomDown = AnimationUtils.loadAnimation(activity,
                R.anim.bottom_down);
        resetPasswordLayout.startAnimation(bottomDown);
        bottomDown.setDuration(AppConstants.delayMillis);
        InputMethodManager inputManager = (InputMethodManager) LoginFragment.this.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView returns null once the view is destroyed, so this must only run while the view
        // exists.
        inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }
}
