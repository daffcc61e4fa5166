/*
 * Holds an array of Titles, each an id paired with a label.
 */
package com.jaldeza.woocommercegenericapp.models.SignUp;

public class Signup_details {
    private Titles[] titles;

    public Titles[] getTitles() {
        return titles;
    }
}
