/*
 * Shows the seller card under a product: the seller name, a rating cut to three characters, links
 * to the seller's products and reviews, and a write-review link. The seller details come from the
 * fragment arguments. Only the seller id is passed on when the detail or comments screen opens.
 * The write-review link appears only for a logged-in user when the seller allows reviews, and
 * tapping it calls the host ProductActivity to show its review form.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.ProductActivity;
import com.jaldeza.woocommercegenericapp.SellerCommentsActivity;
import com.jaldeza.woocommercegenericapp.SellerDetailActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.product.Seller_details;

/**
 * Class handling the seller information,shown on the product description
 */
public final class SellerInformationFragment extends Fragment {
    /**
     * Application-wide state, used here only for the login check.
     */
    private GlobalClass globalClass;
    Seller_details sellerDetails;
    private LinearLayout sellerDetailsLayout, writeReviewLayout, viewReviewLayout;
    private TextView headingView, titleView, ratingView, viewProductsView, viewReviewView, writeReviewView;
    FragmentActivity activity;

    @Override
    public final void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        // Requires the app's Application class to be GlobalClass, or the cast throws.
        globalClass = (GlobalClass) getActivity().getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_seller_information,
                container, false);

        String headingFragment = this.getArguments().getString("headingFragment");
        // Seller details must be present, because the name, rating and review flag are read
        // without null checks.
        sellerDetails = (Seller_details) this.getArguments().getSerializable("sellerDetails");

        sellerDetailsLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutSellerDetails);
        writeReviewLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutWriteSellerReview);
        viewReviewLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutViewSellerReview);
        headingView = (TextView) myView.findViewById(R.id.textViewHeadingFragmentSellerInformation);
        titleView = (TextView) myView.findViewById(R.id.textViewCommentTextTitle);
        ratingView = (TextView) myView.findViewById(R.id.textViewCommenterRatingNumber);
        viewProductsView = (TextView) myView.findViewById(R.id.textViewViewSellerProducts);
        viewReviewView = (TextView) myView.findViewById(R.id.textViewViewSellerReview);
        writeReviewView = (TextView) myView.findViewById(R.id.textViewWriteSellerReview);
        CommonMethods.animateView(sellerDetailsLayout);
        CommonMethods.animateView(viewReviewLayout);
        CommonMethods.animateView(writeReviewLayout);
        headingView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_sold_by));
        viewReviewView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_view_review));
        writeReviewView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_write_review));
        viewProductsView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_view_seller_products));
        titleView.setText(sellerDetails.getName());

        // Truncates rather than rounds: "4.567" shows as "4.5" and "4.25" as "4.2". Strings of
        // three characters or fewer, such as "5" or "4.5", are shown as they are.
        if (sellerDetails.getRating().length() > 3) {
            ratingView.setText(sellerDetails.getRating().substring(0, 3));

        } else {

            ratingView.setText(sellerDetails.getRating());
        }


        sellerDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, SellerDetailActivity.class);
                Bundle bundle = new Bundle();
                // Both target screens receive only the seller id, under AppConstants.sellerIdKey.
                bundle.putString(AppConstants.sellerIdKey, sellerDetails.getSeller_id());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });


        viewReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, SellerCommentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.sellerIdKey, sellerDetails.getSeller_id());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // The review flag is a string compared case-insensitively with "1"; any other value, or a
        // logged-out user, hides the link.
        if (globalClass.isLoggedIn() && sellerDetails.isWriteReviewEnabled().equalsIgnoreCase("1")) {

            writeReviewLayout.setVisibility(View.VISIBLE);
            // The review form belongs to the host, so tapping requires ProductActivity as the host
            // activity.
            writeReviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ProductActivity) getActivity()).showReviewForm();

                }
            });
        } else {

            writeReviewLayout.setVisibility(View.GONE);
        }


        return myView;
    }
}
