/*
 * A name and link pair; both are strings that start null.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Cms_links {
    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
