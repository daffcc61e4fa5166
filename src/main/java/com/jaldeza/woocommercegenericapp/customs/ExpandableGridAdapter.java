/*
 * Binds ProductItem objects to grid cells inflated from expandable_grid_item, and reuses each cell
 * through a GridItemHolder stored as the row's tag. Each bind loads the product image with Picasso
 * and sets the name, the price, an optional discount, the new and sale strips and the wishlist
 * heart. It then hides price or wishlist parts according to product flags and the stored wishlist
 * setting. Tapping the image opens the activity named by the product. Tapping the heart hands the
 * adapter, holder and product to a WishlistClickListener, whose callbacks later change the heart
 * icon and the product's wishlisted flag.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.ProductItem;
import com.jaldeza.woocommercegenericapp.classes.SquareImageView;

import java.util.List;

public final class ExpandableGridAdapter extends ArrayAdapter<ProductItem> {
    /**
     * These fields are package-private so that WishlistClickListener and its callbacks can reach
     * the context, the hosting activity and the login state through the adapter.
     */
    final Context context;
    final Activity activity;
    GlobalClass globalClass;

    public ExpandableGridAdapter(Context context, Activity activity, int resourceId,
                                 List<ProductItem> items) {
        super(context, R.layout.expandable_grid_item, items);
        this.context = context;
        this.activity = activity;
        // The cast requires the app's Application class to be GlobalClass; any other class makes
        // this constructor throw ClassCastException.
        this.globalClass = (GlobalClass) getContext().getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        GridItemHolder holder = null;
        // Final so that the click listeners created below can capture the product at this
        // position.
        final ProductItem product = getItem(position);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout animationLayout;
        // Views are looked up and the three entry animations run only when a cell is first
        // inflated; a recycled cell gets its holder back from the tag instead.
        if (convertView == null) {
            row = inflater.inflate(R.layout.expandable_grid_item, null);
            holder = new GridItemHolder();
            holder.iconMenu = (ImageView) row.findViewById(R.id.iconMenu);
            row.findViewById(R.id.btnAddToCart);
            row.findViewById(R.id.btnAddToWishlist);
            holder.centerLine = row.findViewById(R.id.viewCenterHorizontalLine);
            row.findViewById(R.id.linearlayoutGridView);
            row.findViewById(R.id.linearLayoutAddtoCart);
            holder.wishlistLayout = (LinearLayout) row.findViewById(R.id.linearLayoutWishlist);
            holder.discountLayout = (LinearLayout) row.findViewById(R.id.linearLayoutDiscountApplied);
            holder.animationView = (RelativeLayout) row.findViewById(R.id.AnimationView);
            animationLayout = (RelativeLayout) row.findViewById(R.id.AnimationView);
            holder.productImage = (SquareImageView) row.findViewById(R.id.imageViewProductImageExpandableGridItem);
            holder.nameText = (TextView) row.findViewById(R.id.textViewProductNameExpandableGridItem);
            holder.priceText = (TextView) row.findViewById(R.id.textViewProductPriceExpandableGridItem);
            holder.addToCartText = (TextView) row.findViewById(R.id.textViewAddToCart);
            holder.addToWishlistText = (TextView) row.findViewById(R.id.textViewAddToWishlist);
            holder.discountPriceText = (TextView) row.findViewById(R.id.textViewDiscountPrice);
            holder.discountPercentText = (TextView) row.findViewById(R.id.textViewDiscountPercentage);
            holder.newProductText = (TextView) row.findViewById(R.id.textViewNewProduct);
            holder.saleProductText = (TextView) row.findViewById(R.id.textViewOnSaleProduct);
            // The holder is kept as the tag so the else branch can recover it without repeating
            // the findViewById calls.
            row.setTag(holder);
            CommonMethods.animateView(holder.addToCartText);
            CommonMethods.animateView(holder.addToWishlistText);
            CommonMethods.animateView(holder.productImage);
        } else {
            row = convertView;
            holder = (GridItemHolder) row.getTag();
            // This is the same view as holder.animationView; it is looked up again because the
            // local is not kept in the holder.
            animationLayout = (RelativeLayout) row.findViewById(R.id.AnimationView);
        }

        // Final so that the anonymous touch listener below can capture it.
        final SquareImageView productImageView = holder.productImage;

        // A missing or empty address loads the error drawable directly, so a recycled cell shows
        // the error image rather than the previous product's picture. Loading into the same
        // ImageView makes Picasso replace that view's earlier request, and the context tag groups
        // the requests so they can be paused or cancelled per context.
        if (product.getImageUrl() != null && !product.getImageUrl().toString().isEmpty()) {
            Picasso.with(context).load(product.getImageUrl()).placeholder(R.drawable.placeholder)
                    .error(R.drawable.error).tag(context).into(holder.productImage);
        } else {
            Picasso.with(context).load(R.drawable.error).placeholder(R.drawable.placeholder)
                    .error(R.drawable.error).tag(context).into(holder.productImage);
        }
        holder.nameText.setText(product.getName());
        holder.priceText.setText(product.getPrice());

        holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen._10sdp));
        // The price text is reset to the larger size on every bind because the discount branch
        // below shrinks it. Without this reset, a recycled cell would keep the smaller size.
        holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen._11sdp));
        holder.addToCartText.setText(
                CommonMethods.getLocalizedString(context, R.string.app_text_add_to_cart));
        holder.addToWishlistText.setText(
                CommonMethods.getLocalizedString(context, R.string.app_text_add_to_wishlist));
        holder.newProductText.setBackgroundColor(
                ContextCompat.getColor(context, R.color.new_strip_color));
        holder.saleProductText.setBackgroundColor(
                ContextCompat.getColor(context, R.color.sale_strip_color));
        holder.newProductText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_new));
        holder.saleProductText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_sale));

        holder.discountPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen._11sdp));
        holder.discountPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen._10sdp));

        // The discount is shown only when both strings are non-null and hasDiscount accepts their
        // trimmed values. For example, a percent of " 20 " shows "20" followed by the localized
        // percent-off text.
        if (product.getDiscountPrice() != null && product.getDiscountPercent() != null &&
                CommonMethods.hasDiscount(product.getDiscountPrice().trim(), product.getDiscountPercent().trim())) {

            holder.discountPriceText.setText(product.getDiscountPrice().trim());

            String discountText = product.getDiscountPercent().trim() + CommonMethods.getLocalizedString(context,
                    R.string.app_text_percent_off);

            holder.discountPercentText.setText(discountText);
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen._10sdp));
            holder.priceText.setTextColor(
                    ContextCompat.getColor(context, R.color.dark_gary));
            // The center line becomes visible only in this branch, and its minimum width is taken
            // from the price text's measured width.
            holder.centerLine.setVisibility(View.VISIBLE);
            holder.centerLine.setMinimumWidth(holder.priceText.getMeasuredWidth());
        } else {
            // The discount text is cleared and the price colour restored so a recycled row does not
            // show the previous product's discount.
            holder.discountPriceText.setText("");
            holder.discountPercentText.setText("");
            holder.priceText.setTextColor(
                    ContextCompat.getColor(context, R.color.dark_black));
            holder.centerLine.setVisibility(View.GONE);
        }

        // A strip shows only for a flag of "1" in any case. A null flag or any other value hides
        // it, which also clears a strip left over from a recycled cell.
        if (product.getNewProduct() != null && product.getNewProduct().equalsIgnoreCase("1")) {
            holder.newProductText.setVisibility(View.VISIBLE);
        } else {
            holder.newProductText.setVisibility(View.GONE);
        }

        if (product.getOnSale() != null && product.getOnSale().equalsIgnoreCase("1")) {
            holder.saleProductText.setVisibility(View.VISIBLE);
        } else {
            holder.saleProductText.setVisibility(View.GONE);
        }

        // A "true" flag in any case gives the filled heart; a null flag or any other value gives
        // the outline.
        if (product.getWishlisted() != null) {
            if (product.getWishlisted().equalsIgnoreCase("true")) {
                holder.iconMenu.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
            } else {
                holder.iconMenu.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
            }
        } else {
            holder.iconMenu.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
        }

        // The stored wishlist setting overrides the per-product state: unless it is "1", both the
        // wishlist row and the heart are removed from the layout.
        if (AppPreferences.getWishlistActiveStatus(context).equalsIgnoreCase("1")) {
            holder.wishlistLayout.setVisibility(View.VISIBLE);
            holder.iconMenu.setVisibility(View.VISIBLE);
        } else {
            holder.wishlistLayout.setVisibility(View.GONE);
            holder.iconMenu.setVisibility(View.GONE);
        }

        // The price and discount are hidden only when the trimmed available_for_order and
        // show_price flags are both "0".
        if (product.getAvailableForOrder() != null &&
                product.getAvailableForOrder().trim().equalsIgnoreCase("0") &&
                product.getShowPrice().trim().equalsIgnoreCase("0")) {
            // INVISIBLE keeps the space these views take, so the rest of the cell does not shift
            // when the price is hidden.
            holder.priceText.setVisibility(View.INVISIBLE);
            holder.centerLine.setVisibility(View.INVISIBLE);
            holder.discountLayout.setVisibility(View.INVISIBLE);
        } else {
            // Shown again on a row recycled from a product whose price was hidden.
            holder.priceText.setVisibility(View.VISIBLE);
            holder.discountLayout.setVisibility(View.VISIBLE);
        }

        // FIT_XY stretches the image to fill the view's bounds without keeping its aspect ratio.
        holder.productImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // A new listener is attached on every bind and replaces the one from the cell's previous
        // product. CommonMethods.loadClass turns the product's activity name into the class to
        // start, and the product ID goes in under productIdKey.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonMethods.loadClass(product.getActivityName()));
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.productIdKey, product.getProductId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The listener carries this holder and this product so that the wishlist callbacks update
        // the matching icon and flag.
        holder.iconMenu.setOnClickListener(new WishlistClickListener(this, holder, product));

        // Copied to a final local so that the anonymous touch listener can capture it.
        final RelativeLayout finalAnimationLayout = animationLayout;
        // Any touch event on the overlay, not only a tap, hides it, re-enables the product image
        // and plays bottom_down. Returning true marks the event as consumed.
        holder.animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final Animation myAnim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.bottom_down);
                finalAnimationLayout.setVisibility(View.GONE);
                productImageView.setEnabled(true);
                finalAnimationLayout.startAnimation(myAnim);
                myAnim.setDuration(AppConstants.delayMillis);
                return true;
            }
        });
        return row;
    }

    /**
     * Caches one cell's views so that a recycled row skips the lookups. It is package-private
     * because WishlistClickListener and the callbacks change iconMenu through it.
     */
    final class GridItemHolder {
        ImageView iconMenu;
        View centerLine;
        RelativeLayout animationView;
        LinearLayout wishlistLayout;
        LinearLayout discountLayout;
        TextView nameText;
        TextView addToCartText;
        TextView addToWishlistText;
        TextView priceText;
        TextView discountPriceText;
        TextView discountPercentText;
        SquareImageView productImage;
        TextView newProductText;
        TextView saleProductText;
    }
}
