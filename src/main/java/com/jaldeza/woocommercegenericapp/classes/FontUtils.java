package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;

/**
 * The saved font, as AppPreferences.getFontType gives it.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static String getFontType(Context context) {
        return AppPreferences.getFontType(context);
    }
}
