/*
 * One currency as id, code and name; all three are strings and start null.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Currency {
    private String id_currency;
    private String currency_code;
    private String name;

    public String getId_currency() {
        return id_currency;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getName() {
        return name;
    }
}
