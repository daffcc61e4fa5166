/*
 * Shows the checkout's payment methods as a single-choice radio list. The chosen method is tracked
 * in selectedPosition and selectedButton and mirrored in each method's is_default flag, which
 * every bind uses to check or uncheck its row; tapping either the row or its radio button moves
 * the selection.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.models.Payment.Payment_methods;

import java.util.List;

public final class PaymentMethodAdapter extends ArrayAdapter<Payment_methods> {

	private RadioButton selectedButton;
	/**
	 * -1 means nothing has been selected yet.
	 */
	private int selectedPosition = -1;
	private Context context;
	private LayoutInflater inflater;
	private List<Payment_methods> methods;

	public PaymentMethodAdapter(Context context, List<Payment_methods> result) {

		super(context, R.layout.list_checkout_radiobutton_row, result);

		this.context = context;
		methods = result;
		inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);
			holder.name = (TextView) view.findViewById(R.id.textBoxName);
			holder.value = (TextView) view.findViewById(R.id.textBoxValue);
			holder.radioButton = (RadioButton) view.findViewById(R.id.radioButton);
			holder.rowLayout = (LinearLayout) view.findViewById(R.id.linearLayoutListItem);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}

		// Checked state is taken from the model flag on each bind, so a recycled row does not keep
		// the previous row's check.
		holder.radioButton.setChecked(methods.get(position).getConfigurations().is_default());
		// The store's default counts as the first selection, so a pick clears it.
		if (selectedButton == null && methods.get(position).getConfigurations().is_default()) {
			selectedPosition = position;
			selectedButton = holder.radioButton;
		}
		
		holder.name.setText(methods.get(position).getPayment_method_name());
		holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), AppPreferences.getFontType(context)));
		holder.value.setText(methods.get(position).getPayment_method_code());
		// The method code sits in an invisible view that still takes up its layout space.
		holder.value.setVisibility(View.INVISIBLE);

		holder.radioButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Example: method 0 is the default and row 2 is tapped, so method 0's button is
				// unchecked, its flag cleared and the list redrawn, then method 2 is flagged and
				// becomes the selection. Tapping the already selected row skips this block.
				if ((selectedButton != null) && (position != selectedPosition)){
					selectedButton.setChecked(false);
					methods.get(selectedPosition).getConfigurations().setIs_default(false);
					notifyDataSetChanged();
				}
				methods.get(position).getConfigurations().setIs_default(true);
				selectedPosition = position;
				selectedButton = (RadioButton) v;
			}
		});

		holder.rowLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				LinearLayout layout = (LinearLayout) view;
				// Forwards the row tap to the radio button, so the layout's first child must be
				// the RadioButton or this cast fails.
				RadioButton radioButton = (RadioButton) layout.getChildAt(0);
				radioButton.performClick();
			}
		});

		return view;
	}

	final class ViewHolder{
		TextView name;
		TextView value;
		RadioButton radioButton;
		LinearLayout rowLayout;
	}
}
