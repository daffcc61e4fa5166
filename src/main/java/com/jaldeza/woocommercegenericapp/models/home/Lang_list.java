/*
 * One selectable language as an ISO code and a display name.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Lang_list {
    private String iso_code;
    private String name;

    public String getIso_code() {
        return iso_code;
    }

    public String getName() {
        return name;
    }
}
