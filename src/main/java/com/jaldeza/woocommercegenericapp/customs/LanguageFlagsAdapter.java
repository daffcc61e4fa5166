/*
 * Fills a language spinner where each row shows a flag image and the language name, with the
 * closed view and the dropdown both built by bindView. Flag images are looked up by drawable
 * resource name at bind time, and row views are reused through a ViewHolder tag.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.language.LanguageFlags;

import java.util.ArrayList;

public final class LanguageFlagsAdapter extends ArrayAdapter<LanguageFlags> {

	private ArrayList<LanguageFlags> items;
	private LayoutInflater inflater;


	/**
	 * Class constructor
	 */
	public LanguageFlagsAdapter(Context context, int textViewResourceId, ArrayList<LanguageFlags> items) {
		super(context, R.layout.language_dropdown, items);
		this.items = new ArrayList<LanguageFlags>();
		this.items.addAll(items);
	}

	/**
	 * Resolves a drawable name to its resource id in this app's package; getIdentifier returns 0
	 * when no drawable has that name, and R.drawable.bg is kept only if the lookup throws.
	 */
	private static int getDrawableId(Context c, String name){
	    int i = R.drawable.bg;
	    try{
	    	i = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	    }catch(Exception e){

	    }
	    return i;
	}

	private View bindView(View convertView, int position) {

		ViewHolder holder = null;
		final LanguageFlags flags = items.get(position);

		if (convertView == null){
			holder = new ViewHolder();
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.language_dropdown, null, false);
			holder.title = (TextView) convertView.findViewById(R.id.textViewLanguageName);
			holder.flag = (ImageView) convertView.findViewById(R.id.imageViewFlag);
			// The font comes from the saved app preference and is the same for every row, so it is
			// applied once at inflation and stays through recycling.
			CommonMethods.setTextViewFont(getContext(), holder.title, AppPreferences.getFontType(getContext()));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Flag and name are rebound on every call so a recycled row shows its new item.
		holder.flag.setImageResource(getDrawableId(getContext(), flags.getFlagSrc()));
		holder.title.setText(flags.getLanguageName());

		return convertView;
	}


	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(convertView, position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return bindView(convertView, position);
	}

	final class ViewHolder{
		ImageView flag;
		TextView title;
	}
}
