package com.jaldeza.woocommercegenericapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaldeza.woocommercegenericapp.OrderHistoryActivity;
import com.jaldeza.woocommercegenericapp.ShippingAddressActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

/**
 * Cancel goes back according to the fragment's arguments. Order history comes first, then a plain
 * finish when redirectActivity is set, otherwise the address list for the current address type.
 */
final class CancelClickListener implements View.OnClickListener {
    private AddShippingAddressFragment fragment;

    CancelClickListener(AddShippingAddressFragment fragmentInstance) {
        this.fragment = fragmentInstance;
    }

    @Override
    public void onClick(View v) {
        // Check whether the parent activity is set with order history or not
        if (fragment.parentActivityName != null && fragment.parentActivityName.equalsIgnoreCase("OrderHistoryShippingAddress")) {
            // Create new intent for order history activity
            Intent intent = new Intent(AddShippingAddressFragment.activity, OrderHistoryActivity.class);
            // Add new flag to start new activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Send data to order history activity with bundle data
            Bundle bundle = new Bundle();
            // CLEAR_TOP reuses an existing OrderHistoryActivity in the task instead of stacking a
            // new one above it.
            bundle.putString("activityFragment", "Shipping Address");
            intent.putExtras(bundle);
            // Start activity with new intent
            fragment.startActivity(intent);
            // Finish current activity.
            fragment.getActivity().finish();
        } else {
            // If the activity redirect is set
            if (!fragment.redirectActivity.isEmpty()) {
                // With a redirect set, this only finishes and returns to whatever activity started
                // this one.
                fragment.getActivity().finish();
            } else {
                // Create new intent for shipping / billing address activity
                Intent intent = new Intent(AddShippingAddressFragment.activity, ShippingAddressActivity.class);
                // Add new flag to start new activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Send the address type with bundle data
                Bundle bundle = new Bundle();
                // Mention type of address
                if (fragment.addressType.equalsIgnoreCase("shipping")) {
                    // Put value into bundle
                    bundle.putString(AppConstants.shippingKey, "shipping");
                } else {
                    // Put value into bundle
                    bundle.putString(AppConstants.billingKey, "billing");
                }
                intent.putExtras(bundle);
                // Start activity with new intent
                fragment.startActivity(intent);
                // finish current activity.
                fragment.getActivity().finish();
            }
        }
    }
}
