/*
 * Shows a single-choice list whose rows come from the serialized "Items" argument. onCreateView
 * copies each Items entry into a SelectableItem, with the name, the id as its value and the
 * selected flag, then hands the list to a SingleChoiceAdapter on the layout's ListView. The
 * adapter's context is the host stored in onAttach.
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
import com.jaldeza.woocommercegenericapp.classes.SelectableItem;
import com.jaldeza.woocommercegenericapp.classes.SingleChoiceAdapter;
import com.jaldeza.woocommercegenericapp.models.Filter.Items;

import java.util.ArrayList;

public final class FilterRadioFragment extends Fragment {

	ListView listView;
	private ArrayList<Items> items = new ArrayList<>();
	private Context hostActivity;

	@Override
	public final void onAttach(Activity activity) {
		// The host must be a FragmentActivity or this cast throws ClassCastException; attach runs
		// before onCreateView, so hostActivity is set by the time the adapter is built.
		hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_filter_radio_buttons, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		SelectableItem s;
		ArrayList<SelectableItem> selecteditems = new ArrayList<SelectableItem>();

		String name = getArguments().getString("Name");
		// The "Items" argument must be a non-null ArrayList of Items, since the loop iterates it
		// directly; an empty list gives an empty ListView, and row order follows list order.
		items = (ArrayList<Items>) getArguments().getSerializable("Items");

		for (Items item : items) {
			s = new SelectableItem();
			s.setName(item.getName());
			s.setValue(item.getId());
			s.setSelected(item.getIsSelected());
			selecteditems.add(s);
		}

		SingleChoiceAdapter adapter = new SingleChoiceAdapter(hostActivity, selecteditems);
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public final void onStart() {
		super.onStart();
	}
}
