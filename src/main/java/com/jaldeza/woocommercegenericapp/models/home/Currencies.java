/*
 * The currency list with the default currency's id and code kept beside it. The getter returns the
 * stored list itself, so edits to it change this object.
 */
package com.jaldeza.woocommercegenericapp.models.home;

import java.util.ArrayList;

public class Currencies {
    private String defaultCurrencyId;
    private String defaultCurrencyCode;
    private ArrayList<Currency> currencies;

    public String getDefaultCurrencyId() {
        return defaultCurrencyId;
    }

    public String getDefaultCurrencyCode() {
        return defaultCurrencyCode;
    }

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }
}
