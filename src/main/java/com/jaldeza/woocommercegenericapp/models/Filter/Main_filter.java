/*
 * Wraps the array of Filter_result groups in one object.
 */
package com.jaldeza.woocommercegenericapp.models.Filter;

public class Main_filter {
    private Filter_result[] filter_result;

    public Filter_result[] getFilter_result() {
        return filter_result;
    }
}
