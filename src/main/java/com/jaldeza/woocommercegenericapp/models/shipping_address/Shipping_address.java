/*
 * One saved address as read-only strings: its id, first and last name, company, mobile number, two
 * address lines, city, state, country and pincode. It is Serializable and every field is a String,
 * so default Java serialization can write the whole object as one value. There are no setters, so
 * fields stay null unless something writes the private fields directly.
 */
package com.jaldeza.woocommercegenericapp.models.shipping_address;

import java.io.Serializable;

public class Shipping_address implements Serializable {
    private String id_shipping_address;
    private String first_name;
    private String last_name;
    private String company;
    private String mobile_no;
    private String address_line1;
    private String address_line2;
    private String city;
    private String state;
    private String country;
    private String pincode;

    public String getId_shipping_address() {
        return id_shipping_address;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCompany() {
        return company;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }
}
