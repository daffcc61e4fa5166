/*
 * Opens or closes the voucher panel on each click by comparing the toggle button's background with
 * the down-chevron drawable through their ConstantState, then swapping the chevron. The background
 * is the panel's only state: down means closed, so a click shows the panel and its label and sets
 * the up chevron.
 */
package com.jaldeza.woocommercegenericapp;

import android.view.View;

import com.forzaeu.woocommercegenericapp.R;

/**
 * Toggles the voucher panel and its label together, reading the state from the toggle's chevron
 * the same way the coupon toggle does.
 */
final class VoucherPanelToggleClickListener implements View.OnClickListener
{
    private ShoppingBagActivity activity;

    VoucherPanelToggleClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // Any background other than the down chevron, not only the up one, is treated as open and
        // leads to hiding.
        if (activity.voucherToggleButton.getBackground().getConstantState() == activity.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp).getConstantState()) {
            activity.voucherPanel.setVisibility(View.VISIBLE);
            activity.voucherLabelLayout.setVisibility(View.VISIBLE);
            activity.voucherToggleButton.setBackgroundResource(R.drawable.ic_chevron_up_grey600_24dp);
        }
        else {
            activity.voucherPanel.setVisibility(View.GONE);
            activity.voucherLabelLayout.setVisibility(View.GONE);
            activity.voucherToggleButton.setBackgroundResource(R.drawable.ic_chevron_down_grey600_24dp);
        }
    }
}
