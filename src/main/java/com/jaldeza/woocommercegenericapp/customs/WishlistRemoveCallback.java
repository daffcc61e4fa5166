/*
 * Handles the outcome of the remove-from-wishlist request that WishlistClickListener starts, and
 * reaches the adapter, the cell's heart icon and the product through that listener.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.view.animation.Animation;
import android.widget.Toast;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.MainActivity;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;

/**
 * Remove callback. The flag, toast, icon and menu badges change in onLoadSucceeded. onLoadFinished
 * only stops the animation.
 */
final class WishlistRemoveCallback implements LoadStateListener {
    private WishlistClickListener listener;
    private Animation animation;

    WishlistRemoveCallback(WishlistClickListener listener, Animation animation) {
        this.listener = listener;
        this.animation = animation;
    }

    @Override
    public void onLoadSucceeded() {
        // cancel and reset end the scale_up_down animation started in onClick and rewind it;
        // clearAnimation then detaches it from the icon.
        animation.cancel();
        animation.reset();
        listener.holder.iconMenu.clearAnimation();
        // Setting the flag to "false" sends the next click on this product to the add branch, and
        // a later bind draws the outline heart.
        listener.product.setWishlisted("false");
        Toast.makeText(listener.adapter.context,
                CommonMethods.getLocalizedString(listener.adapter.context,
                        R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
        listener.holder.iconMenu.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
        // Refreshes the badges on the options menu held statically by MainActivity, as the add
        // callback does.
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
