/*
 * Declares an empty final class with no members or behavior.
 */
package com.jaldeza.woocommercegenericapp;

public final class Placeholder {
}
