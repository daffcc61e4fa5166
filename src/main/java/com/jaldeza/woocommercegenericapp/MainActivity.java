/*
 * Runs the store's home screen: it builds the toolbar, navigation drawer and floating buttons,
 * then requests the home data and builds the screen from the response. When a network connection
 * is present, onCreate sends the home request. Its success callback goes through onHomeDataLoaded,
 * then loadHomeScreen, which fills the image slider, passes the model to the drawer and adds one
 * fragment per non-empty product section through addHomeFragments. The shared fragmentCount then
 * decides whether the content or the empty-home message is shown. The ready flag stays false until
 * that load succeeds, and it blocks the search, wishlist and cart menu actions until then. Each
 * onResume applies the stored locale, rechecks the server logging flag and the live chat status,
 * and listens for push token broadcasts until onPause. fetchLanguageDetails compares stored and
 * server timestamps for a language, fetches its texts when they are newer, and restarts the screen
 * after installing them.
 */
package com.jaldeza.woocommercegenericapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.forzaeu.woocommercegenericapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.SimpleEntry;
import com.jaldeza.woocommercegenericapp.classes.TranslationUtils;
import com.jaldeza.woocommercegenericapp.fragments.DrawerFragment;
import com.jaldeza.woocommercegenericapp.fragments.HomeProductsFragment;
import com.jaldeza.woocommercegenericapp.fragments.ProductBannersFragment;
import com.jaldeza.woocommercegenericapp.fragments.ProductGridFragment;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.home.Banners;
import com.jaldeza.woocommercegenericapp.models.home.Home;
import com.jaldeza.woocommercegenericapp.models.home.Products;
import com.jaldeza.woocommercegenericapp.models.home.Slides;
import com.jaldeza.woocommercegenericapp.models.language.Languages_Record;
import com.jaldeza.woocommercegenericapp.models.language.Main_Language;
import com.jaldeza.woocommercegenericapp.models.language.Translated_texts;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the home screen; it also serves as the Google API connection-failure listener and
 * as a slider click listener, and both of those callbacks are empty here.
 */
public class MainActivity extends AppCompatActivity
implements GoogleApiClient.OnConnectionFailedListener,
com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener{

	/**
	 * The application object cast to GlobalClass; it holds login and guest state and the user name
	 * that is sent as session_data and replaced by a returned cart_id.
	 */
	GlobalClass globalClass;
	Context appContext;
	/**
	 * Static reference to the menu most recently inflated in onCreateOptionsMenu; it is null until
	 * the menu is first created.
	 */
	public static Menu optionsMenu;
	private TextView homeTitleView;
	private TextView noDataView;
	private TextView contactAdminView;
	ProgressBar progressBar;
	ScrollView scrollView;
	/**
	 * Containers looked up by id when their section is added; each one receives at most one
	 * fragment per load.
	 */
	private LinearLayout whatsHotContainer, featuredContainer, bestSellerContainer, emptyHomeContainer, specialContainer, newProductsContainer;
	View toolbarChild;
	View searchActionView;
	View cartActionView;
	/**
	 * Counts the sections shown: one for the slider when it has slides, plus one for each section
	 * fragment committed; a value of zero after a load shows the empty-home layout.
	 */
	private int fragmentCount = 0;
	private SliderLayout sliderLayout;
	/**
	 * Set to true only when the home response has an empty install_module; onOptionsItemSelected
	 * starts no activity while it is false.
	 */
	private boolean ready = false;
	/**
	 * Taken from the launching intent's orderPlaced extra; the value "success" shows the order
	 * dialog once and is then cleared.
	 */
	private String orderPlacedStatus = "";
	FloatingActionButton chatSupportFab;
	private FloatingActionButton feedbackFab;
	/**
	 * Written by the live chat status callback; the scroll listener moves the chat button only
	 * while this is true.
	 */
	Boolean chatEnabled = false;
	/**
	 * Scroll offset seen at the previous scroll event, used to tell scroll direction.
	 */
	private int lastScrollY = 0;

	/**
	 * Fields of the feedback form, bound when the dialog is built and bound again in
	 * validateFeedbackForm; the share intent reads their text.
	 */
	EditText titleInput;
	EditText messageInput;

	public DrawerFragment navigationDrawer;

	private TextView userNameView;
	private ImageView profileImageView;

	private MaterialDialog progressDialog;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives token broadcasts
	 * while the screen is in the foreground.
	 */
	private BroadcastReceiver registrationReceiver;

	/**
	 * Setup runs in a fixed order: toolbar, drawer, buttons and texts first, then the network
	 * check. Without a connection it only opens the no-internet screen, so the progress bar,
	 * scroll view, home request and toolbar listener are never set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		appContext = getApplicationContext();
		globalClass =(GlobalClass) appContext;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_action_menu);
		setSupportActionBar(toolbar);
		CommonMethods.setViewBackground(appContext, toolbar);
		CommonMethods.applyStatusBarPadding(toolbar, this.getWindow(), getResources());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// On a "registrationComplete" broadcast it stores the token extra as the FCM id and, when
		// Firebase is ready, subscribes to the ANDROID_USERS topic. The intent must carry extras
		// with a token, or getExtras returns null and the call fails.
		registrationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if(intent.getAction().equals("registrationComplete")){

					String token = intent.getExtras()
						.getString("token");
					AppPreferences.saveFcmId(getApplicationContext(), token);

					if(CommonMethods.isFirebaseReady()){

						com.google.firebase.messaging.FirebaseMessaging.getInstance()
							.subscribeToTopic("ANDROID_USERS");

					}

				}

			}
		};
		// Subscribes right away as well, so topic subscription does not depend on a new token
		// broadcast arriving.
		if(CommonMethods.isFirebaseReady()){

			com.google.firebase.messaging.FirebaseMessaging.getInstance()
				.subscribeToTopic("ANDROID_USERS");

		}
		String homeTitle = CommonMethods.getLocalizedString(appContext, R.string.app_text_home);

		userNameView = (TextView) findViewById(R.id.textViewUserName);
		homeTitleView = (TextView) findViewById(R.id.textViewHomeTitle);
		noDataView = (TextView) findViewById(R.id.textViewNoData);
		contactAdminView = (TextView) findViewById(R.id.textViewContactAdmin);
		profileImageView = (ImageView) findViewById(R.id.imageViewProfileImage);

		emptyHomeContainer = (LinearLayout) findViewById(R.id.linearLayoutEmptyHomePage);
		specialContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSpecialProducts);
		newProductsContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentNewProducts);

		// Fragment for navigation drawer
		navigationDrawer = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.main_navigation_drawer_fragment);
		// Links the drawer fragment to the layout and to the toolbar's navigation icon set above.
		navigationDrawer.setupDrawer((DrawerLayout) findViewById(R.id.drawerLayout), toolbar);

		chatSupportFab = (FloatingActionButton)findViewById(R.id.chat_support_fab);
		feedbackFab = (FloatingActionButton) findViewById(R.id.fabFeedbackButton);

		// The feedback button starts hidden; its click handler below still opens
		// showFeedbackDialog.
		feedbackFab.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(android.R.drawable.ic_input_add);
		Drawable wrappedDrawable = drawable.getConstantState().newDrawable().mutate();
		wrappedDrawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		CommonMethods.applyButtonTint(appContext, chatSupportFab);
		CommonMethods.applyButtonTint(appContext, feedbackFab);
		// Opens the chat activity; the button is shown or hidden later by
		// setLiveChatEnableDisable.
		chatSupportFab.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ZopimChatActivity.class));
			}
		});

		feedbackFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFeedbackDialog();
			}
		});

		homeTitleView.setText(homeTitle);
		noDataView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_data_found));
		contactAdminView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_module_not_installed));

		// Guests see the localized login/sign-up prompt where the user name goes.
		if(globalClass.isLoggedIn() == false){
			userNameView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_login_signup));
		}
		// Fetch extra data from the Intent object
		Bundle data = getIntent().getExtras();
		// The orderPlaced extra is read only when extras exist and contain that key, so the status
		// otherwise stays "".
		if(data != null && data.containsKey("orderPlaced")){
			orderPlacedStatus = data.getString("orderPlaced");
		}

		if(!CommonMethods.isNetworkConnected(appContext)) {

			CommonMethods.openNoInternetScreen(MainActivity.this);

		}else{

			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			scrollView = (ScrollView) findViewById(R.id.linearLayoutScrollView);

			// Shows or hides the chat button by scroll direction once chat is enabled. For
			// example, moving from 250 to 300 gives a diff of 50, which is above 20, so the button
			// hides. Moving from 300 to 270 gives -30, so it shows. A diff between -19 and 20
			// changes nothing, which keeps small jitters from toggling it.
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {

					int scrollY = scrollView.getScrollY();
					int diff = (scrollY - lastScrollY);

					// Hide the chat button when scrolling down, show it when scrolling up
					if (chatEnabled) {
							if (diff > 20) {
								chatSupportFab.hide();
							} else if (diff <= -20) {
								chatSupportFab.show();
							}
							lastScrollY = scrollY;
					}

					lastScrollY = scrollY;

				}
			});

			// Content stays hidden behind the spinner until loadHomeScreen decides between the
			// scroll view and the empty layout.
			scrollView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			// Preferences are loaded before the request is built so getUserName returns the stored
			// session value.
			GlobalClass.loadPreferences(appContext);

			new SimpleEntry("", "", "show", R.drawable.ic_launcher);
			HashMap<String, String> params = new HashMap<>();
			// session_data carries the stored user name, which onHomeDataLoaded replaces with the
			// cart_id when the server sends one.
			params.put("session_data", globalClass.getUserName());
			NetworkModel networkModel = new NetworkModel(getApplicationContext())
				.setURL(AppConstants.endpointGetHome).setActivity(this).setHeaderParams(null).setParams(params)
				.setMessage("MainActivity - OnCreate - Fetching Home Screen Data").setVolleyCallback(new NetworkManager.NetworkCallback(){

					@Override
					public void onSuccess(String result){
						onHomeDataLoaded(result);
					}

					// On a request failure neither content nor spinner is shown, and ready stays
					// false so the toolbar actions stay blocked.
					@Override
					public void onError(VolleyError error){

						ready = false;
						scrollView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);

					}

				});

			NetworkManager.getInstance(appContext).sendRequest(networkModel);

			// Keeps listening to toolbar layouts until the child at index 1 and the search and
			// cart action views all exist, then removes itself. The menu views appear only after
			// the menu has been inflated into the toolbar.
			toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

					toolbarChild = toolbar.getChildAt(1);
					searchActionView = v.findViewById(R.id.action_search);
					cartActionView = v.findViewById(R.id.action_cart);

					if(    searchActionView != null && cartActionView != null && toolbarChild != null){
						toolbar.removeOnLayoutChangeListener(this);
					}
				}
			});

		}

	}

	/**
	 * Adds up to five sections in a fixed order: top banners, featured, special, best sellers and
	 * new products. Each non-empty array is copied into a list and passed with its title to a new
	 * fragment, which replaces whatever its container held, and fragmentCount goes up by one. A
	 * missing section makes its getter chain throw. Sections committed before that point stay in
	 * place, and the error dialog is shown.
	 */
	private void addHomeFragments(Home main){

		ArrayList<Banners> topBannnerDetails = new ArrayList<Banners>();
		ArrayList<Products> fproductDetails = new ArrayList<Products>();
		ArrayList<Products> sproductDetails = new ArrayList<Products>();
		ArrayList<Products> bsproductDetails = new ArrayList<Products>();
		ArrayList<Products> newproductDetails = new ArrayList<Products>();

		try{

			String headingFragment;

			headingFragment = main.getTopbanner().getTitle();
			Banners[] topBannner = main.getTopbanner().getBanners();

			int topBannerSize = topBannner.length;
			int displayCount = 0;
			// Copies every banner, so displayCount ends equal to the array length and is zero only
			// for an empty array.
			for(int i = 0; i < topBannerSize; i++){

				topBannnerDetails.add(topBannner[i]);
				displayCount++;

			}

			if(displayCount > 0){

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				whatsHotContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentWhatsHot);

				Fragment fragment = new ProductBannersFragment();
				Bundle data = new Bundle();
				data.putString("headingFragment", headingFragment);
				// These bundle keys are what the fragment reads, so a renamed key here leaves that
				// fragment without its data.
				data.putSerializable("topBannnerDetails", topBannnerDetails);
				fragment.setArguments(data);
				// replace, not add, so a second load swaps the fragment in this container instead
				// of stacking another one.
				fragmentTransaction.replace(whatsHotContainer.getId(), fragment, "fragment");
				fragmentTransaction.commit();
				fragmentCount++;

			}

			headingFragment = main.getFproducts().getTitle();
			Products[] fproduct = main.getFproducts().getProducts();

			int fproductSize = fproduct.length;
			displayCount = 0;
			for(int i = 0; i < fproductSize; i++){

				fproductDetails.add(fproduct[i]);
				displayCount++;

			}

			if(displayCount > 0){

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				featuredContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFeaturedProducts);

				Fragment fragment = new ProductGridFragment();
				Bundle data = new Bundle();
				data.putString("headingFragment", headingFragment);
				data.putSerializable("fproductDetails", fproductDetails);
				// The product click target is passed as a fully qualified activity class name
				// string.
				data.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ProductActivity");
				fragment.setArguments(data);
				fragmentTransaction.replace(featuredContainer.getId(), fragment, "fragment2");
				fragmentTransaction.commit();
				fragmentCount++;

			}

			headingFragment = main.getSproducts().getTitle();
			Products[] sproduct = main.getSproducts().getProducts();

			int sproductSize = sproduct.length;
			displayCount = 0;
			for(int i = 0; i < sproductSize; i++){

				sproductDetails.add(sproduct[i]);
				displayCount++;

			}

			if(displayCount > 0){

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				specialContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSpecialProducts);

				// Special, best seller and new product sections all use HomeProductsFragment, so
				// all three pass their list under the same key, "sproductDetails".
				Fragment fragment = new HomeProductsFragment();
				Bundle data = new Bundle();
				data.putString("headingFragment", headingFragment);
				data.putSerializable("sproductDetails", sproductDetails);
				data.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ProductActivity");
				fragment.setArguments(data);
				fragmentTransaction.replace(specialContainer.getId(), fragment, "fragment3");
				fragmentTransaction.commit();
				fragmentCount++;

			}

			headingFragment = main.getBsproducts().getTitle();
			Products[] bsproduct = main.getBsproducts().getProducts();

			int bsproductSize = bsproduct.length;
			displayCount = 0;
			for(int i = 0; i < bsproductSize; i++){

				bsproductDetails.add(bsproduct[i]);
				displayCount++;

			}

			if(displayCount > 0){

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				bestSellerContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentBestSeller);

				Fragment fragment = new HomeProductsFragment();
				Bundle data = new Bundle();
				data.putString("headingFragment", headingFragment);
				// The best seller list also goes under "sproductDetails", because that is the key
				// HomeProductsFragment reads.
				data.putSerializable("sproductDetails", bsproductDetails);
				data.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ProductActivity");
				fragment.setArguments(data);
				fragmentTransaction.replace(bestSellerContainer.getId(), fragment, "BSProductFragment");
				fragmentTransaction.commit();
				fragmentCount++;

			}

			headingFragment = main.getNewproducts().getTitle();
			Products[] newProducts = main.getNewproducts().getProducts();


			displayCount = 0;
			// Same copy as the other sections, written as an enhanced for loop; a null array
			// throws here and ends in the catch below.
			for(Products myProducts : newProducts){

				newproductDetails.add(myProducts);
				displayCount++;

			}

			if(displayCount > 0){

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				newProductsContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentNewProducts);

				Fragment fragment = new HomeProductsFragment();
				Bundle data = new Bundle();
				data.putString("headingFragment", headingFragment);
				data.putSerializable("sproductDetails", newproductDetails);
				data.putString("activityNameForClickEvent", "com.jaldeza.woocommercegenericapp.ProductActivity");
				fragment.setArguments(data);
				fragmentTransaction.replace(newProductsContainer.getId(), fragment, "NewProductFragment");
				fragmentTransaction.commit();
				fragmentCount++;

			}

		}catch(Exception e){

			// Any failure while building sections lands here, after whichever earlier sections
			// were already committed.
			CommonMethods.showErrorDialog(MainActivity.this, e);

		}

	}

	/**
	 * Clears any existing slides, then adds one text slide per Slides entry with a click handler
	 * that opens a category or a product. The layout height is set to half the display width; for
	 * example, a 1080-pixel-wide display gives a 540-pixel-tall slider.
	 */
	private void setupSlider(ArrayList<Slides> slidesArray){

		sliderLayout = (SliderLayout)findViewById(R.id.slider);
		sliderLayout.removeAllSliders();

		for(Slides si : slidesArray){

			ImageView imageView = new ImageView(MainActivity.this);
			com.daimajia.slider.library.SliderTypes.TextSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(MainActivity.this);
			// Trimming means a blank target id counts as empty; a null field throws, which is
			// caught by loadHomeScreen's inner catch.
			final String targetId = si.getTarget_id().trim();
			final String clickTarget = si.getClick_target().trim();
			final  String title = si.getTitle().trim();
			final MainActivity activity = MainActivity.this;

			textSliderView
				.image(si.getSrc())
				.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit)
				.setOnSliderClickListener(new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {
					@Override
					public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
						// Nothing happens for an empty target id. click_target is matched
						// case-insensitively, so "Category" and "PRODUCT" both navigate, and any
						// other value does nothing.
						if(!targetId.isEmpty()){
							if(!clickTarget.isEmpty() && clickTarget.equalsIgnoreCase("category")){
								Intent intent = new Intent(appContext, CategoryProductsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString(AppConstants.categoryIdKey, targetId);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}else if(!clickTarget.isEmpty() && clickTarget.equalsIgnoreCase("product")){
								Intent intent = new Intent(appContext, ProductActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString(AppConstants.productIdKey, targetId);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						}
					}
				});

			sliderLayout.addSlider(textSliderView);

		}

		sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
		sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
		// Each slide stays on screen for 4000 ms before the slider moves on.
		sliderLayout.setDuration(4000L);

		Display display = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
		params.height = (int) (display.getWidth() / 2.0);
		sliderLayout.setLayoutParams(params);

	}

	/**
	 * Parses the home response twice: first as a JSONObject, where malformed JSON reaches the
	 * outer catch, and then with Gson into Home. Any error in the model or the UI steps reaches
	 * the inner catch, and both catches hide the content and the spinner.
	 */
	private void loadHomeScreen(String response){

		try{

			int displayCount = 0;
			HashMap<String, String> urls = new HashMap<String, String>();
			ArrayList<Slides> slidesArray =  new ArrayList<Slides>();
			JSONObject json = new JSONObject(response);
			try{

				Gson gson = new Gson();
				Home main = gson.fromJson(json.toString(), Home.class);

				// The top slider must be present; a null slider or slide array throws into the
				// inner catch before any section is added.
				for (Slides si : main.getTopslider().getSlides()) {

					urls.put(si.getTitle(), si.getSrc());
					slidesArray.add(si);
					displayCount++;

				}

				// A slider with at least one slide counts as one section toward fragmentCount.
				if(displayCount > 0){
					setupSlider(slidesArray);
					fragmentCount++;
				}

				// The drawer gets the same Home model so its menu can be filled from this
				// response.
				if(navigationDrawer != null){
					navigationDrawer.onHomeLoaded(main);
				}

				addHomeFragments(main);
				// Only a wishlist_active value of "1" (compared case-insensitively) is stored,
				// trimmed. Null or any other value stores "0".
				if(main.getWishlist_active() != null && main.getWishlist_active().equalsIgnoreCase("1")){
					AppPreferences.saveWishlistActiveStatus(appContext, main.getWishlist_active().trim());
				}else{
					AppPreferences.saveWishlistActiveStatus(appContext, "0");
				}

				// Runs after addHomeFragments, so fragmentCount already includes the slider and
				// every committed section.
				if(fragmentCount == 0){
					emptyHomeContainer.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}else{
					emptyHomeContainer.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);

			}catch(Exception e){

				CommonMethods.showErrorDialog(MainActivity.this, e);
				scrollView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);

			}

		}catch(JSONException e){

			CommonMethods.showErrorDialog(MainActivity.this, e);
			scrollView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

		}

	}

	/**
	 * Dismisses any previous dialog first, so progressDialog refers to the only one on screen. The
	 * font preference has its "fonts/" prefix removed; for example, "fonts/Roboto.ttf" becomes
	 * "Roboto.ttf". autoDismiss(false) and an indeterminate progress keep the dialog up until
	 * dismissProgressDialog is called.
	 */
	private void showProgressDialog() {

		dismissProgressDialog();
		progressDialog = new MaterialDialog.Builder(this)
			.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
			.title(CommonMethods.getLocalizedString(appContext, R.string.app_text_wait))
			.content(CommonMethods.getLocalizedString(appContext, R.string.app_text_loading))
			.autoDismiss(false)
			.progress(true,0)
			.build();
		progressDialog.show();

	}

	/**
	 * A non-empty install_module value shows a warning over the empty-home message, and ready
	 * stays false. A missing install_module key throws and ends in the error dialog.
	 */
	public void onHomeDataLoaded(String response){

		try {

			JSONObject json = new JSONObject(response);
			String moduleStatus;
			// getString throws when the key is absent, so every response must carry
			// install_module, even as an empty string.
			moduleStatus = json.getString("install_module");

			if(!moduleStatus.toString().trim().isEmpty()){

				emptyHomeContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				CommonMethods.showWarningDialog(MainActivity.this, moduleStatus.toString().trim());

			}else{

				// Menu actions unlock only on this branch.
				ready = true;

				if(orderPlacedStatus.equalsIgnoreCase("success")){
					new MaterialDialog.Builder(MainActivity.this)
						.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
						.title(CommonMethods.getLocalizedString(appContext, R.string.app_text_congratulations))
						.titleColorRes(R.color.intro_social_color)
						.content(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_order_placed_email))
						.contentColorRes(R.color.dark_black)
						.positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay))
						.show();
					// Cleared so that a later reload on this instance does not show the order
					// dialog again.
					orderPlacedStatus = "";
				}

				// A cart_id in the response replaces the stored cart id and resets the local cart
				// to empty, with count 0; the menu is redrawn so its badges show that count.
				if(json.has("cart_id")){
					String cartIdValue = json.getString("cart_id");
					// The cart id becomes the user name, so it is the session_data sent with later
					// home requests.
					globalClass.setUserName(cartIdValue);
					AppPreferences.saveCartSessionAndRegisterFcm(appContext, cartIdValue);
					globalClass.setCartCount(0);
					ArrayList cartItems = new ArrayList();
					AppPreferences.saveCartItems(appContext, cartItems);
					AppPreferences.saveCartItemCount(appContext, 0);
					invalidateOptionsMenu();
				}

				// Each successful load clears guest login state; a stored email survives only for
				// logged-in users.
				globalClass.setGuestEmail("");
				globalClass.setGuestLogin(false);
				AppPreferences.saveLoggedInGuest(appContext, false);
				if(globalClass.isLoggedIn() == false){
					globalClass.setUserEmail("");
				}
				// The JSON is serialized back to a string and parsed again inside loadHomeScreen.
				loadHomeScreen(json.toString());
				// The profile image and name open login/sign-up only for users who are not logged
				// in, and only after a successful load has attached these listeners.
				profileImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(globalClass.isLoggedIn() == false){
							Intent intent = new Intent(appContext, LoginSignupActivity.class);
							startActivity(intent);
						}

					}
				});

				userNameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(globalClass.isLoggedIn() == false){
							Intent intent = new Intent(appContext, LoginSignupActivity.class);
							startActivity(intent);
						}

					}
				});

			}

		}catch (Exception e) {

			CommonMethods.showErrorDialog(MainActivity.this, e);
			progressBar.setVisibility(View.GONE);

		}

	}

	/**
	 * Replaces the stored texts for one language on a background thread, then restarts the
	 * activity on the main thread so the new texts are used. The result is always null.
	 */
	public final class LanguageInstallTask extends AsyncTask {

		/**
		 * Bound to the enclosing activity at construction; onPostExecute restarts this instance.
		 */
		private MainActivity activity = MainActivity.this;
		private String isoCode;
		private Translated_texts[] translatedTexts;

		public LanguageInstallTask(String isoCode, Translated_texts[] translatedTexts) {

			this.isoCode = isoCode;
			this.translatedTexts = translatedTexts;

		}

		@Override
		protected Object doInBackground(Object[] arg0) {

			return installLanguageTexts();

		}

		@Override
		protected void onPostExecute(Object resultObj) {

			CommonMethods.restartActivity(activity);

		}

		private String installLanguageTexts(){

			// Deletes the old texts for the code before saving the new ones, so texts from the two
			// sets are not mixed.
			TranslationUtils.deleteTexts(appContext, isoCode);
			TranslationUtils.saveTexts(appContext, translatedTexts);

			return null;

		}

	}

	/**
	 * Runs in two phases. With checkTimeStamp true it requests language records. When the record
	 * for isoCode has a newer timestamp than the stored one, or no stored timestamp exists, it
	 * saves the new timestamp and calls itself with false to request all texts. A response with
	 * translated texts starts LanguageInstallTask. An unchanged timestamp restarts the activity.
	 */
	public void fetchLanguageDetails(final String isoCode, final boolean checkTimeStamp) {

		HashMap<String, String> params = new HashMap<>();
		if(checkTimeStamp){
			params.put("get_lang_timestamp_record", "true");
		}else {
			params.put("all_app_texts", "true");
		}
		showProgressDialog();
		final MainActivity activity = this;
		String message = "MainActivity.java - setLanaguageDetails - Fetch language details/Check Timestamp";

		NetworkModel networkModel = new NetworkModel(getApplicationContext())
			.setActivity(this)
			.setContext(getApplicationContext())
			.setURL(AppConstants.endpointGetTranslations)
			.setMessage(message)
			.setHeaderParams(null)
			.setParams(params).setVolleyCallback(new NetworkManager.NetworkCallback(){

				@Override
				public void onSuccess(String result) {

					try {

						JSONObject json = new JSONObject(result);
						String moduleStatus ="";
						moduleStatus = json.getString("install_module");

						if(!moduleStatus.toString().trim().isEmpty()){
							dismissProgressDialog();
							CommonMethods.showWarningDialog(activity, moduleStatus.toString().trim());
						}else {

							Gson gson = new Gson();
							Main_Language languageResponse = gson.fromJson(result.toString(), Main_Language.class);
							// A null translated_texts array throws here and ends in the error
							// dialog.
							int translatedTextCount = languageResponse.getTranslated_texts().length;

							if(translatedTextCount > 0){

								// The first entry's iso_code decides which stored texts are
								// deleted before the whole array is saved.
								activity.new LanguageInstallTask(languageResponse.getTranslated_texts()[0].getIso_code(), languageResponse.getTranslated_texts()).execute();

							}else{

								// A matching record shows a new dialog for the texts or restarts the screen.
								dismissProgressDialog();
								// getString returns the array's JSON text, which is then parsed as
								// a JSONArray.
								String languagesRecordJson = json.getString("languages_record");
								JSONArray languagesRecordArray = new JSONArray(languagesRecordJson);

								//Create a List to store Data parsed from the JSON response
								List<Languages_Record> LanguageRecordsList = new ArrayList<Languages_Record>();

								// Go through the elements of the Languages_Record
								for(int i = 0; i < languagesRecordArray.length(); i++) {

									//Retrieve each JSON object within Languages_Record array
									JSONObject childJSONObject = languagesRecordArray.getJSONObject(i);

									//Creating object of the class Languages_Record
									Languages_Record languageRecord = gson.fromJson(childJSONObject.toString(), Languages_Record.class);
									LanguageRecordsList.add(languageRecord);

								}

								int length = LanguageRecordsList.size();

								if(LanguageRecordsList.size()>0){

									for(int i=0; i<length; i++){

										String languageIsoCode = LanguageRecordsList.get(i).getIso_code();
										String timeStamp = LanguageRecordsList.get(i).getTimestamp();

										// Only the record whose code matches isoCode
										// (case-insensitively) acts; a null or empty isoCode
										// matches nothing, and the progress dialog has already
										// been dismissed.
										if(isoCode != null && !isoCode.isEmpty() && isoCode.equalsIgnoreCase(languageIsoCode)){

											String pTimeStamp = AppPreferences.getPreference(getApplicationContext(), languageIsoCode);

											// With no timestamp stored, the server's timestamp is
											// saved before the texts are fetched.
											if(pTimeStamp.isEmpty()){
												AppPreferences.savePreference(getApplicationContext(), languageIsoCode, timeStamp);
												// Calling again with false shows a new progress
												// dialog for the texts.
												fetchLanguageDetails(isoCode, false);
											}else{
												// Timestamps are compared as ints; for example,
												// stored 100 and server 120 saves 120 and fetches
												// the texts, while stored 120 and server 120 just
												// restarts. A non-numeric value throws
												// NumberFormatException, which the catch below
												// shows.
												int preferenceTimeStamp = Integer.parseInt(AppPreferences.getPreference(getApplicationContext(), languageIsoCode));
												int newTimeStamp = Integer.parseInt(timeStamp);
												if(preferenceTimeStamp < newTimeStamp){
													AppPreferences.savePreference(getApplicationContext(), languageIsoCode, timeStamp);
													fetchLanguageDetails(isoCode, false);
												}else{
													CommonMethods.restartActivity(activity);
												}
											}

										}

									}

								}
							}
						}

					}catch (Exception e) {

						// Parse, model or timestamp failures close the progress dialog before
						// showing the error.
						dismissProgressDialog();
						CommonMethods.showErrorDialog(activity, e);

					}
				}

				@Override
				public void onError(VolleyError result) {

					// A request failure only closes the dialog; nothing is saved or installed.
					dismissProgressDialog();

				}

			});

		NetworkManager.getInstance(appContext).sendRequest(networkModel);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonMethods.isNetworkConnected(appContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens for the push token broadcast while the screen is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));

		Context context = getApplicationContext();
		// The stored language is applied on every resume, so a language chosen elsewhere takes
		// effect on return.
		CommonMethods.setAppLocale(context, AppPreferences.getLanguageCode(context));

		//Check Logging Status on server
		NetworkModel networkModel = new NetworkModel(getApplicationContext())
			.setActivity(this)
			.setURL(AppConstants.endpointCheckLogStatus)
			.setMessage("MainActivity.java - checkLoggingStatusOnServer() - Check if logging is enabled on server ")
			.setHeaderParams(null)
			.setParams(null).setVolleyCallback(new NetworkManager.NetworkCallback() {

				@Override
				public void onSuccess(String result) {

					try {

						JSONObject json = new JSONObject(result);
						String logStatus = json.getString("log_status");
						if(logStatus.equalsIgnoreCase("1")){
							AppPreferences.saveLoggingEnabled(getApplicationContext(), true);
						}else{
							AppPreferences.saveLoggingEnabled(getApplicationContext(), false);
						}

					} catch (Exception e) {
						CommonMethods.showErrorDialog(MainActivity.this, e);
					}
				}

				@Override
				public void onError(VolleyError result) {

				}

			});

		NetworkManager.getInstance(appContext).sendRequest(networkModel);
		showProgressDialog();

		String moduleStatus="";
		String liveChatKey="";
		// Whether the chat button is shown is decided by the live chat status response; the three
		// arguments passed here are empty strings.
		setLiveChatEnableDisable("", liveChatKey, moduleStatus);
		dismissProgressDialog();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the receiver that onResume registered, keeping the two calls paired.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Each slide gets its own click listener in setupSlider, so this interface method does
	 * nothing.
	 */
	@Override
	public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Inflates the toolbar menu, keeps it in the static field, sets the localized titles, and
	 * draws the badges from the stored counts; invalidateOptionsMenu in onHomeDataLoaded runs this
	 * again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_toolbar, menu);
		MainActivity.optionsMenu = menu;
		menu.findItem(R.id.action_search).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_search));
		menu.findItem(R.id.action_wishlist).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wishlist));
		menu.findItem(R.id.action_cart).setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cart));
		CommonMethods.updateMenuBadges(appContext, optionsMenu, MainActivity.this);
		return true;
	}

	/**
	 * Search, wishlist and cart open their screens only once ready is true. Every item, including
	 * the drawer toggle, still goes on to the superclass handler.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if(ready == true){

			if(itemId == R.id.action_search){
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
			}

			if(ready == true && itemId == R.id.action_wishlist){
				startActivity(new Intent(MainActivity.this, WishlistActivity.class));
			}


			if(ready == true && itemId == R.id.action_cart){
				startActivity(new Intent(MainActivity.this, ShoppingBagActivity.class));
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the feedback dialog with the form layout. Because of autoDismiss(false) it stays open
	 * until the form is valid or the user cancels. On a valid form it closes the dialog and offers
	 * a chooser for an ACTION_SEND plain-text message whose body is the trimmed message and whose
	 * subject includes the trimmed title.
	 */
	public void showFeedbackDialog(){

		final MainActivity activity = this;
		MaterialDialog shareDialog = new MaterialDialog.Builder(MainActivity.this)
			.title(CommonMethods.getLocalizedString(appContext, R.string.app_text_share_feedback))
			.customView(R.layout.layout_feedback_form, true)
			.positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_share_intent_title))
			.negativeText(CommonMethods.getLocalizedString(appContext, R.string.app_text_cancel))
			.typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", ""))
			.cancelable(true)
			.autoDismiss(false)
			.onPositive(new MaterialDialog.SingleButtonCallback(){
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which){

					try {

						// The dialog's view is passed so the validator binds the fields of this
						// dialog instance.
						if(validateFeedbackForm(dialog.getView())){

							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shop.example"});
							intent.putExtra(Intent.EXTRA_SUBJECT, CommonMethods.getLocalizedString(activity.getApplicationContext(), R.string.app_text_text_exception));
							intent.putExtra(Intent.EXTRA_TEXT, activity.messageInput.getText().toString().trim());
							intent.putExtra(Intent.EXTRA_SUBJECT, "Nautica PrestaShop Feedback -" + activity.titleInput.getText().toString().trim());
							activity.startActivity(Intent.createChooser(intent, CommonMethods.getLocalizedString(activity.getApplicationContext(), R.string.app_text_send_email)));

						}
					} catch (Exception e) {
						CommonMethods.showErrorDialog(activity, e);
					}

				}
			})
			.onNegative(new MaterialDialog.SingleButtonCallback(){
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {

					dialog.dismiss();

				}
			})
			.build();

		// The inputs are bound after build() and before show(), so the hints are set before the
		// form appears.
		View customView = shareDialog.getCustomView();
		titleInput = (EditText) customView.findViewById(R.id.editTextTitle);
		messageInput = (EditText) customView.findViewById(R.id.editTextMessage);

		titleInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_review_title));
		messageInput.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_review_comment));
		shareDialog.show();

	}

	/**
	 * Checks both fields separately so each empty one gets its own "required" error. When both are
	 * empty, focus ends on the message field because its requestFocus runs last. The method
	 * returns false if either trimmed field is empty.
	 */
	public boolean validateFeedbackForm(View view){

		boolean result = true;

		titleInput = (EditText) view.findViewById(R.id.editTextTitle);
		messageInput = (EditText) view.findViewById(R.id.editTextMessage);

		titleInput.setError(null);
		messageInput.setError(null);

		String title = titleInput.getText().toString().trim();
		String message = messageInput.getText().toString().trim();

		if(title.isEmpty()){
			titleInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
			titleInput.requestFocus();
			result = false;
		}

		if(message.isEmpty()){
			messageInput.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
			messageInput.requestFocus();
			result = false;
		}

		return result;

	}

	/**
	 * Does nothing when no dialog exists or it is not showing; otherwise it hides and then
	 * dismisses it.
	 */
	public void dismissProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.hide();
			progressDialog.dismiss();

		}

	}

	/**
	 * Asks the server whether live chat is on. A status of exactly "1" together with a non-empty
	 * chat_api_key initializes the chat SDK with that key, sets chatEnabled and shows the button.
	 * Any other answer clears the flag and hides the button. A missing key raises JSONException
	 * and shows the error dialog, and a request failure only closes the progress dialog.
	 */
	private void setLiveChatEnableDisable(final String currentStore, final String liveChatKey, final String moduleStatus){

		NetworkModel networkModel = new NetworkModel(getApplicationContext())
			.setActivity(this)
			.setContext(getApplicationContext())
			.setURL(AppConstants.endpointCheckLiveChatSupportStatus)
			.setMessage("MainActivity.java - setLiveChatEnableDisable - to show/hide chat option in menu")
			.setHeaderParams(null).setVolleyCallback(new NetworkManager.NetworkCallback(){

				@Override
				public void onSuccess(String result) {

					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						String chatKey = json.getString("chat_api_key");

						if(status.equals("1") && ! chatKey.isEmpty()){

							ZopimChat.init(chatKey);
							chatEnabled = true;
							chatSupportFab.show();

						}else{
							chatEnabled = false;
							chatSupportFab.hide();
						}

					}catch(JSONException e){

						CommonMethods.showErrorDialog(MainActivity.this, e);

					}

				}

				@Override
				public void onError(VolleyError result) {

					dismissProgressDialog();

				}

			});

		NetworkManager.getInstance(appContext).sendRequest(networkModel);

	}

}
