// A stand-in for the Facebook SDK's error type (sign-in service), which cannot be reached here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
