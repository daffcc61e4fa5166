package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.fragments.FilterMenuFragment.FilterMenuItem;

import java.util.List;

/**
 * A custom adapter for displaying filter menu items with selection counts.
 * This adapter provides a list view of filter options with optional badge counts
 * showing the number of selected filters in each category.
 */
public final class FilterMenuAdapter extends ArrayAdapter<FilterMenuItem> {
    /**
     * The application context used for resources and layout inflation
     */
    private Context context;

    /**
     * List of filter menu items to be displayed
     */
    private List<FilterMenuItem> items;

    /**
     * LayoutInflater used to create view instances from XML
     */
    private LayoutInflater inflater;

    /**
     * Constructor to initialize the adapter with context and menu items.
     *
     * @param context The context where the adapter is being used
     * @param items   List of filter menu items to display
     */
    public FilterMenuAdapter(Context context, List<FilterMenuItem> items) {
        // The same items list is read again in getView by position.
        super(context, R.layout.list_row_filter_left_menu, items);
        this.context = context;
        this.items = items;
        // The inflater comes from the context passed in, so rows take that context's theme.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * ViewHolder pattern implementation for efficient list view scrolling.
     * Caches references to view components to avoid repeated findViewById() calls.
     */
    final class FilterMenuViewHolder {
        /**
         * Text view for displaying the item name
         */
        TextView nameView;

        /**
         * Badge view for showing selection count
         */
        TextView badgeView;
    }

    /**
     * Creates or reuses a view for each item in the list.
     * Implements the ViewHolder pattern for performance optimization.
     * Sets up the view with the appropriate name and badge count.
     *
     * @param position    The position of the item within the adapter's data set
     * @param convertView The old view to reuse, if possible
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the filter menu item at the specified position
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern for efficient list scrolling
        FilterMenuViewHolder holder;
        // A holder is created only when a row is inflated. The view's tag carries it for later
        // reuse.
        if (convertView == null) {
            holder = new FilterMenuViewHolder();
            convertView = inflater.inflate(R.layout.list_row_filter_left_menu, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.textViewNameOfMenu);
            holder.badgeView = (TextView) convertView.findViewById(R.id.textViewItemBadge);
            convertView.findViewById(R.id.linearLayoutListItem);
            convertView.setTag(holder);
        } else {
            // This cast holds only because every recycled row came from the inflate branch above.
            holder = (FilterMenuViewHolder) convertView.getTag();
        }

        // Recycled rows keep their earlier state, so both branches must set the badge's visibility
        // and text. A count of 0 or below hides the badge.
        if (items.get(position).getSelectedCount() > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.valueOf(items.get(position).getSelectedCount()));
        } else {
            holder.badgeView.setVisibility(View.GONE);
            holder.badgeView.setText("0");
        }
        // The title is set on every bind, because the row may have shown another item before.
        holder.nameView.setText(items.get(position).getTitle());
        if (holder.badgeView != null) {
            CommonMethods.setViewBackground(context, holder.badgeView);
        }
        return convertView;
    }
}
