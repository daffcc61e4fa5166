/*
 * Bundles one address answer: the saved addresses, the form's field descriptions, the country and
 * state lists with their default ids, and two required flags. The flags are strings rather than
 * booleans, so callers compare their text.
 */
package com.jaldeza.woocommercegenericapp.models.shipping_address;

public class Main_Shipping_Address {
    private Shipping_address[] shipping_address;
    private Shipping_Address_Items[] shipping_address_items;
    private Countries[] countries;
    /**
     * Default ids are plain strings; nothing here checks that they match an entry of countries or
     * states.
     */
    private String default_country_id;
    private String default_state_id;
    private States[] states;
    private String zipcode_required;
    private String dni_required;

    public Shipping_address[] getShipping_address() {
        return shipping_address;
    }

    public Shipping_Address_Items[] getShipping_address_items() {
        return shipping_address_items;
    }

    public Countries[] getCountries() {
        return countries;
    }

    public String getDefault_country_id() {
        return default_country_id;
    }

    public String getDefault_state_id() {
        return default_state_id;
    }

    public States[] getStates() {
        return states;
    }

    public String getZipcode_required() {
        return zipcode_required;
    }

    public String getDni_required() {
        return dni_required;
    }
}
