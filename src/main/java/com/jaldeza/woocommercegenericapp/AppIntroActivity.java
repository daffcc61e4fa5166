/*
 * Runs a seven-slide introduction built on AppIntro2, with each slide pairing a title, a
 * description, an image and a background colour from resources. onCreate adds the slides in
 * display order, writes the first-run flag through AppPreferences, and sets the skip, progress and
 * animation options. Skipping or finishing the slides closes the activity and returns to whatever
 * started it.
 */
package com.jaldeza.woocommercegenericapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.forzaeu.woocommercegenericapp.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;

public class AppIntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added; each colour is resolved through
        // ContextCompat, so the lookup works across API levels.
        addSlide(AppIntroFragment.newInstance(getString(R.string.welcome_text_app_name),
                getString(R.string.intro_dive_into_features), R.drawable.ps_logo,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_welcome_color)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_multi_language_currency_support),
                getString(R.string.intro_multi_language_currency_description), R.drawable.language_no_text,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_language_color)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_support_for_all_product_type),
                getString(R.string.intro_product_types), R.drawable.product_no_text,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_product_color)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_social_login),
                getString(R.string.intro_social_login_description), R.drawable.social_no_text,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_social_color)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_payment_shipping_methods),
                getString(R.string.intro_payment_description), R.drawable.payment_no_text,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_payment_color)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_push_notifications),
                getString(R.string.intro_notification_description), R.drawable.notification_no_text,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_notification_color)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.intro_live_chat_option),
                getString(R.string.intro_chat_description), R.drawable.chat_no_text,
                ContextCompat.getColor(getApplicationContext(), R.color.intro_chat_color)));

        // The flag is written as soon as the slides are set up, so it is stored even if the user
        // leaves without pressing skip or done.
        AppPreferences.markAppFirstRunDone(getApplicationContext(), false);
        // The skip button and progress button provide the two exits handled below; the status bar
        // is hidden and slides move with the depth transition.
        showSkipButton(true);
        setProgressButtonEnabled(true);
        showStatusBar(false);
        setDepthAnimation();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Skip and done both end with finish() after the base class has handled the event.
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        // Only defers to the base class; no per-slide action is taken.
        super.onSlideChanged(oldFragment, newFragment);
    }

}
