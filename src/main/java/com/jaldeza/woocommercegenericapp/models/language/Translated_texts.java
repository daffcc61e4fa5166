/*
 * Three read-only strings: the language ISO code, the key a text is stored under, and the
 * translated text itself.
 */
package com.jaldeza.woocommercegenericapp.models.language;

/**
 * One translated text of a language, stored under its unique key (a string resource name).
 */
public class Translated_texts {
    private String iso_code;
    private String unique_key;
    private String trans_text;

    public String getIso_code() {
        return iso_code;
    }

    public String getUnique_key() {
        return unique_key;
    }

    public String getTrans_text() {
        return trans_text;
    }
}
