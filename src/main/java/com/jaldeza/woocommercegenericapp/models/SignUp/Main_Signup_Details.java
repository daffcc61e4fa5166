/*
 * Pairs the sign-up form details, Signup_details, with a password string; both are read-only here.
 */
package com.jaldeza.woocommercegenericapp.models.SignUp;

public class Main_Signup_Details {
    private Signup_details signup_details;
    private String password;

    public Signup_details getSignup_details() {
        return signup_details;
    }

    public String getPassword() {
        return password;
    }
}
