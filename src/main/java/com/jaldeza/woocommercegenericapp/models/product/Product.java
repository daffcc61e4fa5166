/*
 * The full detail record of one product. Prices, texts, flags and stock numbers are strings,
 * followed by images, options with their combinations, info rows, seller entries, attachments,
 * customization fields, pack contents and accessories. Every field is read-only and starts null,
 * so one product is filled whole and any section can be absent. The record carries no id field.
 */
package com.jaldeza.woocommercegenericapp.models.product;

/**
 * A product's detail page.
 */
public class Product {
    private String name;
    private String price;
    private String discount_price;
    private String discount_percentage;
    private String description;
    private String product_url;
    /**
     * This flag and the new and on-sale flags below are strings, not booleans.
     */
    private String is_in_wishlist;
    private String new_product;
    private String on_sale_product;
    private String product_youtube_url;
    private String has_file_customization;
    private String customization_message;
    private String available_for_order;
    private String show_price;
    /**
     * The stock rules are strings: allow_out_of_stock, quantity and minimal_quantity must be
     * parsed before an order amount is compared with them.
     */
    private String allow_out_of_stock;
    private String quantity;
    private String minimal_quantity;
    private Images[] images;
    /**
     * Options hold the choosable items and combinations hold per-combination price and quantities.
     * The two arrays are separate and are not linked by this class.
     */
    private Options[] options;
    private Combinations[] combinations;
    private Product_info[] product_info;
    /**
     * The field named seller_info holds Seller_details entries, unlike the seller package's
     * Seller_info class.
     */
    private Seller_details[] seller_info;
    private Product_attachments[] product_attachments;
    /**
     * Customization, pack and accessories are single wrapper objects, each holding its own array,
     * so both the wrapper and its array may be null.
     */
    private Customization_fields customization_fields;
    private Pack_products pack_products;
    private Accessories accessories;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDescription() {
        return description;
    }

    public String getProduct_url() {
        return product_url;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public String getNew_product() {
        return new_product;
    }

    public String getOn_sale_product() {
        return on_sale_product;
    }

    public String getProduct_youtube_url() {
        return product_youtube_url;
    }

    public String getHas_file_customization() {
        return has_file_customization;
    }

    public String getCustomization_message() {
        return customization_message;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getAllow_out_of_stock() {
        return allow_out_of_stock;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }

    public Images[] getImages() {
        return images;
    }

    public Options[] getOptions() {
        return options;
    }

    public Combinations[] getCombinations() {
        return combinations;
    }

    public Product_info[] getProduct_info() {
        return product_info;
    }

    public Seller_details[] getSeller_info() {
        return seller_info;
    }

    public Product_attachments[] getProduct_attachments() {
        return product_attachments;
    }

    public Customization_fields getCustomization_fields() {
        return customization_fields;
    }

    public Pack_products getPack_products() {
        return pack_products;
    }

    public Accessories getAccessories() {
        return accessories;
    }
}
