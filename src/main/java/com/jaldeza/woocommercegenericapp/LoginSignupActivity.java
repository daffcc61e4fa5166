/*
 * Shows login and sign-up tabs whose fragments receive the screen to open after success and an
 * optional product id to add to the wishlist. Both values come from the starting intent's extras,
 * falling back to MainActivity and an empty product id. onCreate stores them in fields before the
 * adapter reads them, then links the tab strip to the pager. TabRecolorListener uses the shared
 * tabsContainer field to keep the selected tab white and the others grey or title-coloured,
 * depending on whether the stored app status is UNDER_MAINTENANCE.
 */
package com.jaldeza.woocommercegenericapp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.fragments.LoginFragment;
import com.jaldeza.woocommercegenericapp.fragments.SignUpFragment;

public class LoginSignupActivity extends AppCompatActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private LoginSignupTabsAdapter adapter;
    /**
     * Default target when the intent names none; it is passed to the fragments as a fully
     * qualified class name string.
     */
    private String successActivityName = "com.jaldeza.woocommercegenericapp.MainActivity";
    /**
     * Empty unless a product id arrives in the extras; it is passed unchanged to both fragments.
     */
    private String wishlistProduct = "";
    /**
     * Left package-private so the static TabRecolorListener can read it; it stays null until
     * onCreate sets it.
     */
    LinearLayout tabsContainer;

    public LoginSignupActivity() {
        new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        // Check if any Product ID is sent from previous activity to add the product into wishlist while login or signup is done successfully
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each key is checked separately, so a caller can pass just one of the two values and
            // the other keeps its default.
            if (extras.containsKey(AppConstants.loginSuccessActivityKey)) {
                successActivityName = extras.getString(AppConstants.loginSuccessActivityKey);
            }
            if (extras.containsKey(AppConstants.productIdKey)) {
                wishlistProduct = extras.getString(AppConstants.productIdKey);
            }
        }

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        CommonMethods.configureTabStrip(getApplicationContext(), tabStrip);
        CommonMethods.styleTabStrip(getApplicationContext(), tabStrip);

        // The adapter reads successActivityName and wishlistProduct only when it builds a
        // fragment, so the extras above are applied first.
        adapter = new LoginSignupTabsAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // 4dp converted to whole pixels, e.g. 12 px at a density of 3.0, used as the gap between
        // pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // Stretches the two tabs across the strip's full width.
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.white));    //white
        tabStrip.setPadding(0,0,0,0);
        // Set before setViewPager so the strip passes page-selection events on to this listener.
        tabStrip.delegatePageListener = new TabRecolorListener(this);

        tabStrip.setViewPager(pager);

        // The tab views exist only after setViewPager has built them from the adapter's titles.
        tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
        for(int i = 0; i < tabsContainer.getChildCount(); i++)
        {
            TextView tab = (TextView)tabsContainer.getChildAt(i);
            // Page 0 is shown first and onPageSelected does not fire for it, so this loop sets the
            // starting colours.
            if(i == 0)
            {
                tab.setTextColor(Color.WHITE);
            }
            else
            {
                if(AppPreferences.getAppStatus(getApplicationContext()) != null && AppPreferences.getAppStatus(getApplicationContext()).toString().equalsIgnoreCase(AppConstants.UNDER_MAINTENANCE))
                {
                    tab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_gary));
                }
                else
                {
                    tab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.module_title_text));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * getCount follows the two titles, so the pager shows a login tab and a sign-up tab.
     */
    public final class LoginSignupTabsAdapter extends FragmentPagerAdapter {
        private final String[] titles = { CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_login), CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_signup)};

        public LoginSignupTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public final int getCount() {
            return titles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Each tab's fragment receives the same target and product id, and a mode string
            // telling it to act as login or sign-up. Any position other than 1 falls back to a
            // login page.
            switch(position)
            {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    args.putString("activityNameForSuccessfulLogin", successActivityName );
                    args.putString("addProductToWishlist", wishlistProduct);
                    args.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment.setArguments(args);
                    return loginFragment;
                case 1:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("activityNameForSuccessfulLogin", successActivityName );
                    args1.putString("addProductToWishlist", wishlistProduct);
                    args1.putString("usedAsLoginOrSignUp", "Signup");
                    signUpFragment.setArguments(args1);
                    return signUpFragment;
                default:
                    LoginFragment loginFragment2 = new LoginFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("activityNameForSuccessfulLogin", successActivityName );
                    args2.putString("addProductToWishlist", wishlistProduct);
                    args2.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment2.setArguments(args2);
                    return loginFragment2;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        int id = item.getItemId();
        // The home/up button closes the activity and reports the event as handled.
        if (id == android.R.id.home) {
            finish();
        }
        else
        {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    static final class TabRecolorListener
        implements ViewPager.OnPageChangeListener
    {

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        /**
         * The tab at position turns white; each other tab is grey during maintenance and
         * title-coloured otherwise, with the status read again for each tab.
         */
        public final void onPageSelected(int position)
        {
            for(int i = 0; i < activity.tabsContainer.getChildCount(); i++)
            {
                TextView tab = (TextView)activity.tabsContainer.getChildAt(i);
                if(i == position)
                    tab.setTextColor(Color.WHITE);
                else
                if(AppPreferences.getAppStatus(activity.getApplicationContext()) != null && AppPreferences.getAppStatus(activity.getApplicationContext()).toString().equalsIgnoreCase(AppConstants.UNDER_MAINTENANCE))
                    tab.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.dark_gary));
                else
                    tab.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.module_title_text));
            }

        }

        public final void onPageScrollStateChanged(int i)
        {
        }

        /**
         * Reference to the activity that owns the tabs.
         */
        private LoginSignupActivity activity;

        TabRecolorListener(LoginSignupActivity owner)
        {
            activity = owner;
        }
    }
}
