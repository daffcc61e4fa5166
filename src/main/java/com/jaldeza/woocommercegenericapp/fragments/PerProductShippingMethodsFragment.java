/*
 * Shows per-product shipping methods from the fragment arguments in a ListView, or a passed
 * message when there are none. onCreateView reads the "shippingMessage" and "ppShippingMethods"
 * arguments, copies the array into a list for ShippingMethodAdapter, and sets allShippingAvailable
 * while it copies. The list is then given the total height of its rows: once right away, and again
 * after any layout in which its width changes. This lets it show every row without scrolling on
 * its own. onAttach must run before onCreateView, since the adapter and the text color both use
 * the context it stores.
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
import com.jaldeza.woocommercegenericapp.classes.ShippingMethodAdapter;
import com.jaldeza.woocommercegenericapp.models.checkout.Per_product_shipping_methods;

import java.util.ArrayList;

/**
 * Lists per-product shipping methods passed under "ppShippingMethods".
 */
public final class PerProductShippingMethodsFragment extends Fragment {

    /**
     * Set in onAttach from the attaching activity; the cast to FragmentActivity throws
     * ClassCastException for any other kind of activity.
     */
    private Context context;
    /**
     * Stays empty unless the arguments hold "shippingMessage", and it is shown only when the
     * methods array is empty.
     */
    private String shippingMessage = "";
    private Per_product_shipping_methods[] shippingMethods;
    /**
     * Starts true. It turns false only when some product reports shipping_available "0" and has an
     * empty available_shippings array, so an empty methods array leaves it true.
     */
    public boolean allShippingAvailable = true;
    private ListView listView;
    private ShippingMethodAdapter adapter;
    private LinearLayout noShippingLayout;
    private TextView noShippingMessageView;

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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = layoutInflater.inflate(R.layout.fragment_pp_shipping_methods, container, false);

        listView = (ListView)view.findViewById(R.id.listView);
        noShippingMessageView = (TextView)view.findViewById(R.id.textBoxNoShippingMessage);
        noShippingLayout = (LinearLayout)view.findViewById(R.id.linearLayoutNoShippingMessage);

        ArrayList<Per_product_shipping_methods> shippingMethodList = new ArrayList<>();

        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments Bundle.
        if (getArguments().containsKey("shippingMessage")) {
            shippingMessage = getArguments().getString("shippingMessage");
        }

        // The array must be present: a null value throws at the length check.
        shippingMethods = (Per_product_shipping_methods[]) getArguments().getSerializable("ppShippingMethods");

        if (shippingMethods.length > 0) {
            // Every entry is copied in array order, so adapter rows match the array one to one.
            for (Per_product_shipping_methods list : shippingMethods) {
                shippingMethodList.add(list);
                // Both tests must hold to clear the field. For example, a flag of "0" with two
                // options keeps it true, and "0" with no options sets it false. A null flag throws
                // at equalsIgnoreCase.
                if (list.getShipping_available().equalsIgnoreCase("0")) {
                    if (list.getAvailable_shippings().length <= 0) {
                        allShippingAvailable = false;
                    }
                }
            }
            // The message box is hidden whenever at least one method exists, even if
            // allShippingAvailable has turned false.
            noShippingLayout.setVisibility(View.GONE);
        } else {
            // With no methods, the passed message is shown instead. The adapter is still set, with
            // an empty list.
            noShippingMessageView.setText(shippingMessage);
            noShippingMessageView.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
            noShippingLayout.setVisibility(View.VISIBLE);
        }
        adapter = new ShippingMethodAdapter(context, shippingMethodList);
        listView.setAdapter(adapter);

        // Gives the list a height before its first layout, from rows measured with no width limit.
        setListViewHeightToContent(listView);
        // Rows wrap at the list's width, known once it is laid out: measure them again then, after
        // that layout pass, since a height set during it would not be laid out.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a width change measures again. Setting the height changes bottom but not
                // width, so the height set by setListViewHeightToContent does not trigger another
                // pass, and the listener cannot loop.
                if (right - left != oldRight - oldLeft) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            setListViewHeightToContent(listView);
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Makes the ListView as tall as all its rows combined, so it shows every row without scrolling
     * on its own. For example, 3 rows of 60 px with 2 px dividers give 60*3 + 2*2 = 184 px, and
     * no rows give 0 px. Returns false when no adapter is set.
     */
    private static boolean setListViewHeightToContent(ListView myListView) {
        ListAdapter listAdapter = myListView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return false;
        }

        int totalHeight = 0;
        // Each row is measured at the list's width, so its texts wrap as shown; before the list is
        // laid out its width is 0 and UNSPECIFIED gives each row's unwrapped height.
        int widthSpec = myListView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED;
        // Get the total height of all the items
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // null is passed as convertView, so no row already on screen is handed to the adapter
            // for reuse while measuring.
            View listItem = listAdapter.getView(i, null, myListView);
            listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = myListView.getLayoutParams();
        // There are count - 1 dividers between rows. Math.max keeps that term at 0 for an empty
        // list, where it would otherwise subtract one divider height.
        layoutParams.height = totalHeight + (myListView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        myListView.setLayoutParams(layoutParams);
        myListView.requestLayout();
        return true;
    }
}
