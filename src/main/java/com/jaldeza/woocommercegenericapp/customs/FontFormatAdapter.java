/*
 * Fills a spinner with font choices, drawing the closed view and the dropdown rows through
 * bindView from one shared row layout, with each title rendered in the font it names. Rows are
 * recycled through a ViewHolder kept as the view's tag, so a row is inflated only when no
 * convertView is supplied.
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
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.FontFormat;

import java.util.ArrayList;
import java.util.List;

public final class FontFormatAdapter extends ArrayAdapter<FontFormat> {

	private ArrayList<FontFormat> items;
	private LayoutInflater inflater;

	/**
	 * Class constructor
	 */
	public FontFormatAdapter(Context context, int textViewResourceId, List<FontFormat> items) {
		super(context, R.layout.language_dropdown, items);
		// bindView reads items from this copy, taken once at construction, rather than from the
		// list handed to the superclass.
		this.items = new ArrayList<FontFormat>();
		this.items.addAll(items);
	}

	private View bindView(View convertView, int position) {
		ViewHolder holder = null;
		final FontFormat listItem = items.get(position);

		if (convertView == null){
			holder = new ViewHolder();
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.language_dropdown, null, false);
			holder.title = (TextView) convertView.findViewById(R.id.textViewLanguageName);
			holder.flag = (ImageView) convertView.findViewById(R.id.imageViewFlag);
			// The row layout also carries a flag image, which font rows hide.
			holder.flag.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(listItem.getTitle());
		// Set on every bind, not only at inflation, because a recycled row must switch to the font
		// of its new item.
		CommonMethods.setTextViewFont(getContext(), holder.title, listItem.getFontType());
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
