/*
 * Whether gift wrapping is offered, whether it was applied, and its message; all three stay null
 * until filled.
 */
package com.jaldeza.woocommercegenericapp.models.order_history_details;

/**
 * Gift wrapping of the order; flags are "1" or "0".
 */
public class Gift_wrapping {
    private String available;
    private String applied;
    private String message;

    public String getAvailable() {
        return available;
    }

    public String getApplied() {
        return applied;
    }

    public String getMessage() {
        return message;
    }
}
