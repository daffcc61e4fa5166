/*
 * Holds one filter group: its title, name, id, choice type and the Items that can be picked in it.
 * The class has only getters and never assigns its own fields.
 */
package com.jaldeza.woocommercegenericapp.models.Filter;

public class Filter_result {
    private String title;
    private String name;
    private String id;
    private String choice_type;
    private Items[] items;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getChoice_type() {
        return choice_type;
    }

    public Items[] getItems() {
        return items;
    }
}
