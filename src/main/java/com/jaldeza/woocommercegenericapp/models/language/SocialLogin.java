package com.jaldeza.woocommercegenericapp.models.language;

/**
 * Social login settings of the store; only its presence is checked.
 */
public class SocialLogin {
}
