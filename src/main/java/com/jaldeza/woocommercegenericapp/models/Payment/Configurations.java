/*
 * Holds the settings of one payment method: a default flag, a client id and a mode string. Only
 * the default flag can be changed after the object exists.
 */
package com.jaldeza.woocommercegenericapp.models.Payment;

/**
 * Settings of one payment method.
 */
public class Configurations {
    private boolean is_default;
    private String client_id;
    private String payment_method_mode;

    public boolean is_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getPayment_method_mode() {
        return payment_method_mode;
    }
}
