/*
 * One customization field: id, title, type, required flag and its grouped entries. The required
 * flag is a string and the group array may be null, so both must be checked before use.
 */
package com.jaldeza.woocommercegenericapp.models.product;

import java.io.Serializable;

public class Customizable_items implements Serializable {
    private String id_customization_field;
    private String title;
    private String type;
    private String required;
    private Customizable_grp_items[] customizable_grp_items;

    public String getId_customization_field() {
        return id_customization_field;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getRequired() {
        return required;
    }

    public Customizable_grp_items[] getCustomizable_grp_items() {
        return customizable_grp_items;
    }
}
