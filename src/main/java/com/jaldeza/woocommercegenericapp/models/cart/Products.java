/*
 * Describes one cart line: product, cart and attribute ids, title, quantity, stock, image, name
 * and value pairs, a gift flag, prices and customisation entries. Quantity, price, total and
 * discounts are all strings, so callers parse them before doing any arithmetic.
 */
package com.jaldeza.woocommercegenericapp.models.cart;

import com.jaldeza.woocommercegenericapp.models.product.Customizable_items;
import java.io.Serializable;

public class Products implements Serializable {
    private String product_id;
    private String cart_id;
    private String id_product_attribute;
    private String title;
    private String quantity;
    /**
     * A boxed Boolean: it can be null, and unboxing a null throws NullPointerException.
     */
    private Boolean stock;
    private String images;
    private Product_items[] product_items;
    private String is_gift_product;
    private String price;
    /**
     * total is stored beside price and quantity; this class does not compute it from them.
     */
    private String total;
    private String discount_price;
    /**
     * discount_price and discount_percentage are both kept, and neither is derived from the other
     * here.
     */
    private String discount_percentage;
    private Customizable_items[] customizable_items;

    public String getProduct_id() {
        return product_id;
    }

    public String getCart_id() {
        return cart_id;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getTitle() {
        return title;
    }

    public String getQuantity() {
        return quantity;
    }

    public Boolean getStock() {
        return stock;
    }

    public String getImages() {
        return images;
    }

    public Product_items[] getProduct_items() {
        return product_items;
    }

    public String getIs_gift_product() {
        return is_gift_product;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public Customizable_items[] getCustomizable_items() {
        return customizable_items;
    }
}
