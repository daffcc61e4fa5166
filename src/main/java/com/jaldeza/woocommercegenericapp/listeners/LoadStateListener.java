package com.jaldeza.woocommercegenericapp.listeners;

/**
 * Told how one wishlist request ended.
 */
public interface LoadStateListener {
    /**
     * Fired when the store accepted the request.
     */
    public void onLoadSucceeded();
    /**
     * Fired when the request ended without success: a failure answer, an error or an unreadable
     * answer.
     */
    public void onLoadFinished();
}
