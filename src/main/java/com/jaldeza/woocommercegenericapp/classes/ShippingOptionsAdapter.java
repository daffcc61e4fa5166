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

import java.util.HashMap;
import java.util.List;

// This is used for displaying the shipping list
public final class ShippingOptionsAdapter extends ArrayAdapter<ShippingOption> {
    /**
     * The application context used for resources and operations
     */
    private Context context;

    /**
     * List of shipping options to be displayed
     */
    private List<ShippingOption> items;

    /**
     * Currently selected radio button
     */
    private RadioButton selectedRadio;

    /**
     * Position of the currently selected item
     */
    private int selectedPosition = -1;

    /**
     * Position of this group in the parent adapter
     */
    private int groupPosition;
    /**
     * Reference to the global application state
     */
    GlobalClass app;

    /**
     * Reference to the parent adapter that manages this adapter
     */
    ShippingMethodAdapter parentAdapter;

    /**
     * LayoutInflater used to create view instances from XML
     */
    private LayoutInflater inflater;

    /**
     * Constructor to initialize the adapter with context and shipping options.
     *
     * @param context       The context where the adapter is being used
     * @param groupPosition Position of this group in the parent adapter
     * @param items         List of shipping options to display
     * @param parentAdapter The parent adapter that manages this adapter
     */
    public ShippingOptionsAdapter(Context context, int groupPosition, List<ShippingOption> items, ShippingMethodAdapter
            parentAdapter) {
        // context must be a ReviewCheckoutActivity, because the click handler casts it.
        super(context, R.layout.list_checkout_radiobutton_row, items);
        this.context = context;
        // The application context must be GlobalClass, or the constructor throws.
        app = (GlobalClass) context.getApplicationContext();
        this.items = items;
        this.groupPosition = groupPosition;
        this.parentAdapter = parentAdapter;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates or reuses a view for each shipping option in the list.
     * Sets up the view with the appropriate shipping option details.
     *
     * @param position    The position of the item within the adapter's data set
     * @param convertView The old view to reuse, if possible
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the shipping option at the specified position
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ShippingOptionViewHolder holder;
        // A holder is created only when a row is inflated. The view's tag carries it for later
        // reuse.
        if (convertView == null) {
            holder = new ShippingOptionViewHolder();
            convertView = inflater.inflate(R.layout.list_checkout_radiobutton_row, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.textBoxName);
            holder.valueView = (TextView) convertView.findViewById(R.id.textBoxValue);
            holder.delayView = (TextView) convertView.findViewById(R.id.textBoxDelayTime);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(holder);
        } else {
            holder = (ShippingOptionViewHolder) convertView.getTag();
        }
        // The same cache map is captured by this row's click listener.
        final HashMap<String, String> cache = app.getCache();
        // selectedRadio is set only once, so if several items are selected, the first one bound
        // becomes the remembered selection.
        if (items.get(position).isSelected() && selectedRadio == null) {
            selectedPosition = position;
            selectedRadio = holder.radioButton;
        }
        // Set on every bind, because recycled rows keep their old checked state.
        holder.radioButton.setChecked(items.get(position).isSelected());
        holder.nameView.setText(items.get(position).getTitle());
        holder.valueView.setText(items.get(position).getValue());
        holder.delayView.setText(items.get(position).getDelayTime());
        final ShippingOptionsAdapter adapter = this;
        // A new listener is attached on each bind so that it captures this row's position.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.selectedRadio != null) {
                    // Clicking the option that is already selected skips the deselect step.
                    if (position != adapter.selectedPosition) {
                        adapter.selectedRadio.setChecked(false);
                        // selectedPosition is always set together with selectedRadio, so it is a
                        // valid index here.
                        adapter.items.get(adapter.selectedPosition).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                adapter.items.get(position).setSelected(true);
                adapter.selectedPosition = position;
                adapter.selectedRadio = (RadioButton) v;
                // Maps the option's key to its id and writes the whole map back to the application
                // object.
                cache.put(adapter.items.get(position).getKey(), adapter.items.get(position).getId());
                adapter.app.setCache(cache);
                // The parent group at groupPosition takes this id as its default shipping id.
                adapter.parentAdapter.getItem(groupPosition).setDefault_shipping_id(adapter.items.get(position).getId());
                adapter.parentAdapter.notifyDataSetChanged();
                // Closes the chooser, then the checkout screen recomputes its totals.
                adapter.parentAdapter.dismissDialog();
                ((ReviewCheckoutActivity) adapter.context).showTotalDetails("pp_shipping_method");
            }

        });
        // Clicking anywhere on the row forwards to the radio button. The layout must keep the
        // radio button as the container's first child.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) ((LinearLayout) v).getChildAt(0)).performClick();
            }
        });
        return convertView;
    }


    /**
     * ViewHolder pattern implementation for efficient list view scrolling.
     * Caches references to view components to avoid repeated findViewById() calls.
     */
    final class ShippingOptionViewHolder {
        /**
         * Text view for displaying the shipping option name
         */
        TextView nameView;

        /**
         * Text view for displaying the shipping option value
         */
        TextView valueView;

        /**
         * Text view for displaying the shipping option delay time
         */
        TextView delayView;

        /**
         * Radio button for selecting the shipping option
         */
        RadioButton radioButton;

        /**
         * Linear layout container for the view
         */
        LinearLayout container;
    }
}
