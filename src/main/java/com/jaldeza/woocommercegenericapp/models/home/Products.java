/*
 * A product card that can be partly edited after loading. The id, name, image and price fields
 * have setters, so a card can be built or adjusted in code. The new, on-sale, orderable and
 * show-price flags are read-only once filled. Instances are Serializable, so a whole card can
 * travel through Java serialization.
 */
package com.jaldeza.woocommercegenericapp.models.home;

import java.io.Serializable;

public class Products implements Serializable {
    private String id;
    private String name;
    private String src;
    /**
     * Prices and the discount percentage are strings, so callers must parse them before any
     * arithmetic.
     */
    private String price;
    private String discount_price;
    private String discount_percentage;
    private String new_products;
    private String on_sale_products;
    private String available_for_order;
    private String show_price;
    /**
     * Wishlist membership is a string flag. It is the one flag with a setter, so the card can be
     * updated in place.
     */
    private String is_in_wishlist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public String getNew_products() {
        return new_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public void setIs_in_wishlist(String is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }
}
