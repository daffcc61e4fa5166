/*
 * A top-level category with an id and a name, plus its second-level children as an array, which
 * may be null.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Menu_Categories {
    private String id;
    private String name;
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Second_children[] getSecond_children() {
        return second_children;
    }
}
