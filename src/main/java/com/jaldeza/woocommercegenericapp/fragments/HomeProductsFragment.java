/*
 * Builds a horizontally scrolling row of product cards from the fragment arguments: a heading, a
 * serialized product list and the class name of the activity that a tapped image opens. For each
 * product, onCreateView assembles a card in code with a square image, name, price, optional
 * discount and percent-off text, a wishlist heart and optional "new" and "sale" strips, then
 * appends it to the scroll layout in list order. The heart's listener calls CommonMethods to add
 * or remove the item and flips that product's is_in_wishlist flag only on success, so the next tap
 * on the same card sends the opposite request. Tapping the image starts the named activity with
 * the product id.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.woocommercegenericapp.LoginSignupActivity;
import com.jaldeza.woocommercegenericapp.MainActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.listeners.LoadStateListener;
import com.jaldeza.woocommercegenericapp.models.home.Products;

import java.util.ArrayList;

public final class HomeProductsFragment extends Fragment {
	private TextView noProductTitleView;
	private TextView noProductSubTitleView;
	private ArrayList<Products> products = new ArrayList<>();
	/**
	 * The host this instance attached to, set in onAttach.
	 */
	FragmentActivity hostActivity;
	/**
	 * Class name read from "activityNameForClickEvent" and resolved with Class.forName each time a
	 * product image is tapped.
	 */
	String targetActivityName;

	private String headingText;

	@Override
	public final void onAttach(Activity activity) {
		// The host must be a FragmentActivity or this cast throws; it is set before onCreateView,
		// and every view built there uses it as its context.
		hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_horizontal_scroll_view, container, false);
		// All three argument keys must be set before the view is created; the product loop
		// iterates the "sproductDetails" value directly, so it must be a non-null list, and an
		// empty list leaves only the heading.
		headingText = getArguments().getString("headingFragment");
		products = (ArrayList<Products>) getArguments().getSerializable("sproductDetails");
		targetActivityName=getArguments().getString("activityNameForClickEvent");
		// dpToPx turns density-independent sizes into pixels for this screen; spacingLeft is the
		// left padding shared by the name, price and discount texts.
		int spacingLeft=CommonMethods.dpToPx(5,hostActivity);
		int spacingTopAndBottom=CommonMethods.dpToPx(7,hostActivity);
		int viewSpace=CommonMethods.dpToPx(6,hostActivity);
		int mainLayoutMaxHeight=CommonMethods.dpToPx(10,hostActivity);
		int mainLayoutMaxWidth=CommonMethods.pxToDp(14,hostActivity);
		int mainLayoutMinWidth=CommonMethods.pxToDp(15,hostActivity);

		rootView.findViewById(R.id.linearLayoutNoProductFound);
		final LinearLayout mainHorizontalScrollLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFragmentHorizontallScrollView);


		noProductTitleView = (TextView) rootView.findViewById(R.id.textViewNoProductFoundTitle);
		noProductSubTitleView = (TextView) rootView.findViewById(R.id.textViewNoProductFoundSubTitle);

		// The no-data title and subtitle always get localized text; this method never changes
		// their visibility.
		noProductTitleView.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_no_data_found));
		noProductSubTitleView.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_module_not_installed));

		TextView headingFragmentView=(TextView)rootView.findViewById(R.id.textViewHeadingNameFragmentHorizontallScrollView);
		headingFragmentView.setText(headingText);


		// Each pass builds one card: an outer frame, a margin frame, the CardView, then a vertical
		// column holding an empty frame and the image-plus-details block, whose details row splits
		// into a text column and a wishlist column.
		for(final Products product:products) {
			CardView cardView=new CardView(hostActivity);
			LinearLayout.LayoutParams cardViewLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			cardView.setRadius(5);
			cardView.setCardElevation(3);
			// Compat padding reserves room inside the card for its elevation shadow so
			// neighbouring cards do not clip it.
			cardView.setUseCompatPadding(true);
			cardView.setCardBackgroundColor(Color.WHITE);
			cardView.setLayoutParams(cardViewLayoutParams);
			LinearLayout mainLayoutProductFragment=new LinearLayout(hostActivity);
			mainLayoutProductFragment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			mainLayoutProductFragment.setOrientation(LinearLayout.VERTICAL);
			LinearLayout baseProductFragmentLayout=new LinearLayout(hostActivity);
			baseProductFragmentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			baseProductFragmentLayout.setOrientation(LinearLayout.VERTICAL);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			double units=2.4;
			// The image is a square sized from screen width: on a 1080-pixel-wide display, 1080 /
			// 2.4 = 450, so each image is 450×450 px and about two and a half cards fit across.
			int imageHeightAndWidth = (int) (displayMetrics.widthPixels / units);
			//Adding Product Image:
			ImageView productImageFragmentProduct=new ImageView(hostActivity);
			ViewGroup.LayoutParams productImageWidthHeight= new ViewGroup.LayoutParams(imageHeightAndWidth, imageHeightAndWidth);
			productImageFragmentProduct.setLayoutParams(productImageWidthHeight);
			FrameLayout frameLayoutForNewView2=new FrameLayout(hostActivity);
			RelativeLayout.LayoutParams frameLayoutForNewViewLayoutParms2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			frameLayoutForNewView2.setLayoutParams(frameLayoutForNewViewLayoutParms2);
			//Adding Product Name:
			TextView productNameFragmentProduct=new TextView(hostActivity);
			LinearLayout.LayoutParams productNameLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The name keeps to one line and is ellipsized at the end, so a long name does not
			// stretch the card wider than its image.
			productNameFragmentProduct.setPadding(spacingLeft,0,0,0);
			productNameFragmentProduct.setTextSize(TypedValue.COMPLEX_UNIT_PX,hostActivity.getResources().getDimension(R.dimen._10sdp));
			productNameFragmentProduct.setTextColor(ContextCompat.getColor(hostActivity,R.color.dark_gary));
			productNameFragmentProduct.setEllipsize(TextUtils.TruncateAt.END);
			productNameFragmentProduct.setMaxLines(1);
			productNameFragmentProduct.setLayoutParams(productNameLayoutParams);
			productNameFragmentProduct.setText(product.getName());
			//Product Price****************************************************
			FrameLayout priceFrameLayout=new FrameLayout(hostActivity);
			LinearLayout.LayoutParams priceFrameLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			priceFrameLayout.setLayoutParams(priceFrameLayoutParams);

			FrameLayout.LayoutParams priceFragmentProductParams= new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView priceFragmentProduct=new TextView(hostActivity);
			priceFragmentProduct.setPadding(spacingLeft,0,0,0);
			priceFragmentProduct.setTextSize(TypedValue.COMPLEX_UNIT_PX,hostActivity.getResources().getDimension(R.dimen._11sdp));
			priceFragmentProduct.setTextColor(ContextCompat.getColor(hostActivity,R.color.module_title_text));
			priceFragmentProduct.setEllipsize(TextUtils.TruncateAt.END);
			priceFragmentProduct.setLayoutParams(priceFragmentProductParams);
			priceFragmentProduct.setText(product.getPrice());
			View line = new View(hostActivity);
			// A 60×1 px gray bar centred in the price frame; it is added only when a discount
			// applies, where it lies across the original price as a strike-through.
			FrameLayout.LayoutParams clineLayoutParams=new FrameLayout.LayoutParams(60, 1);
			clineLayoutParams.gravity=Gravity.CENTER;
			clineLayoutParams.setMargins(2,2,0,0);
			line.setLayoutParams(clineLayoutParams);
			line.setBackgroundColor(ContextCompat.getColor(hostActivity,R.color.dark_gary));
			// Only the price text goes in now; the strike bar joins the same frame later, and only
			// in the discount case.
			priceFrameLayout.addView(priceFragmentProduct);
			//***************************************************************
			//Product Discount Price Layout
			LinearLayout discountPriceLayout=new LinearLayout(hostActivity);
			discountPriceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			discountPriceLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout discountParty=new LinearLayout(hostActivity);
			LinearLayout.LayoutParams discountPartyLayout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			discountPartyLayout.weight=0.20f;
			discountParty.setOrientation(LinearLayout.VERTICAL);
			discountParty.setLayoutParams(discountPartyLayout);
			TextView discountPriceView=new TextView(hostActivity);
			LinearLayout.LayoutParams discountPriceViewLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			discountPriceView.setPadding(spacingLeft,0,spacingLeft,spacingLeft);
			discountPriceView.setTextSize(12);
			discountPriceView.setTextColor(ContextCompat.getColor(hostActivity,R.color.module_title_text));
			discountPriceView.setEllipsize(TextUtils.TruncateAt.END);
			discountPriceView.setLayoutParams(discountPriceViewLayoutParams);
			TextView discountPercentageView=new TextView(hostActivity);
			discountPercentageView.setPadding(0,0,0,spacingLeft);
			discountPercentageView.setTextSize(11);

			// These pixel sizes from dimension resources are the ones that take effect, replacing
			// the plain sizes set a few lines above.
			discountPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,hostActivity.getResources().getDimension(R.dimen._11sdp));
			discountPercentageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,hostActivity.getResources().getDimension(R.dimen._10sdp));

			discountPercentageView.setTextColor(ContextCompat.getColor(hostActivity,R.color.intro_social_color));
			discountPercentageView.setEllipsize(TextUtils.TruncateAt.END);
			discountPercentageView.setLayoutParams(discountPriceViewLayoutParams);
			discountPriceLayout.addView(discountPriceView);
			discountPriceLayout.addView(discountPercentageView);
			// A discount shows only when both strings are non-null and hasDiscount accepts their
			// trimmed values. The original price then turns gray and smaller, and gets the strike
			// line.
			if(product.getDiscount_price() != null && product.getDiscount_percentage() != null && CommonMethods.hasDiscount(product.getDiscount_price().trim(),product.getDiscount_percentage().trim())) {
				priceFragmentProduct.setTextSize(11);
				priceFragmentProduct.setTextColor(ContextCompat.getColor(hostActivity, R.color.dark_gary));
				discountPriceView.setText(product.getDiscount_price());
				discountPercentageView.setText(product.getDiscount_percentage() + CommonMethods.getLocalizedString(hostActivity, R.string.app_text_percent_off));
				priceFragmentProduct.setTextSize(TypedValue.COMPLEX_UNIT_PX,hostActivity.getResources().getDimension(R.dimen._10sdp));
				priceFrameLayout.addView(line);
			}else{
				// Without a discount both texts are blanked rather than removed, so the discount
				// row still exists in every card.
				discountPriceView.setText("");
				discountPercentageView.setText("");

			}

			//Image added to base layout:
			baseProductFragmentLayout.addView(productImageFragmentProduct);
			//Product name and price added to layout:
			//Layout Product:
			LinearLayout productItems=new LinearLayout(hostActivity);
			// The text column (weight 0.20) and the wishlist column (weight 0.8) share this row
			// against a weight sum of 1.
			LinearLayout.LayoutParams productLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			productItems.setOrientation(LinearLayout.HORIZONTAL);
			productItems.setLayoutParams(productLayoutParams);
			productItems.setWeightSum(1);
			discountParty.addView(productNameFragmentProduct);

			// Price and discount hide only when both flags are present and equal "0" after
			// trimming; with "0" and "1" the price still shows. INVISIBLE keeps their space, so
			// the card's size does not change.
			if(product.getAvailable_for_order() != null && product.getAvailable_for_order().trim().equalsIgnoreCase("0") && product.getShow_price() != null && product.getShow_price().trim().equalsIgnoreCase("0")) {
				priceFrameLayout.setVisibility(View.INVISIBLE);
				discountPriceLayout.setVisibility(View.INVISIBLE);
			}
			discountParty.addView(priceFrameLayout);
			//Wishlist Items:
			LinearLayout productSecondParty=new LinearLayout(hostActivity);
			LinearLayout.LayoutParams productSecondPartyLayout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			productSecondPartyLayout.gravity=Gravity.END | Gravity.CENTER_VERTICAL;
			productSecondPartyLayout.weight=0.8f;
			productSecondParty.setLayoutParams(productSecondPartyLayout);
			final ImageView wishlistIcon=new ImageView(hostActivity);
			LinearLayout.LayoutParams wishListLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonMethods.dpToPx(36,hostActivity));
			wishlistIcon.setPadding(CommonMethods.dpToPx(6,hostActivity),CommonMethods.dpToPx(6,hostActivity),CommonMethods.dpToPx(2,hostActivity),CommonMethods.dpToPx(6,hostActivity));
			wishlistIcon.setLayoutParams(wishListLayoutParams);
			// The starting heart is filled pink only when is_in_wishlist equals "true" ignoring
			// case; null or any other value gets the grey outline.
			if(product.getIs_in_wishlist()!=null){
				if(product.getIs_in_wishlist().equalsIgnoreCase("true")){
					wishlistIcon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
				}else {
					wishlistIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
				}
			}else{
				wishlistIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
			}
			// The wishlist feature follows a stored preference: "1" shows the heart column,
			// anything else makes it GONE so it takes no room.
			if(AppPreferences.getWishlistActiveStatus(hostActivity).equalsIgnoreCase("1")){
				wishlistIcon.setVisibility(View.VISIBLE);
				productSecondParty.setVisibility(View.VISIBLE);
			}else{
				wishlistIcon.setVisibility(View.GONE);
				productSecondParty.setVisibility(View.GONE);
			}
			productSecondParty.addView(wishlistIcon);
			discountParty.addView(discountPriceLayout);
			productItems.addView(discountParty);
			productItems.addView(productSecondParty);
			baseProductFragmentLayout.addView(productItems);
			mainLayoutProductFragment.addView(frameLayoutForNewView2);
			mainLayoutProductFragment.addView(baseProductFragmentLayout);

			// The listener sits on the whole wishlist column, so a tap anywhere in it, not only on
			// the icon, toggles the item.
			productSecondParty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Login is checked on every tap through the application object, which must be
					// a GlobalClass for this cast to work.
					if(((GlobalClass)(hostActivity.getApplicationContext())).isLoggedIn())
					{
						//Start Animation
						final Animation myAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.scale_up_down);
						wishlistIcon.startAnimation(myAnim);

						// The current flag picks the request: "false" adds, any other non-null
						// value removes, and a null flag sends no request. Both callbacks change
						// the same Products object the listener captured, so later taps see the
						// new state.
						if(product.getIs_in_wishlist() != null){
							if(product.getIs_in_wishlist().equalsIgnoreCase("false")){
								CommonMethods.addToWishlist(getContext().getApplicationContext(),getActivity(),
										product.getId(), new LoadStateListener() {
											@Override
											public void onLoadSucceeded() {
												myAnim.cancel();
												myAnim.reset();
												wishlistIcon.clearAnimation();
												Toast.makeText(hostActivity, CommonMethods.getLocalizedString(hostActivity, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
												// Setting resource 0 first makes the next call
												// always apply, since ImageView skips a resource id
												// it already shows.
												wishlistIcon.setImageResource(0);
												wishlistIcon.setImageResource(R.drawable.ic_favorite_pink_300_36dp);
												// The flag flips only after a successful add, so a
												// failed request leaves both icon and flag as they
												// were.
												product.setIs_in_wishlist("true");
												// Badge counts are refreshed through the menu held
												// statically by MainActivity.
												CommonMethods.updateMenuBadges(hostActivity.getApplicationContext(), MainActivity.optionsMenu,getActivity());
											}

											@Override
											public void onLoadFinished() {
												// On failure the scale animation is only stopped.
												myAnim.cancel();
												myAnim.reset();
												wishlistIcon.clearAnimation();
											}
										});


							}else{
								CommonMethods.removeFromWishlist(getContext().getApplicationContext(),getActivity(),
										product.getId(),"","",new LoadStateListener() {
											@Override
											public void onLoadSucceeded() {
												myAnim.cancel();
												myAnim.reset();
												wishlistIcon.clearAnimation();
												// After a successful removal the flag becomes
												// "false", so the next tap on this card adds the
												// item again.
												product.setIs_in_wishlist("false");
												Toast.makeText(hostActivity, CommonMethods.getLocalizedString(hostActivity, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
												wishlistIcon.setImageResource(0);
												wishlistIcon.setImageResource(R.drawable.ic_favorite_border_grey_600_36dp);
												CommonMethods.updateMenuBadges(hostActivity.getApplicationContext(),MainActivity.optionsMenu,getActivity());
											}

											@Override
											public void onLoadFinished() {
												// A failed removal, like a failed add, only stops
												// the animation; icon and flag stay as they were.
												myAnim.cancel();
												myAnim.reset();
												wishlistIcon.clearAnimation();
											}
										});
							}
						}

					}else{

						// Without login the tap opens the login screen, passing the wishlist
						// screen's full class name as the activity to open after login, plus this
						// product's id.
						Intent  intent = new Intent(hostActivity, LoginSignupActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(AppConstants.loginSuccessActivityKey, AppConstants.packageName+".WishlistActivity");
						bundle.putString(AppConstants.productIdKey, product.getId());
						intent.putExtras(bundle);
						hostActivity.startActivity(intent);
					}
				}});

			// The card goes into a margin frame, which goes into frameLayoutForNewView; that outer
			// frame is added to the scroll row first, and any strips added to it later are drawn
			// above the card.
			cardView.addView(mainLayoutProductFragment);
			FrameLayout frameLayoutForNewView=new FrameLayout(hostActivity);
			FrameLayout.LayoutParams frameLayoutForNewViewLayoutParms = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			frameLayoutForNewViewLayoutParms.setMargins(1,0,1,0);
			frameLayoutForNewView.setLayoutParams(frameLayoutForNewViewLayoutParms);
			FrameLayout frameLayoutForCardView=new FrameLayout(hostActivity);
			FrameLayout.LayoutParams cardViewLayoutParams2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			cardViewLayoutParams2.setMargins(2,0,2,0);
			frameLayoutForCardView.setLayoutParams(cardViewLayoutParams2);
			frameLayoutForCardView.addView(cardView);
			mainHorizontalScrollLayout.addView(frameLayoutForNewView);
			frameLayoutForNewView.addView(frameLayoutForCardView);

			// The "new" strip appears only when new_products equals "1" ignoring case; it is
			// pinned top-left of the outer frame with a width of 35 dp converted to pixels.
			if(product.getNew_products() != null && product.getNew_products().equalsIgnoreCase("1")){
				final TextView newStrip=new TextView(hostActivity);
				newStrip.setGravity(Gravity.TOP);
				newStrip.setBackgroundColor(ContextCompat.getColor(hostActivity,R.color.new_strip_color));
				newStrip.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_new));
				newStrip.setTextColor(ContextCompat.getColor(hostActivity,R.color.white));
				newStrip.setGravity(Gravity.CENTER);
				newStrip.setTextSize(8);
				int viewWidth = CommonMethods.dpToPx(15,hostActivity);
				int viewHeight = CommonMethods.dpToPx(35,hostActivity);

				FrameLayout.LayoutParams newPriceLayoutParams= new FrameLayout.LayoutParams(viewHeight,LinearLayout.LayoutParams.WRAP_CONTENT);
				newPriceLayoutParams.setMarginEnd(1);
				newPriceLayoutParams.gravity= Gravity.TOP | Gravity.LEFT;
				frameLayoutForNewView.addView(newStrip,newPriceLayoutParams);
			}

			// The "sale" strip follows the same rule with on_sale_products and sits top-right, so
			// a product that is both new and on sale shows both strips on opposite corners.
			if(product.getOn_sale_products() != null && product.getOn_sale_products().equalsIgnoreCase("1")){
				final TextView newStrip=new TextView(hostActivity);
				newStrip.setGravity(Gravity.TOP);
				newStrip.setBackgroundColor(ContextCompat.getColor(hostActivity,R.color.sale_strip_color));
				newStrip.setText(CommonMethods.getLocalizedString(hostActivity, R.string.app_text_sale));
				newStrip.setTextColor(ContextCompat.getColor(hostActivity,R.color.white));
				newStrip.setGravity(Gravity.CENTER);
				newStrip.setTextSize(8);
				int viewWidth = CommonMethods.dpToPx(15,hostActivity);
				int viewHeight = CommonMethods.dpToPx(35,hostActivity);

				FrameLayout.LayoutParams salePriceLayoutParams= new FrameLayout.LayoutParams(viewHeight,LinearLayout.LayoutParams.WRAP_CONTENT);
				salePriceLayoutParams.gravity= Gravity.TOP | Gravity.RIGHT;
				salePriceLayoutParams.setMarginEnd(1);
				newStrip.setLayoutParams(salePriceLayoutParams);
				frameLayoutForNewView.addView(newStrip,salePriceLayoutParams);
			}
			//Adding Product Image
			Picasso.with(hostActivity).load(product.getSrc())
					.error(R.drawable.error)
					.into(productImageFragmentProduct);
			// The product id is copied at build time so the image listener below opens the product
			// from this pass of the loop.
			final String productId=product.getId();
			CommonMethods.animateView(productImageFragmentProduct);
			productImageFragmentProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The target class is looked up on each tap; if the name is null or not found,
					// activityClass stays null, and a lookup failure's stack trace is printed.
					Class activityClass = null;
					if (targetActivityName != null) {
						try {
							activityClass = Class.forName(targetActivityName);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(hostActivity, activityClass);
					Bundle bundle =new Bundle();
					// The target activity gets the product id under AppConstants.productIdKey, the
					// same key the login route uses.
					bundle.putString(AppConstants.productIdKey,productId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

		}

		return rootView;
	}

}
