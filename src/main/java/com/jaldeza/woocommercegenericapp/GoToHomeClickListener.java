/*
 * Sends the user from the empty bag back to MainActivity with a plain intent.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.Intent;
import android.view.View;

/**
 * Go-to-home click on the empty-cart layout. It opens MainActivity without finishing this
 * activity.
 */
final class GoToHomeClickListener implements View.OnClickListener
{
    private ShoppingBagActivity activity;

    GoToHomeClickListener(final ShoppingBagActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // Built from the application context, with no flags or extras added here.
        final Intent homeIntent = new Intent(activity.appContext, MainActivity.class);
        activity.startActivity(homeIntent);
    }
}
