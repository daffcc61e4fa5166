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

import java.util.List;

/**
 * This class is used for showing a custom list with radiobutton and label.
 */
public final class SingleChoiceAdapter extends ArrayAdapter<SelectableItem> {

    private List<SelectableItem> items;
    private Context context;
    private RadioButton selectedButton;
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    /**
     * This method will initially set items and view in a list
     * @param context - context where this class is called
     * @param selectableItems - List of selectable items
     */
    public SingleChoiceAdapter(Context context, List<SelectableItem> selectableItems) {
        // Clicks write the selection into the SelectableItem objects themselves, so the caller
        // reads the choice back from its own items.
        super(context, R.layout.list_radiobutton_row, selectableItems);
        this.context = context;
        this.items = selectableItems;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Class to make an instance for view holder
     */
    final class ChoiceViewHolder {
        TextView labelText;
        RadioButton radioButton;
        LinearLayout itemLayout;
    }

    /**
     * This method will return current instance value for the element during scroll
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Viewholder initialization
        ChoiceViewHolder holder;
        if (convertView == null) {
            holder = new ChoiceViewHolder();
            convertView = inflater.inflate(R.layout.list_radiobutton_row,
                    parent, false);
            holder.labelText = (TextView) convertView.findViewById(R.id.textBoxOfList);
            holder.radioButton = (RadioButton) convertView
                    .findViewById(R.id.radioButtonOfList);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        //On selecting any one from the list, other props should be unchecked. To do so the following is used.
        if ((items.get(position).isSelected()) && (selectedButton == null)) {
            selectedPosition = position;
            selectedButton = holder.radioButton;
        }

        holder.radioButton.setChecked(items.get(position).isSelected());
        holder.labelText.setText(items.get(position).getName());

        holder.radioButton.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //make other radio buttons false and the current radio button true
                        if ((selectedButton != null) && (position != selectedPosition)) {
                            selectedButton.setChecked(false);
                            items.get(selectedPosition).setSelected(false);
                            notifyDataSetChanged();
                        }
                        items.get(position).setSelected(true);
                        selectedPosition = position;
                        selectedButton = (RadioButton) v;
                    }
                });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout itemLayout = (LinearLayout) v;
                // The radio button must be the first child of the row layout, because a row tap is
                // forwarded to child 0.
                RadioButton currentRadioButton = (RadioButton) itemLayout.getChildAt(0);
                currentRadioButton.performClick();
            }
        });

        //return view to be shown in list
        return convertView;
    }
}
