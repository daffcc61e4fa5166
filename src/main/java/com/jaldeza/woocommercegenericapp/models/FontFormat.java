/*
 * Pairs a font's display title with its type string; neither can be changed through this class.
 */
package com.jaldeza.woocommercegenericapp.models;

/**
 * A font the start screen offers, read from assets/fonts.json.
 */
public class FontFormat {
    private String title;
    private String fontType;

    public String getTitle() {
        return title;
    }

    public String getFontType() {
        return fontType;
    }
}
