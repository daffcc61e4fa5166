/*
 * Pairs an id with a label; neither can be changed through this class.
 */
package com.jaldeza.woocommercegenericapp.models.SignUp;

public class Titles {
    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
