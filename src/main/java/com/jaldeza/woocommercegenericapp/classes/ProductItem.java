/*
 * Holds one product's fields as raw strings, with no parsing or checking, so flags such as new, on
 * sale and wishlisted are compared as text by whoever reads them. Every value except the wishlist
 * state is fixed once the item is built. setWishlisted lets that one value change in place, so the
 * same instance can stay in a list while its wishlist state is updated.
 */
package com.jaldeza.woocommercegenericapp.classes;

/**
 * One product of a product grid, as the list answers give it; all values are the server's
 * strings.
 */
public final class ProductItem {

    private String productId;
    private String imageUrl;
    private String name;
    private String price;
    private String activityName;
    private String discountPrice;
    private String discountPercent;
    private String newProduct;
    private String onSale;
    private String availableForOrder;
    private String showPrice;
    private String wishlisted;

    /**
     * @param activityName the screen a tap on the product opens
     * @param newProduct   "1" for a new product
     * @param onSale       "1" for a product on sale
     * @param wishlisted   "true" when the product is in the user's wishlist
     */
    public ProductItem(String productId, String imageUrl, String name, String price, String activityName,
                       String discountPrice, String discountPercent, String newProduct, String onSale,
                       String availableForOrder, String showPrice, String wishlisted) {
        // Every argument is stored exactly as given. Null is accepted here and only matters where
        // a caller reads the value.
        this.productId = productId;
        this.imageUrl = imageUrl;
        this.name = name;
        this.price = price;
        this.activityName = activityName;
        this.discountPrice = discountPrice;
        this.discountPercent = discountPercent;
        this.newProduct = newProduct;
        this.onSale = onSale;
        this.availableForOrder = availableForOrder;
        this.showPrice = showPrice;
        this.wishlisted = wishlisted;
    }

    public String getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getNewProduct() {
        return newProduct;
    }

    public String getOnSale() {
        return onSale;
    }

    /**
     * The product's available_for_order flag; with getShowPrice both "0", the grids hide the
     * price.
     */
    public String getAvailableForOrder() {
        return availableForOrder;
    }

    /**
     * The product's show_price flag.
     */
    public String getShowPrice() {
        return showPrice;
    }

    /**
     * The value is whatever the constructor or setWishlisted last stored. A caller testing for
     * "true" must expect any other string, or null, as well.
     */
    public String getWishlisted() {
        return wishlisted;
    }

    /**
     * Nothing is checked: any string, including null, replaces the previous value.
     */
    public void setWishlisted(String wishlisted) {
        this.wishlisted = wishlisted;
    }
}
