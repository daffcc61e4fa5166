package com.jaldeza.woocommercegenericapp.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Singleton Class for making all web service requests.
 *
 */
public final class NetworkManager {
    /**
     * One shared instance; the application context of the first getInstance call is kept for all
     * later calls.
     */
    private static NetworkManager instance;
    private RequestQueue requestQueue;
    static Context context;

    /**
     * Private constructor of class, making it ready to send web requests
     *
     * @param cntxt : Context of the activity where Network Manager is being called
     */
    private NetworkManager(Context cntxt) {
        NetworkManager.context = cntxt.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }

    /**
     * Creates and return single Instance of Network Class
     *
     * @param ctx : Context of the activity where Network Manager is being called
     * @return : Single in instance of Network Manager
     */
    public static synchronized NetworkManager getInstance(Context ctx) {
        // Once the instance exists, contexts passed in later are ignored.
        if (instance == null) {
            instance = new NetworkManager(ctx);
        }
        return instance;
    }

    /**
     * Returns instance of RequestQueue to send web requests directly
     *
     * @return : Instance of RequestQueue object
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Creates and send request, options for request and its parameters can be provided using
     * NetworkModel object.
     *
     * @param model : object of NetworkModel containing all information to be used for creating
     *              web request
     */
    public final void sendRequest(final NetworkModel model) {
        // A complete URL is sent as is; otherwise the store URL, the API base path and a query
        // string of language, currency and session values are added.
        String requestUrl = "";
        if (model.hasCompleteURL()) {
            requestUrl = model.getURL();
        } else {
            requestUrl = AppPreferences.getViewStoreUrl(context) + AppConstants.apiBasePath + model.getURL();
            // These values also go in the POST body from ParamsStringRequest. They are URL-encoded,
            // so an e-mail or session value with "&", "+", "=" or a space reaches the store whole.
            try {
                requestUrl = requestUrl + "?iso_code=" + URLEncoder.encode(AppPreferences.getLanguageCode(context), "UTF-8") + "&id_currency=" + URLEncoder.encode(AppPreferences.getCurrencyId(context), "UTF-8") + "&store_id=&email=" + URLEncoder.encode(CommonMethods.getActiveUserEmail(context), "UTF-8") + "&session_data=" + URLEncoder.encode(AppPreferences.getCartSessionData(context), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
                throw new IllegalStateException(e);
            }
        }

        // The correlation and device ids go into both the headers and every log line, so request
        // and response entries can be matched.
        final String correlationId = CommonMethods.generateRandomString();
        final String deviceId = CommonMethods.getAndroidId(context);
        model.getMessage();
        final String finalRequestUrl = requestUrl;
        ParamsStringRequest stringeRequest = new ParamsStringRequest(this,Request.Method.POST,
                requestUrl, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                // Logging failures are caught, so the success callback still runs.
                try {
                    if (AppPreferences.isLoggingEnabled(context)) {
                        String logString = model.getMessage() + "\t" + finalRequestUrl;
                        logString += "\t" + deviceId;
                        logString += "\t" + correlationId;
                        logString += "\t" + "RESPONSE PARAM";
                        logString += "\t" +  response;
                        CommonMethods.writeLog(logString, context);
                    }
                } catch (Exception e) {
                    CommonMethods.logException(context, e);
                }
                model.getVolleyCallback().onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Connection loss and timeouts open the no-internet screen; every other error type
                // shows the error dialog.
                if (model.isShowNetworkError()) {
                    if (error instanceof NoConnectionError)
                        CommonMethods.openNoInternetScreen(model.getActivity());
                    else if (error instanceof TimeoutError)
                        CommonMethods.openNoInternetScreen(model.getActivity());
                    else if (error instanceof ServerError)
                        CommonMethods.showErrorDialog(model.getActivity(), new Exception(error.fillInStackTrace()));
                    else if (error instanceof AuthFailureError)
                        CommonMethods.showErrorDialog(model.getActivity(), new Exception(error.fillInStackTrace()));
                    else if (error instanceof NetworkError)
                        CommonMethods.showErrorDialog(model.getActivity(), new Exception(error.fillInStackTrace()));
                    else if (error instanceof ParseError)
                        CommonMethods.showErrorDialog(model.getActivity(), new Exception(error.fillInStackTrace()));
                    else
                        CommonMethods.showErrorDialog(model.getActivity(), new Exception(error.fillInStackTrace()));
                }

                // The caller's error callback runs whether or not anything was shown.
                model.getVolleyCallback().onError(error);
            }
        }, model, requestUrl, deviceId, correlationId);

        // Volley's default timeout, so a store that stalls ends in a TimeoutError. A max retry
        // count of -1 means a failed attempt is not retried.
        stringeRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are never stored in or served from Volley's cache.
        stringeRequest.setShouldCache(false);
        getRequestQueue().add(stringeRequest);
    }

    /**
     * Callback Interface for StringRequest used for providing access to RequestObject.
     */
    public interface NetworkCallback {
        void onSuccess(String response);
        void onError(VolleyError error);
    }
}
