/*
 * An ISO code with its timestamp, both stored as plain strings.
 */
package com.jaldeza.woocommercegenericapp.models.language;

public class Languages_Record {
    private String iso_code;
    private String timestamp;

    public String getIso_code() {
        return iso_code;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
