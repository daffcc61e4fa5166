/*
 * Describes one wishlist entry: product and attribute ids, item id, title, stock, image, name and
 * value pairs, quantity, price and customisation entries. It implements Serializable, so an entry
 * can be written into a Bundle or Intent. Quantity, price and the yes/no flags are kept as
 * strings, so callers parse or compare them as text.
 */
package com.jaldeza.woocommercegenericapp.models.Wishlist;

import com.jaldeza.woocommercegenericapp.models.cart.Product_items;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_items;
import java.io.Serializable;

public class Wishlist_products implements Serializable {
    private String product_id;
    private String id_product_attribute;
    private String item_id;
    private String title;
    /**
     * stock is a boxed Boolean, so it can be null as well as true or false; unboxing a null throws
     * NullPointerException.
     */
    private Boolean stock;
    /**
     * images is a single String, not an array.
     */
    private String images;
    private Product_items[] product_items;
    private String quantity;
    /**
     * is_gift_product, available_for_order and show_price are strings, not booleans, so callers
     * must test their text.
     */
    private String is_gift_product;
    private String available_for_order;
    private String show_price;
    private String price;
    private Customizable_items[] customizable_items;

    public String getProduct_id() {
        return product_id;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getTitle() {
        return title;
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

    public String getQuantity() {
        return quantity;
    }

    public String getIs_gift_product() {
        return is_gift_product;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getPrice() {
        return price;
    }

    public Customizable_items[] getCustomizable_items() {
        return customizable_items;
    }
}
