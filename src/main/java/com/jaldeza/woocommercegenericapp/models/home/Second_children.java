/*
 * A second-level category: just an id and a name.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Second_children {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
