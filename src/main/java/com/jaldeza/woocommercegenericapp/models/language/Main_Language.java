/*
 * Wraps the array of translated texts, which is null when nothing was filled in.
 */
package com.jaldeza.woocommercegenericapp.models.language;

public class Main_Language {
    private Translated_texts[] translated_texts;

    public Translated_texts[] getTranslated_texts() {
        return translated_texts;
    }
}
