/*
 * Each field carries its name, label, type, preset value and required flag, and group_items lists
 * the name and label pairs of the field's group.
 */
package com.jaldeza.woocommercegenericapp.models.shipping_address;

/**
 * One field of the address form.
 */
public class Shipping_Address_Items {
    private String name;
    private String label;
    private String type;
    private String value;
    /**
     * Required is text, not a boolean.
     */
    private String required;
    private Group_items[] group_items;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getRequired() {
        return required;
    }

    public Group_items[] getGroup_items() {
        return group_items;
    }
}
