package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.ProductActivity;
import com.jaldeza.woocommercegenericapp.fragments.RadioSelectionFragment;
import com.jaldeza.woocommercegenericapp.models.product.Items;

import java.util.List;

/**
 * Used for showing options list with radio button
 */
public final class ProductOptionAdapter extends ArrayAdapter<Items> {

    /**
     * items and optionArray are indexed by the same position, so optionArray must be at least as
     * long as items and in the same order.
     */
    private List<Items> items;
    private Context context;
    private Items[] optionArray;
    private RadioSelectionFragment optionsFragment;
    private RadioButton selectedButton;
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    /**
     * Method used for setting data and view initially
     * @param context - Calling context
     * @param optionItems - Values to show in a list
     * @param selectedArray - option array whose selection state is kept in step with the list
     * @param optionsFragment - class reference to send values back
     */
    public ProductOptionAdapter(Context context, List<Items> optionItems, Items[] selectedArray, RadioSelectionFragment optionsFragment) {
        super(context, R.layout.product_option_radiobutton_row, optionItems);
        this.context = context;
        this.items = optionItems;
        this.optionArray = selectedArray;
        this.optionsFragment = optionsFragment;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Make an instance for view holder to call elements of the row
     */
    final class OptionViewHolder {
        TextView valueText;
        RadioButton radioButton;
        ImageButton colorButton;
        LinearLayout itemLayout;
    }

    /**
     * This method will return current instance value for the element during scroll
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Viewholder initialization
        OptionViewHolder holder;

        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = inflater.inflate(R.layout.product_option_radiobutton_row,
                    parent, false);
            holder.valueText = (TextView) convertView.findViewById(R.id.textViewOptionValue);
            holder.colorButton = (ImageButton) convertView.findViewById(R.id.imageButtonOptionColor);
            holder.radioButton = (RadioButton) convertView
                    .findViewById(R.id.radioButton);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(holder);

        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        //On selecting any one from the list, other props should be unchecked. To do so the following is used.
        if ((items.get(position).getIs_selected()) && (selectedButton == null)) {
            selectedPosition = position;
            selectedButton = holder.radioButton;
            items.get(position).setIs_selected(true);
        }

        holder.radioButton.setChecked(items.get(position).getIs_selected());

        holder.valueText.setText(items.get(position).getValue());

        //Setting color for the button
        if((items.get(position).getHex_value() != null) && (!items.get(position).getHex_value().isEmpty())) {
            holder.colorButton.setVisibility(View.VISIBLE);
            holder.colorButton.setBackgroundColor(Color.parseColor(items.get(position).getHex_value()));
        }else{
            holder.colorButton.setVisibility(View.GONE);
        }

        holder.radioButton.
                setOnClickListener(new View.OnClickListener() {
                    /**
                     * listen for radio button click
                     *
                     * @param v - current view
                     */
                    @Override
                    public void onClick(View v) {
                        //make other radio buttons false and the current radio button true
                        if ((selectedButton != null) && (position != selectedPosition)) {
                            selectedButton.setChecked(false);
                            items.get(selectedPosition).setIs_selected(false);
                            optionArray[selectedPosition].setIs_selected(false);
                            notifyDataSetChanged();
                        }
                        items.get(position).setIs_selected(true);
                        optionArray[position].setIs_selected(true);
                        selectedPosition = position;
                        selectedButton = (RadioButton) v;
                        //show selected value on the textbox and hide dialog
                        optionsFragment.selectedValueView.setText(items.get(position).getValue());
                        optionsFragment.selectedValueView.setVisibility(View.VISIBLE);
                        optionsFragment.selectedValue = items.get(position).getValue();
                        optionsFragment.defaultText = items.get(position).getId();
                        optionsFragment.dismissDialog();
                        ((ProductActivity) optionsFragment.getActivity()).updateCombination();
                    }
                });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout itemLayout = (LinearLayout) v;
                // The radio button must be the row layout's first child, since a row tap is
                // forwarded to child 0 as a click.
                RadioButton currentRadioButton = (RadioButton) itemLayout.getChildAt(0);
                currentRadioButton.performClick();
            }
        });

        //Return view to be shown in list
        return convertView;
    }
}
