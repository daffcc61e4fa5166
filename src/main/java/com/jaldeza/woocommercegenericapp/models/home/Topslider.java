/*
 * Holds only the array of slides, returned as stored.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Topslider {
    private Slides[] slides;

    public Slides[] getSlides() {
        return slides;
    }
}
