/*
 * Lists a product's downloadable attachments, each row showing an optional file name and
 * description plus download and open buttons. A download tap only reports the row position to the
 * PageSelectionListener given through setListener. On its first getView call the adapter also
 * registers, on its context, a receiver for the DownloadManager completion broadcast.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.listeners.PageSelectionListener;
import com.jaldeza.woocommercegenericapp.models.product.Product_attachments;

import java.util.List;

public final class ProductAttachmentAdapter extends ArrayAdapter<Product_attachments> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * One holder field is shared across getView calls, and each call reassigns it before use.
	 */
	private ViewHolder holder = null;
	private PageSelectionListener listener;
	private List<Product_attachments> attachments;
	// Registered on the first bind only, so rebinding rows adds no receivers.
	private BroadcastReceiver onDownloadComplete;

	/**
	 * Class constructor
	 */
	public ProductAttachmentAdapter(Context context, int layoutResourceId, List<Product_attachments> result) {
		super(context, R.layout.item_download, result);
		this.context = context;
		this.attachments = result;
		inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
	}

	/**
	 * Sets the listener notified with the row position when a download button is clicked.
	 * @param listener
	 */
	public final void setListener(PageSelectionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		//set the DownLoad Listener
		if (onDownloadComplete == null) {
			onDownloadComplete = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context ctxt, Intent intent) {
					//Fetching the download id received with the broadcast
					String action = intent.getAction();
			        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			            // 0 is the fallback when the broadcast carries no download id.
			            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			        }
			    }
			};
			context.registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_download, parent, false);
			holder.description = (TextView) view.findViewById(R.id.textViewDownloadDescription);
			holder.fileName = (TextView) view.findViewById(R.id.textViewDownloadFileName);
			holder.downloadButton = (Button) view.findViewById(R.id.buttonDownloadFile);
			holder.openButton = (Button) view.findViewById(R.id.buttonOpenFile);

			view.setTag(holder);
			// The animation is attached once per inflated row, not on every rebind.
			CommonMethods.animateView(holder.downloadButton);
			CommonMethods.animateView(holder.openButton);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// A null or empty display name hides the file name field for this row; a recycled row
		// shows it again.
		if (attachments.get(position).getDisplay_name() != null && !attachments.get(position).getDisplay_name().isEmpty()){
			holder.fileName.setText(attachments.get(position).getDisplay_name());
			holder.fileName.setVisibility(View.VISIBLE);
		}else{
			holder.fileName.setVisibility(View.GONE);
		}
		// Same rule as the file name: a null or empty description hides the field, otherwise it is
		// shown again.
		if (attachments.get(position).getDescription() != null && !attachments.get(position).getDescription().isEmpty()){
			holder.description.setText(attachments.get(position).getDescription());
			holder.description.setVisibility(View.VISIBLE);
		}else{
			holder.description.setVisibility(View.GONE);
		}
		// The size string is placed in brackets as received; a size of "2 MB" gives the localized
		// download text followed by " ( 2 MB ) ".
		holder.downloadButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_download) + " ( " + attachments.get(position).getFile_size() + " ) ");
		// Listeners are replaced on every bind so a recycled row reports its current position.
		holder.downloadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// listener is not null-checked, so setListener must be called before any download
				// tap.
				listener.onPageSelected(position);
			}
		});
		holder.openButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	class ViewHolder{
		TextView description;
		TextView fileName;
		Button downloadButton;
		Button openButton;
	}
}
