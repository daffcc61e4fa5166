package com.jaldeza.woocommercegenericapp.classes;

/**
 * Holds no state. The constructor accepts the values and keeps none of them.
 */
public final class SimpleEntry {

    // The arguments are not stored.
    public SimpleEntry(String key, String value, String title, int id) {
    }
}
