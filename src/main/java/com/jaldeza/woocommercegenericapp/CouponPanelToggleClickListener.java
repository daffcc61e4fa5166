/*
 * Opens or closes the coupon entry panel on click and keeps its chevron icon in step with the
 * panel.
 */
package com.jaldeza.woocommercegenericapp;

import android.view.View;

import com.forzaeu.woocommercegenericapp.R;

/**
 * Toggles the coupon entry panel. The state is read from the toggle's background: the down chevron
 * means collapsed, so the panel opens and the icon flips up.
 */
final class CouponPanelToggleClickListener implements View.OnClickListener
{
    private ShoppingBagActivity activity;

    CouponPanelToggleClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // Comparing constant states matches drawables loaded from the same resource.
        if (activity.couponToggleButton.getBackground().getConstantState() == activity.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp).getConstantState()) {
            activity.couponPanel.setVisibility(View.VISIBLE);
            activity.couponToggleButton.setBackgroundResource(R.drawable.ic_chevron_up_grey600_24dp);
        }
        else {
            activity.couponPanel.setVisibility(View.GONE);
            activity.couponToggleButton.setBackgroundResource(R.drawable.ic_chevron_down_grey600_24dp);
        }
    }
}
