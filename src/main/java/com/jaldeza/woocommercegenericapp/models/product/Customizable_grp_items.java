/*
 * One entry inside a customization field group: field id, title, quantity and the entered text
 * value. It is Serializable and read-only here, so text_value changes only through reflection or
 * deserialization.
 */
package com.jaldeza.woocommercegenericapp.models.product;

import java.io.Serializable;

public class Customizable_grp_items implements Serializable {
    private String id_customization_field;
    private String title;
    private String quantity;
    private String text_value;

    public String getId_customization_field() {
        return id_customization_field;
    }

    public String getTitle() {
        return title;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getText_value() {
        return text_value;
    }
}
