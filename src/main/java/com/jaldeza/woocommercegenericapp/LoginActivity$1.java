package com.jaldeza.woocommercegenericapp;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;

// Referenced classes of package com.jaldeza.woocommercegenericapp:
//            LoginActivity

final class LoginActivity$1
    implements android.support.v4.view.ViewPager.OnPageChangeListener
{

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Recolors every tab on each selection: the chosen tab turns white and the rest are colored by
     * maintenance status. The status is read again each time, so a change shows on the next swipe.
     */
    public final void onPageSelected(int position)
    {
        // Relies on onCreate having assigned tabsContainer. The tab count follows whichever
        // adapter was set.
        for(int i = 0; i < activity.tabsContainer.getChildCount(); i++)
        {
            TextView tab = (TextView)activity.tabsContainer.getChildAt(i);
            // -1 is the ARGB int 0xFFFFFFFF, the same as Color.WHITE used for the first tab in
            // onCreate.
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

    private LoginActivity activity;

    LoginActivity$1(LoginActivity LoginActivity)
    {
        activity = LoginActivity;
    }
}
