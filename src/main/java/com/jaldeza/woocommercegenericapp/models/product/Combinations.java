/*
 * One attribute combination: its code, attribute id, price, quantity and minimal quantity. The
 * quantities are strings, so comparing them with an order amount needs parsing first.
 */
package com.jaldeza.woocommercegenericapp.models.product;

public class Combinations {
    private String combination_code;
    private String id_product_attribute;
    private String price;
    private String quantity;
    private String minimal_quantity;

    public String getCombination_code() {
        return combination_code;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }
}
