package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;

/**
 * Translated texts, as CommonMethods.getLocalizedString gives them.
 */
public final class TranslationUtils {

    private TranslationUtils() {
    }

    public static String getLocalizedString(Context context, int resId) {
        return CommonMethods.getLocalizedString(context, resId);
    }
}
