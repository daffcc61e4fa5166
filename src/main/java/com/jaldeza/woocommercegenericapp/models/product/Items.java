/*
 * One option value with an id, text, selection state and hex value. All are mutable through
 * setters, and the class is Serializable.
 */
package com.jaldeza.woocommercegenericapp.models.product;

import java.io.Serializable;

public class Items implements Serializable {
    private String id;
    private String value;
    /**
     * This is a boxed Boolean, so a new Items returns null from the getter, and unboxing it in a
     * condition then throws NullPointerException. The setter boxes a primitive, so it never stores
     * null.
     */
    private Boolean is_selected;
    private String hex_value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public String getHex_value() {
        return hex_value;
    }

    public void setHex_value(String hex_value) {
        this.hex_value = hex_value;
    }
}
