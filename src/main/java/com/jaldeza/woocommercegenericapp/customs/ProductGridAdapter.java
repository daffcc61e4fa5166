/*
 * Shows product cards in a RecyclerView grid and routes taps to product, login and wishlist
 * actions. onBindViewHolder loads the image through Picasso, fills name and price, and chooses the
 * discount, new and sale badges, wishlist row and price visibility from the item's string flags.
 * It then attaches listeners that capture that item and holder. Image and add-to-cart taps open
 * ProductActivity. The heart icon toggles the wishlist and records the result in the item's
 * wishlisted flag, which the next bind and the next click read. Logged-out users go to the login
 * screen instead. globalApp is cast from the context passed in, so that context must be the
 * GlobalClass application object.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.CategoryProductsActivity;
import com.jaldeza.woocommercegenericapp.LoginSignupActivity;
import com.jaldeza.woocommercegenericapp.ProductActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.ProductItem;
import com.jaldeza.woocommercegenericapp.classes.SquareImageView;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;

import java.util.List;

/**
 * Every visual property that depends on the item is set in both branches on each bind, because
 * holders are recycled and would otherwise keep the previous product's state.
 */
public final class ProductGridAdapter extends RecyclerView.Adapter {
    final Context context;
    final Activity activity;
    /**
     * Held by reference, so changes made by the caller show up on the next count or bind.
     */
    private List<ProductItem> products = null;
    GlobalClass globalApp;

    public ProductGridAdapter(Context context, Activity activity, List<ProductItem> products) {
        this.context = context;
        this.activity = activity;
        this.products = products;
        // Throws ClassCastException unless context is a GlobalClass; the login checks in the click
        // listeners depend on this reference.
        globalApp = (GlobalClass) context;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ProductViewHolder viewHolder = (ProductViewHolder) holder;
        final ProductItem item = products.get(position);
        String product_image_url = item.getImageUrl();
        // The URL must be non-null. An empty string goes straight to the error drawable with no
        // network request.
        if (product_image_url.isEmpty()) {
            Picasso.with(this.context).load(R.drawable.error)
                    .into(viewHolder.productImage);
        } else {
            // The context tag lets Picasso pause or cancel all of this adapter's requests as a
            // group.
            Picasso.with(context).load(item.getImageUrl()).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(this.context).into(viewHolder.productImage);
        }

        viewHolder.productName.setText(item.getName());
        viewHolder.productPrice.setText(item.getPrice());

        // Text sizes are reapplied on every bind because the discount branch below shrinks
        // productPrice to _10sdp. Resetting it to _11sdp here restores the full size when a
        // recycled holder shows an undiscounted item.
        viewHolder.productName.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));
        viewHolder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));
        viewHolder.discountPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));
        viewHolder.discountPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));

        // Both discount strings are null-checked before trim. The discount block shows only when
        // hasDiscount also accepts the trimmed pair.
        if (item.getDiscountPrice() != null && item.getDiscountPercent() != null &&
                CommonMethods.hasDiscount(item.getDiscountPrice().trim(), item.getDiscountPercent().trim())) {
            viewHolder.discountPrice.setText(item.getDiscountPrice().trim());
            String discountPrice = item.getDiscountPercent().trim() + CommonMethods.getLocalizedString(context, R.string.app_text_percent_off);
            viewHolder.discountPercentage.setText(discountPrice);

            // With a discount, the original price turns smaller and grey and centerLine is shown
            // across it, while discountPrice carries the new price.
            viewHolder.productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));
            viewHolder.productPrice.setTextColor(ContextCompat.getColor(context, R.color.dark_gary));
            viewHolder.centerLine.setVisibility(View.VISIBLE);

            // getMeasuredWidth returns the width from the last layout pass, not the width of the
            // text just set, since no new measure has run yet.
            viewHolder.centerLine.setMinimumWidth(viewHolder.productPrice.getMeasuredWidth());
        } else {
            // Cleared rather than hidden, and the price colour restored, so stale discount text
            // from a recycled holder never shows.
            viewHolder.discountPrice.setText("");
            viewHolder.discountPercentage.setText("");
            // The colour is restored here because the discount branch sets it to dark grey on this
            // same recycled view.
            viewHolder.productPrice.setTextColor(ContextCompat.getColor(context, R.color.dark_black));
            viewHolder.centerLine.setVisibility(View.GONE);
        }

        // Only the string "1", in any case, shows the badge. A null or any other value hides it.
        // The sale badge below follows the same rule.
        if (item.getNewProduct() != null && item.getNewProduct().equalsIgnoreCase("1")) {
            viewHolder.newBadge.setText(CommonMethods.getLocalizedString(context, R.string.app_text_new));
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        if (item.getOnSale() != null && item.getOnSale().equalsIgnoreCase("1")) {
            viewHolder.saleBadge.setText(CommonMethods.getLocalizedString(context, R.string.app_text_sale));
            viewHolder.saleBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.saleBadge.setVisibility(View.GONE);
        }

        // The preference is read on every bind, so a change takes effect as rows are rebound. It
        // must return a non-null string.
        if (AppPreferences.getWishlistActiveStatus(context).equalsIgnoreCase("1")) {
            viewHolder.wishlistLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.wishlistLayout.setVisibility(View.GONE);
        }

        // The price is hidden only when the available_for_order and show_price flags both trim to
        // "0". INVISIBLE keeps its space in the layout.
        if (item.getAvailableForOrder() != null && item.getAvailableForOrder().trim().equalsIgnoreCase("0") && item.getShowPrice().trim().equalsIgnoreCase("0")) {
            viewHolder.productPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.productPrice.setVisibility(View.VISIBLE);
        }

        // The listener captures the final item, and each bind replaces it. A recycled holder
        // therefore always opens the product it currently shows.
        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.productIdKey, item.getProductId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Only "true", in any case, draws the filled pink heart. "false", null or any other value
        // draws the grey outline.
        if (item.getWishlisted() != null) {
            if (item.getWishlisted().equalsIgnoreCase("true")) {
                viewHolder.menuIcon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
            } else {
                viewHolder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
            }
        } else {
            viewHolder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
        }

        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not at bind time, so a login made after the row
                // was bound is honoured.
                if (globalApp.isLoggedIn()) {
                    // The scale animation runs while the wishlist request is in flight and is
                    // stopped in whichever callback fires.
                    final Animation animShow = AnimationUtils.loadAnimation(context, R.anim.scale_up_down);
                    viewHolder.menuIcon.startAnimation(animShow);
                    if (item.getWishlisted() != null) {
                        // Exactly "false", in any case, adds the product. Any other non-null
                        // value, such as "true", removes it.
                        if (item.getWishlisted().equalsIgnoreCase("false")) {
                            // Item state, toast and icon change in onLoadSucceeded, not
                            // onLoadFinished. Both callbacks stop the animation.
                            CommonMethods.addToWishlist(context, activity, item.getProductId(), new LoadStateListener() {
                                @Override
                                public void onLoadSucceeded() {
                                    animShow.cancel();
                                    animShow.reset();
                                    viewHolder.menuIcon.clearAnimation();
                                    // The flag is stored on the item, not the holder. The next tap
                                    // therefore takes the remove branch, and a later rebind draws
                                    // the filled heart.
                                    item.setWishlisted("true");
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
                                    viewHolder.menuIcon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
                                    // Menu badges are refreshed only when the host is
                                    // CategoryProductsActivity, using its static optionsMenu.
                                    if (activity instanceof CategoryProductsActivity) {
                                        CommonMethods.updateMenuBadges(context, CategoryProductsActivity.optionsMenu, activity);
                                    }
                                }

                                @Override
                                public void onLoadFinished() {
                                    animShow.cancel();
                                    animShow.reset();
                                    viewHolder.menuIcon.clearAnimation();
                                }
                            });
                        } else {
                            CommonMethods.removeFromWishlist(context, activity, item.getProductId(), "", "", new LoadStateListener() {
                                @Override
                                public void onLoadSucceeded() {
                                    animShow.cancel();
                                    animShow.reset();
                                    viewHolder.menuIcon.clearAnimation();
                                    // Flipping the flag back to "false" sends the next tap to the
                                    // add branch.
                                    item.setWishlisted("false");
                                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                                    viewHolder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                                    if (activity instanceof CategoryProductsActivity) {
                                        CommonMethods.updateMenuBadges(context, CategoryProductsActivity.optionsMenu, activity);
                                    }
                                }

                                @Override
                                public void onLoadFinished() {
                                    animShow.cancel();
                                    animShow.reset();
                                    viewHolder.menuIcon.clearAnimation();
                                }
                            });
                            // This runs right after the request is started, so the outline heart
                            // shows before any callback. onLoadSucceeded sets the same image
                            // again.
                            viewHolder.menuIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
                        }
                    }
                } else {
                    // Logged-out users get the login screen instead. It receives the
                    // WishlistActivity class name under loginSuccessActivityKey and the product
                    // id, so the login flow gets both the target screen and the product.
                    Intent intent = new Intent(activity, LoginSignupActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(AppConstants.loginSuccessActivityKey, AppConstants.packageName + ".WishlistActivity");
                    mBundle.putString(AppConstants.productIdKey, item.getProductId());
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                }
            }
        });

        // Any touch hides the overlay and re-enables the product image behind it. Returning true
        // consumes the event, and once the overlay is GONE it gets no more touches.
        viewHolder.animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
                viewHolder.animationView.setVisibility(View.GONE);
                viewHolder.productImage.setEnabled(true);
                viewHolder.animationView.startAnimation(animation);
                // This is set after startAnimation has already been called on the animation.
                animation.setDuration(AppConstants.delayMillis);
                return true;
            }
        });

        // The add-to-cart text and button below add nothing directly. Like the image, they open
        // ProductActivity with the product id.
        viewHolder.addToCartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.productIdKey, item.getProductId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        viewHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.productIdKey, item.getProductId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // This only adds, with empty callbacks. The item's wishlisted flag and the heart icon stay
        // as they were, so the heart still shows the old state until the flag changes.
        viewHolder.wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalApp.isLoggedIn()) {
                    CommonMethods.addToWishlist(context, activity, item.getProductId(), new LoadStateListener() {
                        @Override
                        public void onLoadSucceeded() {

                        }

                        @Override
                        public void onLoadFinished() {

                        }
                    });
                } else {
                    Intent intent = new Intent(activity, LoginSignupActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(AppConstants.loginSuccessActivityKey, AppConstants.packageName + ".WishlistActivity");
                    mBundle.putString(AppConstants.productIdKey, item.getProductId());
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                }
            }
        });

        // Same add-only behaviour as wishlistButton, for the text label beside it.
        viewHolder.wishlistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalApp.isLoggedIn()) {
                    CommonMethods.addToWishlist(context, activity, item.getProductId(), new LoadStateListener() {
                        @Override
                        public void onLoadSucceeded() {

                        }

                        @Override
                        public void onLoadFinished() {

                        }
                    });
                } else {
                    Intent intent = new Intent(activity, LoginSignupActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(AppConstants.loginSuccessActivityKey, AppConstants.packageName + ".WishlistActivity");
                    mBundle.putString(AppConstants.productIdKey, item.getProductId());
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // applies its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_grid_item, parent, false);
        return new ProductViewHolder(view);

    }

    /**
     * Inner rather than static so the constructor can read the adapter's context for localized
     * labels.
     */
    public final class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SquareImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView discountPrice;
        TextView discountPercentage;
        TextView newBadge;
        TextView saleBadge;
        RelativeLayout animationView;
        LinearLayout wishlistLayout;
        ImageView menuIcon;
        View centerLine;
        ImageButton addToCartButton;
        ImageButton wishlistButton;
        TextView addToCartText;
        TextView wishlistText;

        public ProductViewHolder(View view) {
            super(view);
            menuIcon = (ImageView) view.findViewById(R.id.iconMenu);
            addToCartButton = (ImageButton) view.findViewById(R.id.btnAddToCart);
            wishlistButton = (ImageButton) view.findViewById(R.id.btnAddToWishlist);
            centerLine = view.findViewById(R.id.viewCenterHorizontalLine);
            view.findViewById(R.id.linearlayoutGridView);
            wishlistLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWishlist);
            view.findViewById(R.id.linearLayoutAddtoCart);
            view.findViewById(R.id.linearLayoutDiscountApplied);

            // The overlay that the touch listener in onBindViewHolder hides.
            animationView = (RelativeLayout) view.findViewById(R.id.AnimationView);

            productImage = (SquareImageView) view.findViewById(R.id.imageViewProductImageExpandableGridItem);
            productName = (TextView) view.findViewById(R.id.textViewProductNameExpandableGridItem);
            productPrice = (TextView) view.findViewById(R.id.textViewProductPriceExpandableGridItem);
            addToCartText = (TextView) view.findViewById(R.id.textViewAddToCart);
            wishlistText = (TextView) view.findViewById(R.id.textViewAddToWishlist);

            discountPrice = (TextView) view.findViewById(R.id.textViewDiscountPrice);
            discountPercentage = (TextView) view.findViewById(R.id.textViewDiscountPercentage);

            newBadge = (TextView) view.findViewById(R.id.textViewNewProduct);
            saleBadge = (TextView) view.findViewById(R.id.textViewOnSaleProduct);
            // animateView is applied once per holder at creation, not on each bind, so recycled
            // rows do not repeat it.
            CommonMethods.animateView(productImage);

            CommonMethods.animateView(wishlistText);
            CommonMethods.animateView(addToCartText);

            // These labels do not depend on the product, so they are set once per holder.
            addToCartText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_cart));
            wishlistText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_add_to_wishlist));
        }

        @Override
        public void onClick(View view) {

        }
    }
}
