/*
 * Customer name, gender and a list of titles. The Titles type comes from the SignUp models, so
 * this class and those models share one type.
 */
package com.jaldeza.woocommercegenericapp.models.order_history;

import com.jaldeza.woocommercegenericapp.models.SignUp.Titles;

public class Personal_info {
    private String firstname;
    private String lastname;
    private String gender;
    private Titles[] titles;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getGender() {
        return gender;
    }

    public Titles[] getTitles() {
        return titles;
    }
}
