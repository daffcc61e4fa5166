package com.jaldeza.woocommercegenericapp.listeners;

/**
 * Receives the page number that a paginated list should load next.
 */
public interface PageRequestListener {
    /**
     * It is fired when new page needs to be loaded
     * @param page page number
     */
    public void onPageRequested(int page);
}
