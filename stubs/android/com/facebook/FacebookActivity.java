// A stand-in for the Facebook login screen (sign-in service), which cannot be reached here.
// It opens nothing and returns at once: with an account in its starting Intent (extras
// EXTRA_ID and/or EXTRA_EMAIL, with EXTRA_NAME and EXTRA_PHOTO_URL) it returns RESULT_OK and
// that account; with none the sign-in is cancelled. A test may also answer the started Intent
// itself with a result Intent carrying these extras.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    /** A message that makes the login answer with an error instead of an account. */
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent started = getIntent();
        // The SDK's screen returns its own login result, but this one echoes the starting extras
        // back under RESULT_OK, error included.
        if (started.hasExtra(EXTRA_ID) || started.hasExtra(EXTRA_EMAIL) || started.hasExtra(EXTRA_ERROR)) {
            setResult(RESULT_OK, new Intent().putExtras(started));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
