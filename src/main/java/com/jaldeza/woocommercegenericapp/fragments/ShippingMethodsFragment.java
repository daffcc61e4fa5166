/*
 * Shows the checkout shipping choices as a single-choice list, or a message in their place, built
 * from fragment arguments. onCreateView turns each Shipping_methods entry into a CheckoutOption,
 * selects any whose code matches the default code, and hands the list to a RadioOptionAdapter.
 * When shipping is not flagged available or no methods arrive, the list gets no rows and the
 * message is shown, coloured by the availability flag. The list is resized to its full content
 * height at creation and again whenever its width changes, so it shows every row without scrolling
 * on its own.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CheckoutOption;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.RadioOptionAdapter;
import com.jaldeza.woocommercegenericapp.models.checkout.Shipping_methods;

import java.util.ArrayList;

public final class ShippingMethodsFragment extends Fragment {

    /**
     * Host activity stored as a Context; it supplies the strings and colours and is passed to the
     * adapter.
     */
    private Context context;
    public ListView listView;

    /**
     * From the "shippingMethods" argument; its length is read only when shippingAvailable is "1",
     * so it must be non-null in that case.
     */
    private Shipping_methods[] methods;
    private String shippingMessage = "";
    /**
     * Only "1", ignoring case, counts as available; an absent argument leaves "", which counts as
     * unavailable.
     */
    public String shippingAvailable = "";
    /**
     * Compared, ignoring case, with each method's trimmed code to choose the preselected option.
     */
    private String defaultShipping = "";
    private LinearLayout noShippingLayout;
    private TextView noShippingText;


    @Override
    public void onAttach(Activity activity) {
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_radio_button, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        noShippingText = (TextView) view.findViewById(R.id.textBoxNoShippingMessage);
        noShippingLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoShippingMessage);
        // This default text stays only when methods are listed; the other branch replaces it with
        // shippingMessage.
        noShippingText.setText(CommonMethods.getLocalizedString(context, R.string.app_text_no_shipping_method_available));


        ArrayList<CheckoutOption> options = new ArrayList<CheckoutOption>();

        // Each of the three strings keeps its "" default when its key is absent from the
        // arguments.
        if (this.getArguments().containsKey("shippingMessage")) {
            shippingMessage = this.getArguments().getString("shippingMessage");
        }

        if (this.getArguments().containsKey("shippingAvailable")) {
            shippingAvailable = this.getArguments().getString("shippingAvailable");
        }

        if (this.getArguments().containsKey("defaultShipping")) {
            defaultShipping = this.getArguments().getString("defaultShipping");
        }

        methods = (Shipping_methods[]) this.getArguments().getSerializable("shippingMethods");
        if (shippingAvailable.equalsIgnoreCase("1") && methods.length>0) {
            for (Shipping_methods item:methods) {
                CheckoutOption checkoutOption = new CheckoutOption();
                checkoutOption.setName(item.getName());
                checkoutOption.setOptionCode(item.getCode());
                checkoutOption.setValue(item.getPrice());
                checkoutOption.setDelayTime(item.getDelay_text());
                // The method's code is trimmed but the default is not: code " flat_rate " matches
                // default "FLAT_RATE", while default " flat_rate" matches nothing. If several
                // methods share the matching code, each of them is selected.
                if (item.getCode().trim().equalsIgnoreCase(defaultShipping)) {
                    checkoutOption.setSelected(true);
                } else {
                    checkoutOption.setSelected(false);
                }
                options.add(checkoutOption);
            }
            noShippingLayout.setVisibility(View.GONE);
        } else {

            // A missing "shippingMessage" argument leaves this text empty.
            noShippingText.setText(shippingMessage);
            noShippingLayout.setVisibility(View.VISIBLE);
            // Available but with no methods gives the in-stock colour; unavailable gives the
            // out-of-stock colour.
            if (shippingAvailable.equalsIgnoreCase("1")) {
                noShippingText.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
            } else {
                noShippingText.setTextColor(ContextCompat.getColor(context, R.color.out_of_stock_color));
            }

        }
        // The adapter is set even with no options, so the list shows no rows and sizes to 0px.
        RadioOptionAdapter optionsAdapter = new RadioOptionAdapter(context, options);
        listView.setAdapter(optionsAdapter);
        expandListViewToContent(listView);
        // Rows wrap at the list's width, known once it is laid out: measure them again then, after
        // that layout pass, since a height set during it would not be laid out.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a width change triggers a re-measure; the height change this resize itself
                // causes leaves the width alone, so it does not loop.
                if (right - left != oldRight - oldLeft) {
                    // Posting defers the resize until after the current layout pass.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            expandListViewToContent(listView);
                        }
                    });
                }
            }
        });
        return view;
    }


    /**
     * Sets the list height to the sum of its rows plus dividers, so every row shows without the
     * list scrolling. For example, 3 rows of 48px with 2px dividers give 144 + 2*2 = 148px, and
     * no rows give 0px. Returns false if no adapter is set.
     */
    private static boolean expandListViewToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return false;
        }

        // get listview height
        int totalHeight = 0;
        int adapterCount = listAdapter.getCount();
        // Each row is measured at the list's width, so its texts wrap as shown; before the list is
        // laid out its width is 0 and UNSPECIFIED gives each row's unwrapped size.
        int widthSpec = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < adapterCount; i++) {
            // Passing null as the convertView makes the adapter build a fresh row for each
            // measurement.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Change ListView height
        totalHeight += listView.getDividerHeight() * Math.max(adapterCount - 1, 0);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight;
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
        return true;
    }
}
