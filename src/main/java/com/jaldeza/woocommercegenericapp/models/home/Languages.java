/*
 * The language list and the default language code, kept as a string.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Languages {
    private String default_lang;
    private Lang_list[] lang_list;

    public String getDefault_lang() {
        return default_lang;
    }

    public Lang_list[] getLang_list() {
        return lang_list;
    }
}
