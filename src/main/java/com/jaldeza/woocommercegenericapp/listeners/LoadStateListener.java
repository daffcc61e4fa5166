package com.jaldeza.woocommercegenericapp.listeners;

/**
 * Brackets one page load; a finish is expected after each start.
 */
public interface LoadStateListener {
    /**
     * Fired every time a new page needs to be loaded.
     */
    public void onLoadStarted();
    /**
     * Fired when page is loaded
     */
    public void onLoadFinished();
}
