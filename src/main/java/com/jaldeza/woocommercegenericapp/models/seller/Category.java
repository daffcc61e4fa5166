/*
 * A category filter choice: its category id and its name.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

public class Category {
    private String id_category;
    private String name;

    public String getId_category() {
        return id_category;
    }

    public String getName() {
        return name;
    }
}
