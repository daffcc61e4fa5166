/*
 * Binds the drawer's top-level rows from a list of Menu_Category_Item, choosing each row's
 * separators, label, icon and tap behaviour from its label and type. Binding also writes to the
 * data: depending on GlobalClass.isLoggedIn, a Login or Logout entry is renamed and retyped in the
 * shared list, so whoever reads that position later sees the swapped type. A tap either reports a
 * leaf row's position to the PageRequestListener or opens and closes a group's nested list. Login
 * state is read on every bind, so a change shows only once the rows are bound again.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.listeners.PageRequestListener;
import com.jaldeza.woocommercegenericapp.models.home.Menu_Category_Item;

import java.util.ArrayList;

/**
 * Top-level adapter for the navigation menu. A row with second-level entries holds a nested list
 * driven by MenuCategoryAdapter, and all nested lists share one view pool.
 */
public final class DrawerMenuAdapter extends RecyclerView.Adapter {

    PageRequestListener listener;
    /**
     * The application context is used for localized strings, dimensions, drawables and Picasso.
     * The activity itself goes only to MenuCategoryAdapter.
     */
    Context context;
    private ArrayList<Menu_Category_Item> items;
    /**
     * Created once per adapter, so the nested lists of every group row take views from, and return
     * them to, the same pool for the adapter's lifetime.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private Activity activity;
    private GlobalClass app;

    /**
     * The activity's application context must be a GlobalClass or the cast fails. The list is kept
     * by reference, so the Login/Logout renames made during binding also change the caller's
     * items.
     */
    public DrawerMenuAdapter(ArrayList<Menu_Category_Item> itemsParam, Activity activity) {
        this.items = itemsParam;
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        // Holds the same application object as context, cast so isLoggedIn can be called on it
        // during binding.
        this.app = (GlobalClass) activity.getApplicationContext();
        viewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * The listener is called when a row without second-level entries is tapped, so it must be set
     * before the menu can be clicked.
     */
    public final void setListener(PageRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // Null entries count as rows too, so every index of items is a row position.
        return items.size();
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates MenuViewHolder instances.
        MenuViewHolder holder = (MenuViewHolder) viewHolder;
        // A null entry binds nothing, and the recycled row keeps whatever it showed before.
        final Menu_Category_Item item = items.get(holder.getAdapterPosition());
        if (item != null) {
            // itemName keeps the label from before any Login/Logout swap below, so every
            // comparison in this bind uses the stored name.
            String itemName = item.getName();
            holder.title.setText(item.getName());
            // Rows are matched by their trimmed, localized label, not by type. Renaming a string
            // resource changes which row gets the separator above it.
            if(itemName.trim().
                    equalsIgnoreCase(CommonMethods.getLocalizedString(context,R.string.app_text_contact))){
                holder.aboveLine.setVisibility(View.VISIBLE);

            }else{
                holder.aboveLine.setVisibility(View.GONE);
            }

            // When logged in, the separator goes below Account and a Login row becomes Logout.
            // When logged out, it goes below Home and a Logout row becomes Login.
            if(app.isLoggedIn()){
                if(itemName.trim().
                        equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_account))){
                    holder.belowLine.setVisibility(View.VISIBLE);
                }else{
                    holder.belowLine.setVisibility(View.GONE);
                }

                if(itemName.trim().
                        equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_login))){
                    // On a later bind the stored name is already Logout, so this branch no longer
                    // matches and the row simply keeps showing Logout.
                    holder.title.setText(CommonMethods.getLocalizedString(context, R.string.app_text_logout));
                    // Name and type are written back into the item, so later binds and page
                    // requests see the swapped entry.
                    items.get(position).setName(CommonMethods.getLocalizedString(context, R.string.app_text_logout));
                    items.get(position).setType("logout");
                }
            }else{
                if(itemName.trim().
                        equalsIgnoreCase(CommonMethods.getLocalizedString(context,R.string.app_text_home))){
                    holder.belowLine.setVisibility(View.VISIBLE);
                }else{
                    holder.belowLine.setVisibility(View.GONE);
                }
                // A row stored as Logout by an earlier bind while logged in turns back into Login
                // once the user has logged out and the menu is bound again.
                if(itemName.trim().
                        equalsIgnoreCase(CommonMethods.getLocalizedString(context, R.string.app_text_logout))){
                    holder.title.setText(CommonMethods.getLocalizedString(context, R.string.app_text_login));
                    items.get(position).setName(CommonMethods.getLocalizedString(context, R.string.app_text_login));
                    items.get(position).setType("login");
                }
            }

            //Setting the menu item icons start
            try{
                // The icon comes from the type, trimmed and compared ignoring case. An untyped
                // entry named "logout" still gets the exit icon. Types not listed leave the icon
                // the recycled view already had. Any other null type ends in the catch below, so
                // no icon is set for that row.
                String itemType = item.getType();
                if(itemType==null&&item.getName().equalsIgnoreCase("logout")){
                    itemType = "logout";
                }
                // Only this comparison skips trim, so a type stored as " category" with
                // surrounding spaces gets no star icon.
                if (itemType.equalsIgnoreCase("category")) {
                    Picasso.with(context).load(R.drawable.ic_stars_grey_700_24dp).error(R.drawable.ic_stars_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("currency")) {
                    Picasso.with(context).load(R.drawable.ic_currency_on_grey_700_24dp).error(R.drawable.ic_currency_on_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("lang")) {
                    Picasso.with(context).load(R.drawable.ic_language_grey_700_24dp).error(R.drawable.ic_language_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("contactus")) {
                    Picasso.with(context).load(R.drawable.ic_contacts_grey_700_24dp).error(R.drawable.ic_contacts_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("myaccount")) {
                    Picasso.with(context).load(R.drawable.ic_account_circle_grey_700_24dp).error(R.drawable.ic_account_circle_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("cms")) {
                    Picasso.with(context).load(R.drawable.ic_info_outline_grey_700_24dp).error(R.drawable.ic_info_outline_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("home")) {
                    Picasso.with(context).load(R.drawable.ic_home_grey_700_24dp).error(R.drawable.ic_home_grey_700_24dp)
                            .into(holder.icon);
                }
                if (itemType.trim().equalsIgnoreCase("sharelog")) {
                    Picasso.with(context).load(R.drawable.ic_share_grey_700_24dp).error(R.drawable.ic_share_grey_700_24dp)
                            .into(holder.icon);
                }
                // Matches a real logout type, an untyped entry named logout, and rows retyped to
                // "logout" by the swap above.
                if (itemType.trim().equalsIgnoreCase("logout")) {
                    Picasso.with(context).load(R.drawable.ic_exit_to_app_grey_700_24dp).error(R.drawable.ic_exit_to_app_grey_700_24dp)
                            .into(holder.icon);
                }
                // Login and logout share the same icon.
                if (itemType.trim().equalsIgnoreCase("login")) {
                    Picasso.with(context).load(R.drawable.ic_exit_to_app_grey_700_24dp).error(R.drawable.ic_exit_to_app_grey_700_24dp)
                            .into(holder.icon);
                }
                // The checks are separate ifs rather than else-ifs. Because the type values all
                // differ, at most one of them loads an icon.
                if (itemType.trim().equalsIgnoreCase("sellers")) {
                    Picasso.with(context).load(R.drawable.ic_sellers).error(R.drawable.ic_sellers)
                            .into(holder.icon);
                }
            }catch (NullPointerException exception){
                // Only a NullPointerException is caught. Binding continues below, so a row without
                // a type still gets its text size, chevron and click handler.
                Log.e(this.getClass().getSimpleName(), exception.getLocalizedMessage());
            }
            //Setting the menu item icons end

            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._11sdp));
            // Rows with second-level entries get a down chevron and a fresh nested adapter on
            // every bind. Rows without them hide the chevron. Either way a recycled row's nested
            // list starts closed.
            holder.innerList.setVisibility(View.GONE);
            // The click handler repeats this null-or-empty test, so a row's chevron and what its
            // tap does always agree.
            if (item.getmSecondLevelCategory() == null || item.getmSecondLevelCategory().size() == 0) {
                holder.indicator.setVisibility(View.GONE);
            } else {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp));
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.innerList.setLayoutManager(linearLayoutManager);
                // The shared pool lets nested rows be recycled across different groups.
                holder.innerList.setRecycledViewPool(viewPool);
                // Because the nested adapter is rebuilt on each bind, it always wraps the item's
                // current second-level list.
                MenuCategoryAdapter menuCategoryAdapter = new MenuCategoryAdapter(item.getmSecondLevelCategory(), activity);
                holder.innerList.setAdapter(menuCategoryAdapter);
                // Tells the nested list that its own size does not change when its adapter's
                // content changes.
                holder.innerList.setHasFixedSize(true);
                menuCategoryAdapter.notifyDataSetChanged();
            }
            // A leaf row reports its adapter position to the listener. A group row toggles its
            // nested list and flips the chevron between down and up.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getmSecondLevelCategory() == null || item.getmSecondLevelCategory().size() == 0) {
                        // The position is read at tap time, so it reflects any moves since the row
                        // was bound. The listener gets an index into items, not the item itself.
                        listener.onPageRequested(holder.getAdapterPosition());
                    } else {
                        // Open or closed state lives only in the nested list's visibility, so it
                        // is lost when the row is bound again.
                        if (holder.innerList.getVisibility() == View.VISIBLE) {
                            holder.innerList.setVisibility(View.GONE);
                            holder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp));
                            holder.innerList.getAdapter().notifyDataSetChanged();
                        } else {
                            holder.innerList.setVisibility(View.VISIBLE);
                            holder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_up_grey600_24dp));
                            holder.innerList.getAdapter().notifyDataSetChanged();
                        }

                    }
                }
            });
        }
    }

    /**
     * Create the view holder
     *
     * @param parent    the parent ViewGroup
     * @param viewType  the view type
     * @return  the View holder for the item
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // attachToRoot is false because RecyclerView attaches the row view itself.
        view = inflater.inflate(R.layout.expandable_list_group, parent, false);
        return new MenuViewHolder(view);
    }


    /**
     * Holds the views of one menu row: label, icon, separators above and below, chevron, nested
     * list and the clickable container.
     */
    public final class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View belowLine;
        View aboveLine;
        ImageView indicator;
        /**
         * Its layout manager, pool and adapter are set only for group rows. A leaf row's list
         * stays hidden and may still hold an adapter from an earlier bind.
         */
        RecyclerView innerList;
        LinearLayout itemLayout;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // These casts assume the ids exist in expandable_list_group with these widget types.
            // If they do not, creating the holder fails here.
            this.title = (TextView) itemView.findViewById(R.id.lblListHeader);
            this.belowLine = itemView.findViewById(R.id.viewBelowHorizontalLine);
            this.aboveLine = itemView.findViewById(R.id.viewAboveHorizontalLine);
            this.icon = (ImageView) itemView.findViewById(R.id.imageViewMenuItemIcon);
            this.indicator = (ImageView) itemView.findViewById(R.id.imageViewIndicator);
            this.innerList = (RecyclerView) itemView.findViewById(R.id.inner_recycler_view);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutGroupItem);


        }
    }
}
