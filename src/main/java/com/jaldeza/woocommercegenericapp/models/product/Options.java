/*
 * One product option: an id, a title and its selectable items, returned as the stored array.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Options {
    private String id;
    private String title;
    private Items[] items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Items[] getItems() {
        return items;
    }
}
