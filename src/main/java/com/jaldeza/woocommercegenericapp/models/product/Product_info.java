/*
 * One name-value row of product information; both are strings.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Product_info {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
