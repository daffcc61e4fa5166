/*
 * Binds the navigation drawer's menu entries (categories, languages and currencies) into a
 * RecyclerView and handles their clicks. On bind, language and currency rows show a selector icon
 * when their id matches the saved preference. A click opens CategoryProductsActivity for a
 * category or an "All" entry, switches the app language, or switches the currency and restarts the
 * activity, then closes the drawer; the click handler casts the activity to MainActivity, so the
 * adapter must be hosted there.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.CategoryProductsActivity;
import com.jaldeza.woocommercegenericapp.MainActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.home.Menu_Category_Item;

import java.util.ArrayList;

public final class MenuCategoryAdapter extends RecyclerView.Adapter{

	private ArrayList<Menu_Category_Item> items;
	Activity activity;
	Context context;

	public MenuCategoryAdapter(ArrayList<Menu_Category_Item> items, Activity activity) {
		super();
		this.items = items;
		this.activity = activity;
		// Preference lookups and intents use the application context, while activities are started
		// from the activity itself.
		context = activity.getApplicationContext();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder itemHolder = (ItemViewHolder) holder;
		// The item is read at the holder's current adapter position rather than at the position
		// parameter.
		Menu_Category_Item item  = items.get(itemHolder.getAdapterPosition());

		// A null item leaves the row's label, selector and click listener as they were.
		if (item != null) {
			String type = item.getType();
			String id = item.getId();

			// Id matches ignore case, so a row with id "EN" counts as selected when the saved code
			// is "en".
			if (type.equalsIgnoreCase("currency")) {
				if (id.equalsIgnoreCase(AppPreferences.getCurrencyId(context))) {

					itemHolder.selector.setVisibility(View.VISIBLE);
				}
				else{
					itemHolder.selector.setVisibility(View.GONE);
				}
			}
			if (type.equalsIgnoreCase("lang")) {
				if (id.equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
					itemHolder.selector.setVisibility(View.VISIBLE);
				}
				else{
					itemHolder.selector.setVisibility(View.GONE);
				}
			}

			itemHolder.label.setText(item.getName());

			// getDimension returns pixels, so the unit is COMPLEX_UNIT_PX to keep the size from
			// being scaled a second time.
			itemHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));
			itemHolder.subItemLayout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){

							// This test runs before any type check, so an entry whose name equals
							// the localized "All" text opens the product list for its id whatever
							// its type.
							if(item.getName().equalsIgnoreCase(CommonMethods.getLocalizedString(context,R.string.app_text_all))){
								String category_id = item.getId();
								Intent intent = new Intent(context, CategoryProductsActivity.class);
								Bundle b = new Bundle();
								b.putString(AppConstants.categoryIdKey, category_id);
								b.putString(AppConstants.categoryTitleKey, item.getName());
								intent.putExtras(b);
								activity.startActivity(intent);
							}
							else{
								if(item.getType()!=null&&item.getType().equalsIgnoreCase("lang")){
									// An empty id or the language already in use does nothing
									// here, so picking the current language again only closes the
									// drawer.
									if(item.getId().isEmpty()==false&&item.getId().equalsIgnoreCase(AppPreferences.getLanguageCode(context))==false){

										// Saved first so the preferences reloaded below already
										// hold the new code, after which MainActivity fetches that
										// language's details.
										AppPreferences.saveLanguageCode(context,item.getId());

										CommonMethods.setAppLocale(context,item.getId());

										MainActivity mainActivity = (MainActivity)activity;
										com.jaldeza.woocommercegenericapp.classes.GlobalClass.loadPreferences(context);
										mainActivity.fetchLanguageDetails(item.getId(),true);
									}
								}
								else{
									if(item.getType()!=null&&item.getType().equalsIgnoreCase("currency")){
										// As with languages, an empty id or the current currency
										// is ignored.
										if(item.getId().isEmpty()==false&&item.getId().equalsIgnoreCase(AppPreferences.getCurrencyId(context))==false){
												// Both id and code are saved before the restart so
												// the recreated activity picks up the new currency.
												AppPreferences.saveCurrencyId(context,item.getId());
												AppPreferences.saveCurrencyCode(context,item.getCode());
												CommonMethods.restartActivity(activity);
										}
									}
									else{
												// Any other type is treated as a product category
												// and opened by its id and name.
												Intent intent = new Intent(context, CategoryProductsActivity.class);
												Bundle b = new Bundle();
												b.putString(AppConstants.categoryIdKey, item.getId());
												b.putString(AppConstants.categoryTitleKey, item.getName());
												intent.putExtras(b);
												activity.startActivity(intent);
									}
								}
							}
							((MainActivity)activity).navigationDrawer.closeDrawer();
						}

					});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_list_item, parent, false);//Inflating the layout
		ItemViewHolder viewHolder = new ItemViewHolder(v);
		return viewHolder;
	}

	public final class ItemViewHolder extends RecyclerView.ViewHolder {


		TextView label;

		LinearLayout subItemLayout;

		ImageView selector;

		public ItemViewHolder(View itemView) {
			super(itemView);

			label = (TextView) itemView.findViewById(R.id.lblListItem);

			selector=(ImageView)itemView.findViewById(R.id.imageViewLanguageSelector);
			subItemLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutSubItem);
		}


	}
}
