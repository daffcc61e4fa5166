/*
 * Goes from the shopping bag to MainActivity on click, using the activity given at construction.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.Intent;
import android.view.View;

/**
 * Continue-shopping click. It opens MainActivity without finishing this activity.
 */
final class ContinueShoppingClickListener implements View.OnClickListener
{
    private ShoppingBagActivity activity;

    ContinueShoppingClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // The explicit intent carries no flags or extras.
        final Intent homeIntent = new Intent(activity.appContext, MainActivity.class);
        activity.startActivity(homeIntent);
    }
}
