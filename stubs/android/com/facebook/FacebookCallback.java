// A stand-in for the Facebook SDK's result callback (sign-in service), which cannot be reached here.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
