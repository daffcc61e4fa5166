/*
 * Builds a vertical stack of tappable banner images from a serialized list of banners in the
 * fragment arguments. Each banner becomes a card whose height is half the screen width, with its
 * image loaded asynchronously by Picasso and stretched to fill the card. Tapping a banner opens
 * either the category product list or a single product, chosen by its click target and keyed by
 * its target id. Banners with an empty id or an unknown target do nothing when tapped.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.CategoryProductsActivity;
import com.jaldeza.woocommercegenericapp.ProductActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.models.home.Banners;

import java.util.ArrayList;

public final class ProductBannersFragment extends Fragment{
    private FragmentActivity activity;
    /**
     * Replaced in onCreateView by the list passed in the arguments.
     */
    private ArrayList<Banners> banners = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        final View view = layoutInflater.inflate(R.layout.fragment_products_listing1, container, false);

        FragmentManager childFragmentManager = activity.getSupportFragmentManager();
        ViewGroup.LayoutParams layoutParams;
        String requestType = getArguments().getString("requestType");
        String headingImageUrl;
        String headingText = getArguments().getString("headingFragment");
        // Reads the list under the key "topBannnerDetails" with an unchecked cast; a missing key
        // gives null, and the loop then throws NullPointerException.
        banners = (ArrayList<Banners>) getArguments().getSerializable("topBannnerDetails");
        // Get the layout that holds the banners
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutOuter);
        for (Banners banner : banners) {
            headingImageUrl = banner.getSrc();
         // Target id, click target and title are trimmed here so the click handler compares and
         // passes clean values.
         final   String targetId = banner.getTarget_id().trim();
          final   String clickTarget = banner.getClick_target().trim();
            final String bannerTitle = banner.getTitle().trim();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            double max = 2;
            // widthPixels is divided by 2.0, so a 1080 px wide screen gives 540 px banners, and a
            // width of 1081 gives 540.5, which the int casts truncate to 540.
            double maxImageHeight = (displayMetrics.widthPixels / max);

            // Create a card view for the banner
            CardView cardView = new CardView(activity);
            LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) maxImageHeight);

            // Parameters for the cardview
            float cornerRadius = 3;
            float cardElevation = 5;
            cardView.setRadius(cornerRadius);
            cardView.setCardElevation(cardElevation);
            int margin = 10;
            cardLayoutParams.setMargins(margin, margin, margin, margin);

            cardView.setLayoutParams(cardLayoutParams);

            // Create a linear layout that would be added to the card view
            LinearLayout customizationLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams customLinearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) maxImageHeight);
            customizationLayout.setOrientation(LinearLayout.VERTICAL);
            customizationLayout.setLayoutParams(customLinearLayoutParams);

            ImageView imageView = new ImageView(activity);

            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) maxImageHeight);
            imageView.setLayoutParams(layoutParams);
            // FIT_XY stretches the image to exactly the view's size without keeping its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            customizationLayout.addView(imageView);
            cardView.addView(customizationLayout);

            linearLayout.addView(cardView);

            // Picasso loads the image in the background and shows R.drawable.error if the load
            // fails.
            Picasso.with(activity).load(headingImageUrl).error(R.drawable.error).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click does nothing unless the target id is non-empty and the click target
                    // is "category" or "product" (case-insensitive), each of which starts its own
                    // activity with the id as an extra.
                    if (!targetId.isEmpty()) {
                        if (!clickTarget.isEmpty() && clickTarget.trim().equalsIgnoreCase("category")) {
                            /* Start the CategoryProductsActivity during banner clicking*/
                            Intent intent=new Intent(activity,CategoryProductsActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putString(AppConstants.categoryIdKey,targetId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (!clickTarget.isEmpty() && clickTarget.trim().equalsIgnoreCase("product")) {
                            /* Start the ProductActivity during banner clicking*/
                            Intent intent=new Intent(activity,ProductActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putString(AppConstants.productIdKey,targetId);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    }
                }
            });
        }
        return view;
    }
}
