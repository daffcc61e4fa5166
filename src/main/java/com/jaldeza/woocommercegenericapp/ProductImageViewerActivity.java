/*
 * Shows product images full screen in a swipeable pager above a horizontal strip of thumbnails.
 * The image URLs come from the launch extras. One thumbnail is built per URL in list order, so a
 * thumbnail's child index in the strip equals its page index. Tapping a thumbnail highlights it,
 * scrolls the strip to centre it and moves the pager to it. The inner adapter supplies the pages
 * and, as the pager's page listener, keeps the strip's highlight and scroll in step while swiping.
 * Both paths read the activity's imageUrls, pager, thumbnailScroll and thumbnailContainer fields.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;

import java.util.ArrayList;

public class ProductImageViewerActivity extends Activity {
    Context appContext;
	ViewPager pager;
	HorizontalScrollView thumbnailScroll;
	/**
	 * Starts empty, so with no extras the pager has zero pages and the strip has no thumbnails.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	private Button closeButton;
	private ImagePagerAdapter adapter;
	LinearLayout thumbnailContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get application context
		appContext = getApplicationContext();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_image_viewer);		
		
		// Get intents
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey(AppConstants.productImagesKey)){
				// Must be assigned before the adapter is set, because getCount reads this field
				// directly.
				imageUrls = extras.getStringArrayList(AppConstants.productImagesKey);
			}
		}
		
		// Get close button object
		closeButton = (Button) findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close the activity
				ProductImageViewerActivity.this.finish();
			}
		});
		
		adapter = new ImagePagerAdapter(appContext);
		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(adapter);
		
		thumbnailScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		thumbnailContainer = (LinearLayout) findViewById(R.id.linearLayoutHorizontallScrollView);
		
		// Children are added in URL order, which keeps child index i matched to page i.
		for(final String imageUrl: imageUrls) {
			final LinearLayout layout = new LinearLayout(appContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setPadding(2, 2, 2, 2);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			float scale = getResources().getDisplayMetrics().density;
			// Converts 80 dp to pixels, rounded to nearest: at density 2.0, 80 * 2.0 + 0.5 =
			// 160.5, which truncates to 160 px.
			int dpWidthInPx  = (int) (80 * scale + 0.5f);
			int dpHeightInPx = (int) (80 * scale + 0.5f);
			int dp5InPx = (int) (5 * scale + 0.5f);
			ImageView image = new ImageView(appContext);
			image.setLayoutParams(new ViewGroup.LayoutParams(dpWidthInPx, dpHeightInPx));
			image.setPadding(dp5InPx, dp5InPx, dp5InPx, dp5InPx);
			image.setBackgroundResource(R.color.white);
		     
			// Tagging with the application context groups these loads with the page loads under
			// one Picasso tag.
			Picasso.with(appContext).load(imageUrl)
				.placeholder(R.drawable.placeholder)
				.error(R.drawable.error).tag(appContext).into(image);
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set all other views background to transparent
					for(int i = 0; i < thumbnailContainer.getChildCount(); i++) {
						View view = thumbnailContainer.getChildAt(i);
						if(view == v) {
							CommonMethods.setViewBackground(appContext, v);
						} else {
							view.setBackgroundResource(R.color.gray_transparent1);
						}
					}
					// Scroll horizontal thumbnail scroll view to the position
					Display display = ProductImageViewerActivity.this.getWindowManager().getDefaultDisplay();
		            Point size = new Point();
		            display.getSize(size);
		            int width = size.x;
		            
		            // Centres the thumbnail: on a 1080 px screen with a 160 px thumbnail,
		            // startPosition is (1080 - 160) / 2 = 460, so the strip scrolls to the
		            // thumbnail's left edge minus 460.
		            int startPosition = (width - layout.getWidth()) / 2;
					thumbnailScroll.scrollTo(layout.getLeft() - startPosition, layout.getTop());
					
					// Set the viewpager accordingly
					pager.setCurrentItem(thumbnailContainer.indexOfChild(v), true);
				}
			});
			layout.addView(image);
			
			thumbnailContainer.addView(layout);
		}
	}
	
	final class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private Context 		 		 context;

		private LayoutInflater 			 inflater;

		public ImagePagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			(container).removeView((LinearLayout) object);
		}

		@Override
		public int getCount() {
			// The page count always follows the current imageUrls list.
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, then added to the pager explicitly; the returned view
			// itself serves as the page's key object.
			View imageLayout = inflater.inflate(R.layout.product_image_view_pager_item, view, false);
			ImageView image = (ImageView) imageLayout.findViewById(R.id.imageView);			
		    
			Picasso.with(appContext).load(imageUrls.get(position))
				.placeholder(R.drawable.placeholder)
				.error(R.drawable.error).tag(appContext).into(image);

			view.addView(imageLayout);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals((LinearLayout) object);
		}

		/**
		 * On Page Scroll State Changed 
		 * 
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Called repeatedly while a swipe is in progress; it uses the pager's current item, not
		 * the position argument, to pick which thumbnail to highlight and centre.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Set current product thumbnail on horizontal slider
			for(int i = 0; i < thumbnailContainer.getChildCount(); i++) {
				View view = thumbnailContainer.getChildAt(i);
				if(pager.getCurrentItem() == i) {
					CommonMethods.setViewBackground(appContext, view);
					
					// Scroll horizontal thumbnail scroll view to the position
					Display display = ProductImageViewerActivity.this.getWindowManager().getDefaultDisplay();
		            Point size = new Point();
		            display.getSize(size);
		            int width = size.x;
		            
		            // Same centring formula as the tap handler, applied to the current page's
		            // thumbnail.
		            int startPosition = (width - view.getWidth()) / 2;
					thumbnailScroll.scrollTo(view.getLeft() - startPosition, view.getTop());
				} else {
					view.setBackgroundResource(R.color.gray_transparent1);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			
		}

	}

}
