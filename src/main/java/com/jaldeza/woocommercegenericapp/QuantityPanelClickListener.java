/*
 * Routes any tap on the quantity panel to hideUpdateQuantityPanel, the same call the checkbox
 * listeners and the update button make.
 */
package com.jaldeza.woocommercegenericapp;

import android.view.View;

/**
 * A tap on the quantity panel itself closes it and hides the keyboard.
 */
final class QuantityPanelClickListener implements View.OnClickListener
{
    private ShoppingBagActivity activity;

    QuantityPanelClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        activity.hideUpdateQuantityPanel();
    }
}
