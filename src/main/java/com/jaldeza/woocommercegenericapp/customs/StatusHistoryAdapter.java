/*
 * Renders an order's status history, one row per entry showing its date and status text, with the
 * status colored by the entry's own color string. Rows are recycled through a ViewHolder tag.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.models.order_history_details.Status_history;

import java.util.List;

public final class StatusHistoryAdapter extends ArrayAdapter<Status_history> {

	private Context context;
	private LayoutInflater inflater;
	private List<Status_history> statuses;

	public StatusHistoryAdapter(Context context, List<Status_history> result) {

		super(context, R.layout.list_status_history_row, result);

		this.context = context;
		statuses = result;
		inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_status_history_row, parent, false);
			holder.date = (TextView) view.findViewById(R.id.textBoxDate);
			holder.status = (TextView) view.findViewById(R.id.textBoxStatus);
			view.findViewById(R.id.linearLayoutListItem);
			view.setTag(holder);

		}else{
			holder = (ViewHolder)view.getTag();
		}

		holder.date.setText(statuses.get(position).getHistory_date());
		holder.status.setText(statuses.get(position).getOrder_status());

		// Every branch sets a color so a recycled row never keeps the previous entry's color; a
		// null or unparseable string falls back to #212121.
		if (statuses.get(position).getStatus_color() != null){
			try{
				// Whitespace is trimmed before parsing, so " #4CAF50 " parses as #4CAF50, while a
				// value such as "green-ish" makes parseColor throw IllegalArgumentException and
				// lands in the catch.
				holder.status.setTextColor(Color.parseColor(statuses.get(position).getStatus_color().trim()));
			}catch(Exception e){
				holder.status.setTextColor(Color.parseColor("#212121"));
			}
		}else{
			holder.status.setTextColor(Color.parseColor("#212121"));
		}
		return view;
	}

	final class ViewHolder{
		TextView date;
		TextView status;
	}
}
