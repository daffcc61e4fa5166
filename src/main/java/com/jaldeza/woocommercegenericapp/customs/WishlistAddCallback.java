/*
 * Handles the outcome of the add-to-wishlist request that WishlistClickListener starts, and
 * reaches the adapter's context and activity, the cell's heart icon and the product through that
 * listener.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.view.animation.Animation;
import android.widget.Toast;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.MainActivity;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;

/**
 * Add callback. The icon, the toast, the flag and the menu badges all change in onLoadSucceeded.
 * onLoadFinished only stops the animation.
 */
final class WishlistAddCallback implements LoadStateListener {
    private WishlistClickListener listener;
    private Animation animation;

    WishlistAddCallback(WishlistClickListener listener, Animation animation) {
        this.listener = listener;
        this.animation = animation;
    }

    @Override
    public void onLoadSucceeded() {
        // cancel and reset end the scale_up_down animation started in onClick and return it to its
        // start; clearAnimation then detaches it from the icon.
        animation.cancel();
        animation.reset();
        listener.holder.iconMenu.clearAnimation();
        Toast.makeText(listener.adapter.context,
                CommonMethods.getLocalizedString(listener.adapter.context,
                        R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
        listener.holder.iconMenu.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
        // Setting the flag to "true" sends the next click on this product to the remove branch,
        // and a later bind draws the filled heart.
        listener.product.setWishlisted("true");
        // Refreshes the badges on the options menu held statically by MainActivity.
        CommonMethods.updateMenuBadges(listener.adapter.getContext().getApplicationContext(),
                MainActivity.optionsMenu,
                listener.adapter.activity);
    }

    @Override
    public void onLoadFinished() {
        animation.cancel();
        animation.reset();
        listener.holder.iconMenu.clearAnimation();
    }
}
