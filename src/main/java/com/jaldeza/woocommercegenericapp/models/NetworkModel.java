/*
 * Holds the settings of one request as plain fields and sends nothing itself. Each setter stores
 * its value and returns the same object. Only hasCompleteURL computes anything: it decides from
 * the URL prefix whether the value is already a full address.
 */
package com.jaldeza.woocommercegenericapp.models;

import android.app.Activity;
import android.content.Context;

import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries one request for NetworkManager: the endpoint (or a complete URL), the form parameters,
 * extra headers, a log message, the callback and the screens used to report network errors.
 * Every setter returns the model, so a request is built in one chain.
 */
public class NetworkModel {
    /**
     * The constructor takes the context; the activity is optional and stays null unless
     * setActivity is called.
     */
    private Context context;
    private Activity activity;
    private String URL;
    private Map<String, String> headerParams;
    /**
     * Params and header params stay null until they are set, because the model adds no defaults.
     */
    private HashMap<String, String> params;
    private String message;
    private NetworkManager.NetworkCallback volleyCallback;
    /**
     * Starts true, so error screens are shown unless a caller turns them off.
     */
    private boolean showNetworkError = true;

    public NetworkModel(Context context) {
        this.context = context;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * @param URL an endpoint name such as "appGetHome", or a complete "http(s)://" URL
     */
    public NetworkModel setURL(String URL) {
        this.URL = URL;
        return this;
    }

    public String getURL() {
        return URL;
    }

    /**
     * True when the URL given is already complete, so the store URL and API path are not added.
     */
    public boolean hasCompleteURL() {
        return URL != null && (URL.startsWith("http://") || URL.startsWith("https://"));
    }

    public NetworkModel setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public NetworkModel setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NetworkModel setVolleyCallback(NetworkManager.NetworkCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
        return this;
    }

    public NetworkManager.NetworkCallback getVolleyCallback() {
        return volleyCallback;
    }

    /**
     * @param showNetworkError false to leave a failed request to the callback alone, without the
     *                         no-internet screen or error dialog
     */
    public NetworkModel setShowNetworkError(boolean showNetworkError) {
        this.showNetworkError = showNetworkError;
        return this;
    }

    public boolean isShowNetworkError() {
        return showNetworkError;
    }
}
