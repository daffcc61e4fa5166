/*
 * Renders one saved address card and routes taps on it according to the hosting screen, which the
 * "fragmentActivity" argument names. A shipping or a billing address arrives in the arguments; the
 * shipping one wins when both are present. showAddress fills the name, the optional company and
 * mobile rows, and a one-line address. In the review-checkout context the menu opens the address
 * list so another address can be picked, in Order History the menu is hidden, and elsewhere it
 * opens the edit screen for this address. Tapping the card itself sends the address to checkout,
 * but only outside review checkout and the two order-history contexts.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.AddNewShippingAddress;
import com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity;
import com.jaldeza.woocommercegenericapp.ShippingAddressActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.shipping_address.Shipping_address;

/**
 * Fragment to show the shipping or billing address depending on activity
 */
public final class ShippingAddressFragment extends Fragment {

    private LinearLayout shippingLayout, iconMenuLayout, mobileLayout, companyLayout;
    private TextView nameView, mobileView, addressView, companyView;
    private ImageView menuIcon;
    FragmentActivity activity;
    /**
     * Only one address is used at a time: every branch checks shippingAddress first and falls back
     * to billingAddress, so at least one must be supplied.
     */
    Shipping_address shippingAddress, billingAddress;
    /**
     * Context marker from the arguments, compared case-insensitively against "review checkout",
     * "Order History" and "OrderHistoryShippingAddress".
     */
    String originActivity;

    /**
     * Method to show the given address in the fragment views
     *
     * @param shipping_address address to show
     */
    private void showAddress(Shipping_address shipping_address) {

        // Setting name
        nameView.setText(shipping_address.getFirst_name() + " " + shipping_address.getLast_name() + "    ");

        // Setting the company of the user
        if (shipping_address.getCompany() != null && !shipping_address.getCompany().trim().isEmpty()) {

            // The company row is shown only for non-blank text, which is trimmed; otherwise GONE
            // removes the row from layout.
            companyLayout.setVisibility(View.VISIBLE);
            companyView.setText(shipping_address.getCompany().trim());

        } else {
            companyLayout.setVisibility(View.GONE);

        }

        // Setting the mobile number of the user
        if (shipping_address.getMobile_no() != null && !shipping_address.getMobile_no().trim().isEmpty()) {

            // The mobile row follows the same rule: it is shown only for non-blank text, which is
            // trimmed.
            mobileLayout.setVisibility(View.VISIBLE);
            mobileView.setText(shipping_address.getMobile_no().trim());

        } else {
            mobileLayout.setVisibility(View.GONE);

        }


        // Address line1, line2, city, state and pincode must be non-null because each is trimmed.
        // Blank parts drop out but their separating spaces stay, so "12 Main St", "", "Pune",
        // "MH", "India", "411001" gives "12 Main St  Pune, MH, India - 411001". Country is
        // appended as given, without trimming.
        addressView.setText((shipping_address.getAddress_line1().trim().isEmpty() ? ""
                : shipping_address.getAddress_line1().trim())
                + " "
                + (shipping_address.getAddress_line2().trim().isEmpty() ? ""
                : shipping_address.getAddress_line2().trim())
                + " "
                + (shipping_address.getCity().trim().isEmpty() ? ""
                : (shipping_address.getCity().trim() + ", "))
                + (shipping_address.getState().trim().isEmpty() ? ""
                : (shipping_address.getState().trim() + ", "))
                + (shipping_address.getCountry())
                + (shipping_address.getPincode().trim().isEmpty() ? ""
                : (" - " + shipping_address.getPincode().trim())));
    }

    @Override
    public final void onAttach(Activity activity) {

        // The cast requires a FragmentActivity host; the stored reference builds the intents
        // below.
        this.activity = (FragmentActivity) activity;

        super.onAttach(activity);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {

        // Defining the fragment layout
        final View myView = inflater.inflate(R.layout.fragment_shipping_address,
                container, false);

        // Must be present, since the context checks below call methods on it without a null check.
        originActivity = this.getArguments().getString("fragmentActivity");

        // containsKey guards each read, so an address that was not supplied stays null.
        if (this.getArguments().containsKey("shippingAddress")) {

            shippingAddress = (Shipping_address) this.getArguments().getSerializable("shippingAddress");
        }

        if (this.getArguments().containsKey("billingAddress")) {

            billingAddress = (Shipping_address) this.getArguments().getSerializable("billingAddress");
        }

        // Initializing menu image view
        menuIcon = (ImageView) myView.findViewById(R.id.iconMenu);
        // Initializing name text view
        nameView = (TextView) myView.findViewById(R.id.textViewName);
        // Initializing mobile text view
        mobileView = (TextView) myView.findViewById(R.id.textViewMobile);
        // Initializing shipping address text view
        addressView = (TextView) myView.findViewById(R.id.textViewAddress);
        // Initializing company text view
        companyView = (TextView) myView.findViewById(R.id.textViewCompany);
        // Initializing layout for shipping address
        shippingLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutShippingAddress);
        // Initializing layout for menu
        iconMenuLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutIconMenu);


        mobileLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutMobile);

        companyLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutCompany);


        // If activity is not related to order review than animating the
        // shipping address layout

        if (!originActivity.toLowerCase().equalsIgnoreCase("review checkout") &&
                !originActivity.toLowerCase().equalsIgnoreCase("Order History") &&
                !originActivity.toLowerCase().equalsIgnoreCase("OrderHistoryShippingAddress")) {
            // Calling method to animate view
            CommonMethods.animateView(shippingLayout);
        }

        // If neither address was passed, billingAddress is also null and showAddress throws.
        if (shippingAddress != null) {

            showAddress(shippingAddress);

        } else {

            showAddress(billingAddress);
        }
        // In Order History no menu listener is set and the icon is hidden.
        if (!originActivity.toLowerCase().equalsIgnoreCase("Order History")) {

            iconMenuLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Outside review checkout the menu edits this address: AddNewShippingAddress
                    // gets the address id under the shipping or billing id key.
                    if (!originActivity.toLowerCase().equalsIgnoreCase("review checkout")) {

                        Intent intent = new Intent(activity, AddNewShippingAddress.class);
                        Bundle bundle = new Bundle();
                        if (shippingAddress != null) {
                            bundle.putString(AppConstants.shippingAddressIdKey,
                                    shippingAddress.getId_shipping_address());
                        } else {
                            bundle.putString(AppConstants.billingAddressIdKey, billingAddress.getId_shipping_address());
                        }
                        // Order-history address screens pass their marker on to the edit screen.
                        // This check trims instead of lowercasing; equalsIgnoreCase already
                        // ignores case.
                        if (originActivity.trim().equalsIgnoreCase("OrderHistoryShippingAddress")) {

                            bundle.putString("fragmentActivity", "OrderHistoryShippingAddress");
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {

                        // From review checkout the menu opens the address list instead, marked as
                        // shipping or billing by which key is present.
                        Intent intent = new Intent(activity, ShippingAddressActivity.class);
                        Bundle bundle = new Bundle();
                        if (shippingAddress != null) {
                            bundle.putString(AppConstants.shippingKey, "shipping");

                        } else {

                            bundle.putString(AppConstants.billingKey, "billing");
                        }

                        intent.putExtras(bundle);
                        startActivity(intent);

                    }

                }
            });
        } else {

            menuIcon.setVisibility(View.GONE);
        }

        shippingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // These are the same three contexts as the animation check; in them the card only
                // displays the address and taps do nothing.
                if (!originActivity.toLowerCase().equalsIgnoreCase("review checkout") &&
                        !originActivity.toLowerCase().equalsIgnoreCase("Order History") &&
                        !originActivity.toLowerCase().equalsIgnoreCase("OrderHistoryShippingAddress")) {

                    Intent intent = new Intent(activity, ReviewCheckoutActivity.class);
                    // CLEAR_TOP returns to an existing ReviewCheckoutActivity in the task,
                    // finishing the screens above it, instead of stacking a new copy; the activity
                    // receives the chosen address id.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    if (shippingAddress != null) {
                        bundle.putString(AppConstants.shippingAddressIdKey,
                                shippingAddress.getId_shipping_address());
                    } else {
                        bundle.putString(AppConstants.billingAddressIdKey, billingAddress.getId_shipping_address());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);

                }

            }
        });

        return myView;
    }

}
