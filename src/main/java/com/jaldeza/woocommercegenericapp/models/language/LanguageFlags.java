/*
 * One start-screen language entry: an ISO code, a display name and a flag image source. All three
 * are read-only and stay null until filled reflectively.
 */
package com.jaldeza.woocommercegenericapp.models.language;

/**
 * A language the start screen offers, read from assets/country_language.json.
 */
public class LanguageFlags {
    private String languageIsoCode;
    private String languageName;
    private String flagSrc;

    public String getLanguageIsoCode() {
        return languageIsoCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getFlagSrc() {
        return flagSrc;
    }
}
