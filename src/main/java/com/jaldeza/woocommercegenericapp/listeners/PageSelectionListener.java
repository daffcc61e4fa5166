package com.jaldeza.woocommercegenericapp.listeners;

/**
 * Notified with the new page number whenever the selection changes.
 */
public interface PageSelectionListener {
    /**
     * Fired when page number is changed.
     * @param page page number
     */
    public void onPageSelected(int page);
}
