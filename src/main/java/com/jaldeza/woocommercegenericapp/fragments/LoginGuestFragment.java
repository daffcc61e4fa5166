/*
 * Shows a guest checkout screen that asks only for an email address and registers it with the
 * store as a guest. On creation it pre-fills the last guest email, if one is stored, and clears
 * the guest-login flag in both AppPreferences and the application-wide GlobalClass. When Continue
 * is pressed, it hides the keyboard and validates the email. A valid email is saved and posted
 * through NetworkManager with a progress dialog showing. A "success" reply marks the session as
 * guest-only in both stores, starts fetching shipping addresses and closes the host activity.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import org.json.JSONObject;

import java.util.HashMap;

public final class LoginGuestFragment extends Fragment {
    EditText emailEditText;
    private Button continueButton;
    private TextInputLayout emailLayout;
    /**
     * Created on the first valid submit and reused on later clicks, so it may still be null when
     * hideProgressDialog runs.
     */
    ProgressDialog progressDialog;
    /**
     * Application object cast to GlobalClass; it holds the in-memory login flags that this
     * fragment keeps in step with AppPreferences.
     */
    GlobalClass globalClass;
    private FragmentActivity activity;
    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /*--This function will hide the progress dialog box--*/
    final void hideProgressDialog() {
        // The null check covers the case where no valid submit has happened yet, and the isShowing
        // check avoids dismissing a dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        globalClass= (GlobalClass) activity.getApplicationContext();
        View view = layoutInflater.inflate(R.layout.fragment_login_guest, viewGroup, false);
        final String endPointURL;

        endPointURL = AppPreferences.getViewStoreUrl(activity) + AppConstants.endpointGuestRegistration + AppConstants.appVersion;
        final String fragmentActivity;
        if (getArguments().containsKey("activityNameForSuccessfulLogin")) {
            fragmentActivity = getArguments().getString("activityNameForSuccessfulLogin");
        }

        emailEditText = (EditText) view.findViewById(R.id.editTextEmailAddress);
        emailLayout = (TextInputLayout) view.findViewById(R.id.textInputEmailAddress);
        continueButton = (Button) view.findViewById(R.id.buttonContinue);

//apply localization for guest register
        emailLayout.setHint(CommonMethods.getLocalizedString(activity, R.string.app_text_email));
        continueButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_continue_guest));

        // Pre-fills only when the stored value is non-null and not blank, and the value is trimmed
        // before it is shown.
        if ((AppPreferences.getLastGuestEmail(activity)) != null && !(AppPreferences.getLastGuestEmail(activity).toString().trim().isEmpty())) {
            emailEditText.setText(AppPreferences.getLastGuestEmail(activity).toString().trim());
        }
        /*--Setting the guest user login details--*/
        AppPreferences.saveLoggedInGuest(activity, false);
        globalClass.setGuestLogin(false);

        CommonMethods.animateView(continueButton);

        CommonMethods.applyButtonShape(activity, continueButton);
        /*--Action for register button clicked--*/
        continueButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  // Hide keyboard
                                                  View tempView = getActivity().getCurrentFocus();
                                                  if (tempView != null) {
                                                      InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                      inputMethodManager.hideSoftInputFromWindow(tempView.getWindowToken(), 0);
                                                  }

                                                  final String email = emailEditText.getText().toString().trim();
                                                  // An empty field and a malformed email each set an
                                                  // error on the field and show a toast, and neither
                                                  // sends a request.
                                                  if (!email.isEmpty()) {
                                                      if (CommonMethods.isValidEmail(email)) {
                                                          emailEditText.setError(null);

                                                          // Writes the email under "lastGuestEmail" in the
                                                          // private file "AppPrefrences" with a synchronous
                                                          // commit, before the request is sent and whatever
                                                          // its outcome.
                                                          SharedPreferences prefs = activity.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
                                                          SharedPreferences.Editor edit = prefs.edit();
                                                          edit.putString("lastGuestEmail", email);
                                                          edit.commit();

                                                          if (progressDialog == null) {
                                                              progressDialog = new ProgressDialog(activity);
                                                              progressDialog.setMessage(CommonMethods.getLocalizedString(activity, R.string.app_text_loading));
                                                              progressDialog.setIndeterminate(true);
                                                          }
                                                          progressDialog.show();
                                                          //set the values to the map
                                                          HashMap<String, String> params = new HashMap<String, String>();
                                                          params.put("email", email);
                                                          // The request body carries the entered email plus
                                                          // the "session_data" value taken from
                                                          // globalClass.getUserName().
                                                          params.put("session_data", globalClass.getUserName());
                                                          final NetworkModel networkModel = new NetworkModel(activity);
                                                          networkModel.setURL(AppConstants.endpointGuestRegistration)
                                                                  .setActivity(getActivity()).setHeaderParams(null)
                                                                  .setParams(params).
                                                                  setMessage("FragmentLoginGuest.java - onLogin_Click - Register User")
                                                                  .setVolleyCallback(new NetworkManager.NetworkCallback() {
                                                                      @Override
                                                                      public void onSuccess(String result) {

                                                                          try {
                                                                              // The dialog is dismissed before parsing, so it
                                                                              // closes even when the reply is malformed; a missing
                                                                              // key makes getString throw JSONException, which
                                                                              // goes to the error dialog below.
                                                                              hideProgressDialog();
                                                                              JSONObject jsonObject = new JSONObject(result);
                                                                              String installModule = jsonObject.getString("install_module");
                                                                              // A non-blank install_module message takes priority:
                                                                              // it is shown as a warning and status is then not
                                                                              // read.
                                                                              if (!installModule.toString().trim().isEmpty()) {
                                                                                  CommonMethods.showWarningDialog(getActivity(), installModule.toString().trim());
                                                                              } else {
                                                                                  String status = jsonObject.getString("status");
                                                                                  String message = jsonObject.getString("message");
                                                                                  if (status.equalsIgnoreCase("success")) {
                                                                                      // On success every other login type is turned off
                                                                                      // and guest login is turned on, first in
                                                                                      // AppPreferences and then in GlobalClass, with the
                                                                                      // user image cleared to "".
                                                                                      AppPreferences.saveLoggedIn(activity, false);
                                                                                      AppPreferences.saveLoggedInGuest(activity, true);
                                                                                      AppPreferences.saveLoginUserEmail(activity, email);
                                                                                      AppPreferences.saveLoginUserImageUri(activity, "");
                                                                                      AppPreferences.saveLoggedInFacebook(activity, false);
                                                                                      AppPreferences.saveLoggedInGoogle(activity, false);
                                                                                      AppPreferences.saveLoggedInRegisteredUser(activity, false);

                                                                                      globalClass.setLoggedInFacebook(false);
                                                                                      globalClass.setLoggedInGoogle(false);
                                                                                      globalClass.setRegisteredLogin(false);
                                                                                      globalClass.setLoggedIn(false);
                                                                                      globalClass.setGuestLogin(true);
                                                                                      globalClass.setUserEmail(email);
                                                                                      globalClass.setUserImageUri("");

                                                                                      // Shipping addresses are requested for the new
                                                                                      // guest, and then the host activity is finished.
                                                                                      CommonMethods.fetchShippingAddresses(getActivity().getApplicationContext(), getActivity());
                                                                                      activity.finish();
                                                                                  } else if (status.equalsIgnoreCase("failure")) {
                                                                                      // A "failure" status shows the server's message in a
                                                                                      // failure dialog and keeps the screen open.
                                                                                      CommonMethods.showFailureDialog(getActivity(), activity, message);
                                                                                  } else if (!status.equalsIgnoreCase("success") || !status.equalsIgnoreCase("failure")) {
                                                                                      // This branch is reached only when the status is
                                                                                      // neither "success" nor "failure" (compared
                                                                                      // case-insensitively), and it shows a generic error
                                                                                      // toast.
                                                                                      Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                                                  }
                                                                              }
                                                                          } catch (Exception ex) {
                                                                              CommonMethods.showErrorDialog(getActivity(), ex);
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onError(VolleyError error) {
                                                                          // A network error only closes the progress dialog
                                                                          // and shows no message from here.
                                                                          hideProgressDialog();
                                                                      }
                                                                  });
                                                          // The request is queued through the NetworkManager
                                                          // singleton built on the application context, and
                                                          // the reply arrives in the callback above.
                                                          NetworkManager.getInstance(getActivity().getApplicationContext()).sendRequest(networkModel);
                                                      } else {
                                                          emailEditText.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email));
                                                          Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_valid_email), Toast.LENGTH_SHORT).show();
                                                      }
                                                  } else {
                                                      emailEditText.setError(CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_email));
                                                      Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_enter_email), Toast.LENGTH_SHORT).show();
                                                  }
                                              }
                                          }
        );
        return view;
    }
}
