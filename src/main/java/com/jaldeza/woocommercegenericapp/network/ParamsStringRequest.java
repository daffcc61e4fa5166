/*
 * Builds the POST request that NetworkManager sends. It adds correlation and device headers,
 * merges the language, currency, API version and user e-mail with the model's own form fields, and
 * logs the request when logging is on. Before the body is decoded as a string, any Set-Cookie
 * header in the answer is saved to shared preferences. The static NetworkManager.context is set by
 * NetworkManager's constructor and is read in getParams and parseNetworkResponse.
 */
package com.jaldeza.woocommercegenericapp.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Class extends StringRequest for managing all service call need to be set.
 */
final class ParamsStringRequest extends StringRequest {
    private NetworkModel model;
    /**
     * The full URL with its query string, kept only for the log lines.
     */
    private String url;
    private String deviceId;
    private String correlationId;

    /**
     * Constructor for Class extends the parent constructor
     *
     * @param method
     * @param url
     * @param listener
     * @param errorListener
     * @param model
     */
    ParamsStringRequest(NetworkManager networkManager, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, NetworkModel model, String finalUrl, String deviceId, String corelationId) {
        // The request always goes out as POST, whatever method value the caller passes.
        super(Request.Method.POST, url, listener, errorListener);
        this.model = model;
        this.url = finalUrl;
        this.deviceId = deviceId;
        this.correlationId = corelationId;
    }

    /* (non-Javadoc)
         * @see com.android.volley.Request#getHeaders()
         */
    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        if (model.getHeaderParams() != null)
            params.putAll(model.getHeaderParams());

        // These three are put after the model's headers, so a model header with the same name is
        // replaced.
        params.put("CorelationId", correlationId);
        params.put("DeviceId", deviceId);
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    /**
     * Returns all parameters set for current service, it also build in request version,
     * current currency and language selected to it.
     *
     * @return Map of parameters for current service call.
     */
    @Override
    protected final Map<String,String> getParams() {
        // Defaults go in first and the model's fields are merged last, so a model value for
        // iso_code, version, id_currency or email wins over the default.
        Map<String,String> params= new HashMap<>();

        if (AppPreferences.getLanguageCode(NetworkManager.context) != null && !AppPreferences.getLanguageCode(NetworkManager.context).isEmpty())
            params.put("iso_code", AppPreferences.getLanguageCode(NetworkManager.context));
        params.put("version", AppConstants.apiVersion);
        if (AppPreferences.getCurrencyId(NetworkManager.context) != null && !AppPreferences.getCurrencyId(NetworkManager.context).isEmpty())
            params.put("id_currency", AppPreferences.getCurrencyId(NetworkManager.context));
        if (!params.containsKey("email")) {
            params.put("email", CommonMethods.getActiveUserEmail(NetworkManager.context));
        }
        if (model.getParams() != null)
            params.putAll(model.getParams());

        // A logging failure is only recorded, so the parameters are still returned and the request
        // still goes out.
        try{
            if(AppPreferences.isLoggingEnabled(NetworkManager.context)) {
                String logString = model.getMessage() + "\t" + url;
                logString += "\t" + this.deviceId;
                logString += "\t" + this.correlationId;
                logString += "\t" + "REQUEST PARAM";
                logString += "\t" +  params.toString();
                CommonMethods.writeLog(logString, NetworkManager.context);

            }
        }catch(Exception e){
            CommonMethods.logException(NetworkManager.context,e);
        }

        return params;
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> responseHeaders = response.headers;
        Context context = NetworkManager.context;
        // An empty Set-Cookie value leaves the saved cookie as it was.
        if (responseHeaders.containsKey("Set-Cookie")) {
            final String cookie = responseHeaders.get("Set-Cookie");
            if (cookie.length() > 0){
                final SharedPreferences perf = context.getSharedPreferences("AppPrefrences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsPrivateEditor = perf.edit();
                prefsPrivateEditor.putString("Cookie", cookie);
                // commit() writes synchronously, so the cookie is stored before the answer reaches
                // the listener.
                prefsPrivateEditor.commit();
            }
        }

        // StringRequest decodes the body using the charset from the response headers.
        return super.parseNetworkResponse(response);
    }

}
