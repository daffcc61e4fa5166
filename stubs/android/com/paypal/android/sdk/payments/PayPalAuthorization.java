// A stand-in for the PayPal SDK's future-payment authorization (payment service), which cannot be
// reached here. The app only reads it from results that the stand-in never gives.
package com.paypal.android.sdk.payments;

import android.os.Parcelable;

public abstract class PayPalAuthorization implements Parcelable {
}
