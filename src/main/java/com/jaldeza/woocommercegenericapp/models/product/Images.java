/*
 * One product image, given only by its source string.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Images {
    private String src;

    public String getSrc() {
        return src;
    }
}
