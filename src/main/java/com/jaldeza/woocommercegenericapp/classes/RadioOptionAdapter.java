/*
 * Shows CheckoutOption rows, each with a radio button, and enforces single selection by hand
 * across separate rows. The adapter remembers the chosen position and its button; a click clears
 * the previous option's flag, marks the new one, stores its option code as the shipping method in
 * GlobalClass and asks ReviewCheckoutActivity to recompute the totals. The context passed in must
 * be that activity, because the click handler casts it.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity;

import java.util.List;

/**
 * RadioOptionAdapter display checkout option list with name, value , delay time and selection button.
 * 
 */
public final class RadioOptionAdapter extends ArrayAdapter<CheckoutOption> {

    private final class ViewHolder {
        LinearLayout rowLayout;
        TextView nameText;
        TextView valueText;
        TextView delayText;
        RadioButton radioButton;
    }

	GlobalClass app;
	/**
	 * Stays -1 until a selected option is bound or a button is clicked.
	 */
	private int selectedPosition = -1;// no selection by default
	private RadioButton selectedButton; // keep track of selected option
										// radio button
	private List<CheckoutOption> options;
	private Context context;

	// Inflate and transform the provided xml layout file.
	private LayoutInflater inflater;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param objects
	 */
	public RadioOptionAdapter(Context context, List<CheckoutOption> objects) {
		super(context, R.layout.list_checkout_radiobutton_row, objects);
		this.context = context;
        // The application object holds the chosen shipping method code, so the choice outlives
        // this adapter.
        app = (GlobalClass) context.getApplicationContext();
		this.options = objects;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(final int position, View rowView, ViewGroup parent) {

		final ViewHolder holder;

		if (rowView == null) {
			holder = new ViewHolder();

			rowView = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);

			holder.nameText = (TextView) rowView.findViewById(R.id.textBoxName);
			holder.valueText = (TextView) rowView.findViewById(R.id.textBoxValue);
			holder.delayText = (TextView) rowView.findViewById(R.id.textBoxDelayTime);

			holder.radioButton = (RadioButton) rowView.findViewById(R.id.radioButton);

			holder.rowLayout = (LinearLayout) rowView.findViewById(R.id.linearLayoutListItem);
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// remember the first option shown as selected
		if (options.get(position).isSelected() && selectedButton == null) {
			// Only the first bound row whose flag is set is adopted, because selectedButton is no
			// longer null afterwards.
			selectedPosition = position;
			selectedButton = holder.radioButton;
		}

		// Set from the model on every bind, so a recycled button shows its new option's state
		// rather than the previous one's.
		holder.radioButton.setChecked(options.get(position).isSelected());

		holder.nameText.setText(options.get(position).getName());

		holder.valueText.setText(options.get(position).getValue());
		holder.delayText.setText(options.get(position).getDelayTime());

		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Clearing runs only when a different option is picked, so clicking the current
				// one just repeats the steps below; notifyDataSetChanged rebinds the visible rows
				// so that no recycled button stays checked.
				if (selectedButton != null && position != selectedPosition) {
					selectedButton.setChecked(false);
					options.get(selectedPosition).setSelected(false);
					notifyDataSetChanged();
				}
				options.get(position).setSelected(true);
				selectedPosition = position;
				selectedButton = (RadioButton) v;
                // Stores the picked option's code in the application-wide GlobalClass.
                app.setShippingMethodCode(options.get(position).getOptionCode());

				// Refresh the totals
				ReviewCheckoutActivity.class.cast(context).showTotalDetails("");
			}
		});

		// A click on the row clicks its radio button
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Assumes the radio button is the first child of the row layout; any other child
				// order makes this cast fail.
				RadioButton tempRadioButton = (RadioButton) ((LinearLayout) v).getChildAt(0);
				tempRadioButton.performClick();
			}
		});
		return rowView;
	}
}
