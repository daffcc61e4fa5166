/*
 * Returns the saved font name straight from AppPreferences, and swaps one of Typeface's built-in
 * families for a font loaded from the app's assets. setDefaultFont writes a static field on
 * Typeface through reflection, so the change holds for the whole process. Views that read that
 * field before the call keep the typeface they already got.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * The saved font, as AppPreferences.getFontType gives it. It also replaces a default typeface by
 * the app's font.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static String getFontType(Context context) {
        return AppPreferences.getFontType(context);
    }

    /**
     * Replaces the default typeface held in Typeface's static field fontFamilyName (e.g. "SERIF")
     * by the font at assetFontPath in the app's assets, so views asking for that family draw in
     * the app's font. Where the runtime does not let the field be set, the default stays.
     */
    public static void setDefaultFont(Context context, String fontFamilyName, String assetFontPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetFontPath);
            // getDeclaredField throws NoSuchFieldException for a name Typeface does not declare.
            // That exception, like a missing asset, lands in the catch below.
            Field field = Typeface.class.getDeclaredField(fontFamilyName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.w("FontReplacement", "Typeface." + fontFamilyName + " kept: " + e);
        }
    }
}
