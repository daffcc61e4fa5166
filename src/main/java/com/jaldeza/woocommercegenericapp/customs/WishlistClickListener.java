/*
 * Handles a tap on a grid cell's heart icon. A logged-in user gets an add or remove request,
 * depending on the product's wishlisted flag; anyone else is sent to the login screen first.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.LoginSignupActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.ProductItem;

final class WishlistClickListener implements View.OnClickListener {
    /**
     * These fields are package-private because WishlistAddCallback and WishlistRemoveCallback read
     * the adapter, the holder and the product through this listener.
     */
    final ExpandableGridAdapter adapter;
    final ExpandableGridAdapter.GridItemHolder holder;
    final ProductItem product;

    WishlistClickListener(ExpandableGridAdapter adapter, ExpandableGridAdapter.GridItemHolder holder, ProductItem product) {
        this.adapter = adapter;
        this.holder = holder;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        // The login state comes from the application-wide GlobalClass held by the adapter.
        if (adapter.globalClass.isLoggedIn()) {
            // The animation plays while the request runs; whichever callback receives the result
            // stops it.
            final Animation myAnim = AnimationUtils.loadAnimation(adapter.context,
                    R.anim.scale_up_down);
            holder.iconMenu.startAnimation(myAnim);

            // A "false" flag in any case adds the product, and any other non-null value removes
            // it. A null flag starts no request at all.
            if (product.getWishlisted() != null) {
                if (product.getWishlisted().equalsIgnoreCase("false")) {
                    // This listener is passed into the callback so that the callback can reach the
                    // adapter, holder and product when the request returns.
                    CommonMethods.addToWishlist(adapter.getContext().getApplicationContext(),
                            adapter.activity,
                            product.getProductId(),
                            new WishlistAddCallback(this, myAnim));
                } else {
                    CommonMethods.removeFromWishlist(adapter.getContext().getApplicationContext(),
                            adapter.activity,
                            product.getProductId(), "", "",
                            new WishlistRemoveCallback(this, myAnim));
                }
            }
        } else {
            // Without a login, LoginSignupActivity opens with two extras: the WishlistActivity
            // name built from AppConstants.packageName under loginSuccessActivityKey, and the
            // product ID under productIdKey.
            Intent intent = new Intent(adapter.context, LoginSignupActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.loginSuccessActivityKey,
                    AppConstants.packageName + ".WishlistActivity");
            bundle.putString(AppConstants.productIdKey, product.getProductId());
            intent.putExtras(bundle);
            adapter.context.startActivity(intent);
        }
    }
}
