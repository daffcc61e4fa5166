/*
 * One state choice: a state id and a display name, both read-only strings.
 */
package com.jaldeza.woocommercegenericapp.models.shipping_address;

public class States {
    private String state_id;
    private String name;

    public String getState_id() {
        return state_id;
    }

    public String getName() {
        return name;
    }
}
