/*
 * Hosts the filter menu fragment in its menu layout. It lets callers swap that layout for a
 * progress view with showProgress and back with showFilterMenu. The chosen filter groups live in
 * the shared global state. Clear empties them and relaunches this screen with its own intent so
 * the menu is rebuilt from nothing. The static currentActivity lets the product list close this
 * screen when the user backs out of it.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.fragments.FilterMenuFragment;

public class FilterActivity extends FragmentActivity {

    private LinearLayout menuLayout,progressLayout;
    /**
     * CategoryProductsActivity.onBackPressed uses this reference to finish the filter screen.
     */
    public static Activity currentActivity;
    private GlobalClass globalState;
    private View acceptButton;
    private View cancelButton;

    /**
     * The progress layout is checked for null before use; the menu layout is not.
     */
    public final void showProgress(){
        menuLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        if(progressLayout!=null){
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showFilterMenu(){
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        if(progressLayout!=null){
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu and the groups' panels it adds are built again below, so those restored from an
        // earlier instance (after a rotation) are let go first.
        CommonMethods.removeRestoredFragments(this);
        setContentView(R.layout.activity_filter);

        currentActivity = this;
        globalState = (GlobalClass) getApplicationContext();

        final ActionBar actionBar =
                getActionBar();
        CommonMethods.setActionBarTitle(actionBar, FilterActivity.this);
        CommonMethods.applyActionBarColor(getApplicationContext(), actionBar);
        CommonMethods.setActionBarTitleWithSteps(actionBar, FilterActivity.this, CommonMethods.getLocalizedString(FilterActivity.this,R.string.app_text_filter), "");

        findViewById(R.id.progressBar);
        progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
        menuLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterMenu);
        findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);

        // A fresh menu fragment goes into the menu layout on every creation, which is why restored
        // ones are removed first.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        FilterMenuFragment filterMenu = new FilterMenuFragment();
        ft.add(menuLayout.getId(), filterMenu);
        ft.commit();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_activity, menu);

        acceptButton = findViewById(R.id.action_filter_accept);
        cancelButton = findViewById(R.id.action_filter_cancel);

        menu.findItem(R.id.action_filter_accept).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_apply));
        menu.findItem(R.id.action_filter_cancel).setTitle(CommonMethods.getLocalizedString(getApplicationContext(),R.string.app_text_clear));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle item selection
        final int itemId = item.getItemId();
        // Home only closes this screen and leaves globalState.filterGroups as they are.
        if (itemId == android.R.id.home) {
            finish();
            handled = true;
        }  else if (itemId == R.id.action_filter_cancel) {
            // Dropping the groups before relaunching means the new instance starts with no filter
            // selected.
            globalState.filterGroups = null;
            // Reload current activity
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        // Clear is not marked handled, so it still reaches the default handling after the
        // relaunch.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

}
