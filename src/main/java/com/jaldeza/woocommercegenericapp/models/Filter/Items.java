/*
 * One filter option, with a name, an id, a colour value and a selection flag. Only the name and
 * the flag have setters, so they are the parts callers change after the object exists.
 */
package com.jaldeza.woocommercegenericapp.models.Filter;

import java.io.Serializable;

public class Items implements Serializable {
    private String name;
    private String id;
    /**
     * Defaults to false until setIsSelected is called.
     */
    private boolean isSelected;
    private String color_value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getColor_value() {
        return color_value;
    }
}
