/*
 * A titled group of banners; the array may be null.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Topbanner {
    private String title;
    private Banners[] banners;

    public String getTitle() {
        return title;
    }

    public Banners[] getBanners() {
        return banners;
    }
}
