/*
 * Shows a list of Seller entries in a RecyclerView; each card is built from item_seller with a
 * banner, a name and a rating. The adapter keeps the caller's list itself, so item count and
 * binding both read its current contents. The screen width is read once in the constructor, and
 * each bind sizes the banner from it. Tapping the card opens the seller's details and tapping the
 * rating opens its comments; both pass the seller ID under sellerIdKey.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.SellerCommentsActivity;
import com.jaldeza.woocommercegenericapp.SellerDetailActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.models.seller.Seller;

import java.util.ArrayList;

public final class SellerAdapter extends RecyclerView.Adapter {

    private Context context;
    private Activity activity;
    private ArrayList<Seller> sellers;
    /**
     * Filled once in the constructor from the activity's default display; bind reads only its
     * widthPixels.
     */
    private final DisplayMetrics displayMetrics;

    public SellerAdapter(Context context, Activity activity,
                         ArrayList<Seller> sellers) {
        this.context = context;
        this.activity = activity;
        this.sellers = sellers;
        this.displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public int getItemCount() {
        return sellers.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so an item's ID changes whenever the list is
        // reordered.
        return position;
    }

    /**
     * The cast holds because onCreateViewHolder only creates SellerViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SellerViewHolder) holder).bind(sellers.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the parent supply layout params while RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_seller, parent, false);
        return new SellerViewHolder(view);
    }

    public final class SellerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;
        private TextView sellerNameText;
        private TextView ratingText;
        private ViewGroup container;
        private ViewGroup ratingLayout;

        public SellerViewHolder(View view) {
            super(view);
            bannerImage = (ImageView) view.findViewById(R.id.banner_item_seller);
            sellerNameText = (TextView) view.findViewById(R.id.seller_name_item_seller);
            ratingText = (TextView) view.findViewById(R.id.seller_rating_item_seller);
            container = (CardView) view.findViewById(R.id.container_item_seller);
            ratingLayout = (LinearLayout) view.findViewById(R.id.layout_seller_rating_item_seller);
        }

        public void bind(final Seller seller) {
            // The banner height is 27% of the screen width, truncated to an int. For example, a
            // 1080-pixel-wide screen gives 291.6, which is stored as 291.
            int sellerBannerHeight = (int) (displayMetrics.widthPixels * 0.27);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            sellerBannerHeight);
            bannerImage.setLayoutParams(params);
            // An exception while starting the image load (an empty address) drops the row's earlier
            // load and shows the error image; the name, rating and click handlers are still bound.
            try {
                Picasso.with(context)
                        .load(seller.getSrcBanner())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .into(bannerImage);
            } catch (Exception e) {
                Picasso.with(context).cancelRequest(bannerImage);
                bannerImage.setImageResource(R.drawable.error);
            }
            this.sellerNameText.setText(seller.getSellerName());
            this.ratingText.setText(seller.getRating());

            // The card opens SellerDetailActivity and the rating row opens SellerCommentsActivity.
            // Both start from the adapter's activity with the seller ID captured at this bind.
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(outer().activity,
                            SellerDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.sellerIdKey, seller.getSellerId());
                    intent.putExtras(bundle);
                    outer().activity.startActivity(intent);
                }
            });

            this.ratingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(outer().activity,
                            SellerCommentsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.sellerIdKey, seller.getSellerId());
                    intent.putExtras(bundle);
                    outer().activity.startActivity(intent);
                }
            });
        }

        /**
         * Gives the anonymous listeners access to the enclosing adapter, because inside them
         * "this" refers to the listener rather than the adapter.
         */
        SellerAdapter outer() {
            return SellerAdapter.this;
        }
    }
}
