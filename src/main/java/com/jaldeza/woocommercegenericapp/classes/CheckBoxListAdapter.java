/*
 * Binds a list of AppPreferences items to checkbox rows, each showing a label and, when the item
 * has a parseable colour, a colour swatch. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag and rebinds every child on each call. Toggling a checkbox writes the new state
 * into the item at that position, so the checked flags accumulate in the same list that was passed
 * to the constructor.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;

import java.util.List;

/**
 * CheckBoxListAdapter which is used to inflate checkBox with label on the view.
 * 
 */
public final class CheckBoxListAdapter extends ArrayAdapter<AppPreferences> {

	/**
	 * Cached child views of one row, kept as the row's tag so that a recycled row skips the
	 * findViewById lookups.
	 */
	final class ViewHolder {
		LinearLayout parentLayout;
		TextView label;
		ImageButton colorSwatch;
		CheckBox checkBox;
	}

	private List<AppPreferences> items = null;
	private Context context;

	public CheckBoxListAdapter(Context context, int textViewResourceId, List<AppPreferences> objects) {
		super(context, R.layout.list_checkbox_row, objects);
		// The same list is handed to ArrayAdapter, so getItem(position) and items.get(position)
		// return the same object.
		this.items = objects;
		this.context = context;
	}

	@Override
	public final View getView(final int position, View rowView, ViewGroup parent) {

		final ViewHolder holder;
		AppPreferences appPrefs = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.list_checkbox_row, null);
			holder = new ViewHolder();
			holder.label = (TextView) rowView.findViewById(R.id.textBoxOfList);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxOfList);
            holder.colorSwatch = (ImageButton) rowView.findViewById(R.id.imageButtonColor);
			holder.parentLayout = (LinearLayout) rowView.findViewById(R.id.linearLayoutParent);
			holder.checkBox.setTag(position);
			// The tint is applied only when a row is first inflated; recycled rows keep it.
			CommonMethods.applyButtonTint(context, holder.checkBox);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

        // Show the colour swatch only for a valid colour value
        try {
            // A value that Color.parseColor rejects, such as "blue-ish", throws
            // IllegalArgumentException, which the catch below handles by hiding the swatch.
            if (!(items.get(position).getColor() == null) && !items.get(position).getColor().isEmpty()) {
                holder.colorSwatch.setVisibility(View.VISIBLE);
                holder.colorSwatch.setBackgroundColor(Color.parseColor(items.get(position).getColor()));
            } else {
                holder.colorSwatch.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.colorSwatch.setVisibility(View.GONE);
        }

		// The old listener is removed first so that setChecked on a recycled row does not fire the
		// previous position's listener and write this state into another item.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(items.get(position).isChecked());

		holder.label.setText(appPrefs.getLabel());

		// The listener captures this row's position, so a toggle updates only that item's checked
		// flag.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					items.get(position).setChecked(true);
				else
					items.get(position).setChecked(false);
			}
		});

		// A click on the row clicks its checkbox
		holder.parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Assumes the checkbox is the first child of the row layout; any other child order
				// makes this cast fail.
				CheckBox tempCheckBox = (CheckBox) ((LinearLayout) v).getChildAt(0);
				tempCheckBox.performClick();
			}
		});
		return rowView;
	}
}
