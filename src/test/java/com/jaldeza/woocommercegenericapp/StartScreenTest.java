package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.forzaeu.woocommercegenericapp.R;

import org.junit.Test;

public class StartScreenTest extends ShopTestBase {

    @Test
    public void startScreenShowsThemesLanguagesFontsAndStoreButtons() {
        SplashScreenActivity start = launchApp();

        for (int id : new int[]{R.id.imageButtonDefaultTheme, R.id.imageButtonOrangeTheme, R.id.imageButtonGreenTheme,
                R.id.imageButtonBlackTheme, R.id.imageButtonCustomTheme}) {
            assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
        }
        Spinner languages = start.findViewById(R.id.languagesSpinner);
        Spinner fonts = start.findViewById(R.id.fontSpinner);
        assertTrue(languages.getAdapter().getCount() > 1);
        assertTrue(fonts.getAdapter().getCount() > 1);
        assertEquals("View your store", ((Button) start.findViewById(R.id.buttonViewYourStore)).getText().toString());
        assertEquals("View demo", ((Button) start.findViewById(R.id.buttonViewDemo)).getText().toString());
        assertTrue(texts(start.getWindow().getDecorView()).contains("Select language"));
    }
}
