/*
 * Shows the summary card for one order: its reference, date placed, status and total, all taken
 * from a serialized order-history model in the fragment arguments. The status text is colored with
 * the server-sent color if it parses, and dark grey otherwise. A Reorder button appears only when
 * the order allows reordering, and it opens the shopping bag with the order's cart and order ids.
 * When no source activity name is passed, tapping the product area opens the order details screen.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.OrderHistoryDetailsActivity;
import com.jaldeza.woocommercegenericapp.ShoppingBagActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.order_history.Order_history;

public final class OrderHeadingFragment extends Fragment{
    private TextView placedOnView, deliveryStatusView, orderIdTitleView, placedOnTitleView, statusTitleView, totalView;
    private TextView orderIdView;
    private LinearLayout productDetailLayout;
    private Button reorderButton;
    Order_history orderHistory;
    private FragmentActivity activity;
    /**
     * Defaults to "" so the isEmpty check below still works when the "fragmentActivity" argument
     * is absent.
     */
    String sourceActivity = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_order_heading_item, container, false);

    /* Get the Order history model; which contains the order details */
        orderHistory = (Order_history) getArguments().getSerializable("orderDetails");

        /* Get the source (called) activity name, which differentiates the UI */
        if (getArguments().containsKey("fragmentActivity")) {
            sourceActivity = getArguments().getString("fragmentActivity");
        }

        placedOnView = (TextView) view.findViewById(R.id.textViewPlacedOn);
        orderIdView = (TextView) view.findViewById(R.id.textViewOrderId);
        deliveryStatusView = (TextView) view.findViewById(R.id.textViewDeliveryStatus);
        orderIdTitleView = (TextView) view.findViewById(R.id.textViewOrderIdTitle);
        placedOnTitleView = (TextView) view.findViewById(R.id.textViewPlacedOnTitle);
        totalView = (TextView) view.findViewById(R.id.textViewOrderTotal);
        statusTitleView = (TextView) view.findViewById(R.id.textViewOrderStatusTitle);

        productDetailLayout = (LinearLayout) view.findViewById(R.id.linearLayoutOrderProductDetail);

        view.findViewById(R.id.placeCard);

        reorderButton = (Button) view.findViewById(R.id.buttonReorder);

        // Title labels and the Reorder button text come from localized strings, while the values
        // below come straight from the order model.
        orderIdTitleView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_order_ref));
        placedOnTitleView.setText(CommonMethods.getLocalizedString(activity,R.string.app_text_placed));
        statusTitleView.setText(CommonMethods.getLocalizedString(activity,R.string.app_text_status));
        reorderButton.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_reorder));
        CommonMethods.animateView(productDetailLayout);
        CommonMethods.animateView(reorderButton);


        placedOnView.setText(orderHistory.getDate_added());
        orderIdView.setText(orderHistory.getOrder_number());
        deliveryStatusView.setText(orderHistory.getStatus());
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a value
        // like "#4CAF50" colors the status, and a null or malformed value falls back to #212121.
        if (orderHistory.getStatus_color() != null) {
            try {
                deliveryStatusView.setTextColor(Color.parseColor(orderHistory.getStatus_color()));
            } catch (Exception ex) {
                deliveryStatusView.setTextColor(Color.parseColor("#212121"));
            }
        } else {
            deliveryStatusView.setTextColor(Color.parseColor("#212121"));
        }



        // The button is shown only when reorder_allowed equals "1" (case-insensitive), and it is
        // hidden with GONE otherwise so it takes no space.
        if (orderHistory.getReorder_allowed().equalsIgnoreCase("1")) {
            reorderButton.setVisibility(View.VISIBLE);
            reorderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cart id and order id are passed as extras under the AppConstants keys
                    // for ShoppingBagActivity to read.
                    Intent reorderIntent = new Intent(activity, ShoppingBagActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.cartIdKey, orderHistory.getCart_id());
                    bundle.putString(AppConstants.orderIdKey, orderHistory.getOrder_id());
                    reorderIntent.putExtras(bundle);
                    startActivity(reorderIntent);
                }
            });
        } else {
            reorderButton.setVisibility(View.GONE);
        }

        // The details click handler is attached only when no source activity name was given, so in
        // that case the product area opens OrderHistoryDetailsActivity with the order id.
        if (sourceActivity.isEmpty()) {
            productDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!sourceActivity.equalsIgnoreCase("order history")) {
                        Intent detailsIntent = new Intent(activity, OrderHistoryDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.orderIdKey, orderHistory.getOrder_id());
                        detailsIntent.putExtras(bundle);
                        startActivity(detailsIntent);

                    }
                }
            });
        }
        // The total row is shown only for a non-null, non-blank total; otherwise it is removed
        // with GONE.
        if (orderHistory.getTotal() != null && !orderHistory.getTotal().trim().isEmpty()) {
            totalView.setVisibility(View.VISIBLE);
            totalView.setText(orderHistory.getTotal());
        } else {
            totalView.setVisibility(View.GONE);
            totalView.setText(orderHistory.getTotal());
        }
        return view;
    }
}
