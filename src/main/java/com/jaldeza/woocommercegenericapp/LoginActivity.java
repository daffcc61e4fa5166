/*
 * Shows a tabbed login screen whose ViewPager holds login and sign-up pages, plus a
 * continue-as-guest page when the stored guest checkout setting is "1". Each page is a new
 * fragment whose arguments name ShippingAddressActivity as the screen to open after a successful
 * login. The tab strip and the pager are linked in onCreate, and TabRecolorListener then recolours
 * the tab titles on each page change by reading the tabsContainer field this activity fills. The
 * selected tab is white. Other tabs are grey while the stored app status matches
 * UNDER_MAINTENANCE, and use the title colour otherwise.
 */
package com.jaldeza.woocommercegenericapp;

import android.graphics.Color;
import android.os.Bundle;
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
import com.jaldeza.woocommercegenericapp.fragments.LoginGuestFragment;
import com.jaldeza.woocommercegenericapp.fragments.SignUpFragment;

public class LoginActivity extends AppCompatActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    /**
     * Left package-private so the static TabRecolorListener can read it through its activity
     * reference; it is null until onCreate sets it.
     */
    LinearLayout tabsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        CommonMethods.configureTabStrip(getApplicationContext(), tabStrip);
        CommonMethods.styleTabStrip(getApplicationContext(), tabStrip);

        // Check if the Continue as Guest option is enabled or not
        if(AppPreferences.getGuestCheckoutAllowed(getApplicationContext()) != null && AppPreferences.getGuestCheckoutAllowed(getApplicationContext()).equalsIgnoreCase("1"))
        {
            LoginGuestTabsAdapter loginGuestAdapter = new LoginGuestTabsAdapter(getSupportFragmentManager());
            pager.setAdapter(loginGuestAdapter);
        }
        else
        {
            LoginTabsAdapter adapter = new LoginTabsAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
        }

        // Converts 4dp to whole pixels for the current screen, e.g. 8 px at a density of 2.0, as
        // the gap shown between pages while swiping.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabStrip.setIndicatorHeight(10);
        tabStrip.setIndicatorColor(Color.WHITE);
        tabStrip.setPadding(5,0,5,0);
        // The delegate is set before setViewPager so that the strip passes page changes on to this
        // listener from the start.
        tabStrip.delegatePageListener = new TabRecolorListener(this);

        // setViewPager builds one tab per adapter title, so tabsContainer is only read after this
        // call.
        tabStrip.setViewPager(pager);

        // The strip's first child is the row that holds the tab views; each tab is cast to
        // TextView and recoloured.
        tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The pager opens on page 0, and onPageSelected is not called for that first page, so
            // this loop sets the starting colours itself.
            if(i == 0)
                tab.setTextColor(Color.WHITE);
            else
            if (AppPreferences.getAppStatus(getApplicationContext()) != null && AppPreferences.getAppStatus(getApplicationContext()).toString().equalsIgnoreCase(AppConstants.UNDER_MAINTENANCE))
            {
                tab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_gary));
            }
            else
            {
                tab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.module_title_text));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu is shown, though no items are added to it here.
        return true;
    }

    /**
     * Two-tab adapter used when guest checkout is off; getCount follows the length of titles, so
     * each title needs a matching case in getItem.
     */
    public final class LoginTabsAdapter extends FragmentPagerAdapter {
        /**
         * Built when the adapter is created, using the enclosing activity's context to read the
         * localised labels.
         */
        private final String[] titles = { CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_login), CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_signup)};

        public LoginTabsAdapter(FragmentManager fm) {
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
            // FragmentPagerAdapter keeps the fragments it has created, so this runs only when a
            // page's fragment does not exist yet. Any position other than 1 gets a login page.
            switch(position)
            {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    args.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    args.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment.setArguments(args);
                    return loginFragment;
                case 1:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    args1.putString("usedAsLoginOrSignUp", "Signup");
                    signUpFragment.setArguments(args1);
                    return signUpFragment;
                default:
                    LoginFragment loginFragment2 = new LoginFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    args2.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment2.setArguments(args2);
                    return loginFragment2;
            }
        }
    }

    /**
     * Three-tab adapter used when guest checkout is on; its positions 0 and 1 match
     * LoginTabsAdapter, and position 2 adds the guest page.
     */
    public final class LoginGuestTabsAdapter extends FragmentPagerAdapter {
        private final String[] titles = { CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_login), CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_signup), CommonMethods.getStringResource(getApplicationContext(), R.string.app_text_continue_guest) };

        public LoginGuestTabsAdapter(FragmentManager fm) {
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
            switch (position)
            {
                case 0:
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    args.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    args.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment.setArguments(args);
                    return loginFragment;
                case 1:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    args1.putString("usedAsLoginOrSignUp", "Signup");
                    signUpFragment.setArguments(args1);
                    return signUpFragment;
                case 2:
                    // The guest page gets only the target screen name, without the
                    // usedAsLoginOrSignUp key the other two pages receive.
                    LoginGuestFragment loginGuestFragment = new LoginGuestFragment();
                    Bundle args2 = new Bundle();
                    args2.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    loginGuestFragment.setArguments(args2);
                    return loginGuestFragment;
                default:
                    LoginFragment loginFragment2 = new LoginFragment();
                    Bundle args3 = new Bundle();
                    args3.putString("activityNameForSuccessfulLogin", "com.jaldeza.woocommercegenericapp.ShippingAddressActivity" );
                    args3.putString("usedAsLoginOrSignUp", "Login");
                    loginFragment2.setArguments(args3);
                    return loginFragment2;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        int id = item.getItemId();
        // The home/up button closes this screen and the event counts as handled; any other item
        // goes to the default handling.
        if (id == android.R.id.home) {
            finish();
        }
        else
        {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * Static, so it holds the activity only through the reference passed to its constructor;
     * scroll callbacks are ignored and only a completed page selection recolours the tabs.
     */
    static final class TabRecolorListener
        implements ViewPager.OnPageChangeListener
    {

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        public final void onPageSelected(int position)
        {
            // Gives the selected tab white text and rechecks the app status for each of the
            // others, so a status change shows up on the next swipe.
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

        private LoginActivity activity;

        TabRecolorListener(LoginActivity owner)
        {
            activity = owner;
        }
    }
}
