/*
 * Shows a heading and a grid of products passed in the fragment's arguments. Each product is
 * turned into a ProductItem that also carries the activity name given for click handling, and the
 * grid adapter gets both the host kept at attach and the current host. When the product list is
 * empty, the grid gets no items and a layout with localized no-data and module-not-installed texts
 * is shown instead.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.ProductItem;
import com.jaldeza.woocommercegenericapp.customs.ExpandableGridAdapter;
import com.jaldeza.woocommercegenericapp.customs.ExpandableHeightGridView;
import com.jaldeza.woocommercegenericapp.models.home.Products;

import java.util.ArrayList;

public final class ProductGridFragment extends Fragment {
    /**
     * The host this instance attached to.
     */
    private FragmentActivity activity;
    /**
     * Starts empty and is replaced in onCreateView by the list from the arguments.
     */
    private ArrayList<Products> products;
    /**
     * Replaced in onCreateView by the "headingFragment" argument before it is shown.
     */
    private String heading = "Fragment Name";
    /**
     * Copied into every ProductItem built in onCreateView.
     */
    private String activityName = "";
    private TextView noDataText;
    private TextView contactAdminText;
    private LinearLayout noProductLayout;

    /**
     * Constructor to initialize products list
     */
    public ProductGridFragment() {
        this.products = new ArrayList<Products>();
    }

    /**
     * To register with an activity when it gets attached
     *
     * @param activity
     *            the host activity
     */
    @Override
    public final void onAttach(Activity activity) {
        // Kept so onCreateView can reach the fragment manager and hand the host to the grid
        // adapter.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * To create a view by inflating corresponding layout , initializing all UI components , passing data from an activity to fragment ,
     * initializing custom ExpandableGridAdapter , creating gridItem objects from each product passed in the arguments
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expandable_grid_view, container, false);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        heading = this.getArguments().getString("headingFragment");
        // The list must be present under this key: the size check below needs a non-null list.
        products = (ArrayList<Products>) this.getArguments().getSerializable("fproductDetails");
        activityName = this.getArguments().getString("activityNameForClickEvent");
        noProductLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoProductFound);
        noDataText = (TextView) rootView.findViewById(R.id.textViewNoData);
        contactAdminText = (TextView) rootView.findViewById(R.id.textViewContactAdmin);
        // Both message texts are looked up through the application context.
        noDataText.setText(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_no_data_found));
        contactAdminText.setText(CommonMethods.getLocalizedString(getActivity().getApplicationContext(), R.string.app_text_module_not_installed));
        TextView headingView = (TextView) rootView.findViewById(R.id.textViewHeadingNameFragmentExpandableGridView);
        headingView.setText(heading);
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) rootView.findViewById(R.id.gridViewFragmentExpandableGridView);
        gridView.expand(true);
        gridView.setFocusable(false);
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();
        // For example, 3 products give 3 grid items and the no-product layout is hidden; 0
        // products give an empty adapter and the layout is visible.
        if (products.size() > 0) {
            for (Products product : products) {
                // The twelve values are passed by position, so their order here must follow the
                // ProductItem constructor.
                items.add(new ProductItem(product.getId(), product.getSrc(), product.getName(), product.getPrice(), activityName,
                        product.getDiscount_price(), product.getDiscount_percentage(), product.getNew_products(), product.getOn_sale_products(),
                        product.getAvailable_for_order(), product.getShow_price(), product.getIs_in_wishlist()));
            }
            noProductLayout.setVisibility(View.GONE);
        }
        else {
            noProductLayout.setVisibility(View.VISIBLE);
        }
        // Gets both the host kept at attach and the current host.
        ExpandableGridAdapter adapter = new ExpandableGridAdapter(activity, getActivity(), R.layout.expandable_grid_item, items);
        gridView.setAdapter(adapter);
        return rootView;
    }
}
