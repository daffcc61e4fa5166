package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.customs.ProductAttachmentAdapter;
import com.jaldeza.woocommercegenericapp.listeners.PageSelectionListener;
import com.jaldeza.woocommercegenericapp.models.product.Product_attachments;

import java.util.ArrayList;

/**
 * Shows a heading and the product's attachments taken from the arguments. Tapping a row queues
 * that attachment's link with the system DownloadManager.
 */
public final class AttachmentsFragment extends Fragment implements PageSelectionListener {
    private ListView          listView;
    private FragmentActivity  activity;
    private TextView          headingView;
    private ProductAttachmentAdapter adapter;
    private DownloadManager   downloadManager;
    private String            heading;
    private ArrayList<Product_attachments> attachments = new ArrayList<Product_attachments>();
    private BroadcastReceiver receiver;

    public AttachmentsFragment() { }

    /**
     * Sets the Height of ListView recalculating total height of the list view including all its child items
     *
     * @param listView
     *            contains the listView
     * @return false if the list view has no adapter, true otherwise
     */
    private static boolean setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return false;
        }

        // Sums each row's measured height and adds one divider between each pair of rows. For
        // example, 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304, and no rows give 0.
        int totalHeight = 0;
        // Each row is measured at the list's width, so its texts wrap as shown; before the list is
        // laid out its width is 0 and an unspecified measure gives each row's unwrapped height.
        int widthSpec = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }

        int height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A fixed height equal to the content makes the list show every row at once instead of
        // scrolling within itself.
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    /**
     * Listener implemented for item click of product attachments adapter
     *
     * @param position
     *            represents the position of the item clicked. For example , 0 represents first item
     */
    @Override
    public final void onPageSelected(int position) {
        // The position indexes the same attachments list that was handed to the adapter in
        // onCreateView, so row and link line up.
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final Uri uri = Uri.parse(attachments.get(position).getDownload_link());
        final DownloadManager.Request request = new DownloadManager.Request(uri);
        // The system notification stays visible after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * To register with an activity when it gets attached
     *
     * @param activity
     *            the host activity
     */
    @Override
    public final void onAttach(Activity activity) {
        // Kept for onPageSelected and onCreateView. The host must be a FragmentActivity, or the
        // cast throws.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * To create a view by inflating corresponding layout , initializing all UI components , passing data from an activity to fragment
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_attachment, container, false);
        // Registered with each new view and unregistered when that view goes (onDestroyView).
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        headingView = (TextView) rootView.findViewById(R.id.textViewHeadingNameFragment);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The arguments must hold "headingFragment" and "productAttachment". Without arguments
        // this line throws.
        heading = getArguments().getString("headingFragment");
        headingView.setText(heading);
        // Replaces the empty default list. The adapter and onPageSelected both read this list.
        attachments = (ArrayList<Product_attachments>) getArguments().getSerializable("productAttachment");
        adapter = new ProductAttachmentAdapter(activity, R.layout.item_download, this.attachments);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Must come after setAdapter, because the height helper does nothing while the list has no
        // adapter.
        setListViewHeight(listView);
        // Rows wrap at the list's width, known once it is laid out: measure them again then, after
        // that layout pass, since a height set during it would not be laid out.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            setListViewHeight(listView);
                        }
                    });
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        activity.unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
