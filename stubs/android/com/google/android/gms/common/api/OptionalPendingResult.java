// A stand-in for Google Play services' pending result (sign-in service), which cannot be reached
// here. The stand-in's results are known at once.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class OptionalPendingResult<R> {

    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    /**
     * Always true here; Google's result may still be pending.
     */
    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    /** Hands the result to the callback on the main thread. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
