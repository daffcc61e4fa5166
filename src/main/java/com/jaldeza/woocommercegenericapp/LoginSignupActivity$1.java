package com.jaldeza.woocommercegenericapp;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;

// Referenced classes of package com.jaldeza.woocommercegenericapp:
//            LoginSignupActivity

final class LoginSignupActivity$1
    implements android.support.v4.view.ViewPager.OnPageChangeListener
{

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * On each selection the chosen tab turns white and every other tab is colored by the current
     * maintenance status. That status is re-read on every call.
     */
    public final void onPageSelected(int position)
    {
        // Depends on tabsContainer having been assigned in onCreate before any page is selected.
        for(int i = 0; i < activity.tabsContainer.getChildCount(); i++)
        {
            TextView tab = (TextView)activity.tabsContainer.getChildAt(i);
            // -1 is 0xFFFFFFFF, the same white that onCreate gives the first tab.
            if(i == position)
                tab.setTextColor(-1);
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

    private LoginSignupActivity activity;

    LoginSignupActivity$1(LoginSignupActivity LoginSignupActivity)
    {
        activity = LoginSignupActivity;
    }
}
