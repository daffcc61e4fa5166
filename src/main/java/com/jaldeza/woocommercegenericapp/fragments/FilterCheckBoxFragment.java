/*
 * Shows one filter group's items as a checkbox list: each item in the "Items" argument becomes one
 * row whose label, value, checked state and colour come from that item. The list view is reachable
 * from the package, so the filter menu can read each row's checked state back by position when
 * filters are accepted.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CheckBoxListAdapter;
import com.jaldeza.woocommercegenericapp.models.Filter.Items;

import java.util.ArrayList;

public final class FilterCheckBoxFragment extends Fragment {
    private Context context;
    private ArrayList<Items> items;
    /**
     * Assigned in onCreateView; the filter menu reads row i as the checkbox state of item i of the
     * same group.
     */
    ListView listView;

    public FilterCheckBoxFragment() {
        this.items = new ArrayList<Items>();
    }

    @Override
    public final void onAttach(Activity activity) {
        // The host activity is kept here and later passed to the checkbox adapter.
        this.context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Builds one checkbox row for each item passed in the arguments and shows them in the list view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_check_box_selection, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        ArrayList<AppPreferences> multiSelections = new ArrayList<AppPreferences>();
        String name = this.getArguments().getString("Name");
        items = (ArrayList<Items>) this.getArguments().getSerializable("Items");

        // One row per item, in the items' order, so the row positions match the group's item
        // positions.
        for (Items item : items) {
            AppPreferences selections = new AppPreferences();
            selections.setLabel(item.getName());
            selections.setValue(item.getId());
            selections.setChecked(item.getIsSelected());

            // A null or empty colour becomes an empty string, so every row gets a non-null colour.
            if (item.getColor_value() != null && !item.getColor_value().isEmpty()) {
                selections.setColor(item.getColor_value());
            }
            else {
                selections.setColor("");
            }

            multiSelections.add(selections);
        }
        CheckBoxListAdapter adapter = new CheckBoxListAdapter(context, R.layout.list_checkbox_row, multiSelections);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
