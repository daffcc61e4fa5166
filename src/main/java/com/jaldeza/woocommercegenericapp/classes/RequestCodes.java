package com.jaldeza.woocommercegenericapp.classes;

/**
 * The two codes must stay distinct so callers can tell their results apart.
 */
public final class RequestCodes {
    public static int FIRST_REQUEST_CODE = 100;
    public static int SECOND_REQUEST_CODE = 101;
}
