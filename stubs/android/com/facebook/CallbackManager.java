// A stand-in for the Facebook SDK's callback manager (sign-in service), which cannot be reached
// here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Hands an activity result on; true when a registered callback took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
