// A stand-in for the PayPal SDK's payment confirmation (payment service), which cannot be reached
// here. Its JSON holds the payment service's answer under "response" (id, state);
// getPayment() is the payment that was confirmed.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

    private final PayPalPayment payment;
    private final String response;

    PaymentConfirmation(PayPalPayment payment, String response) {
        this.payment = payment;
        this.response = response;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    public JSONObject toJSONObject() {
        // No "client" object here; PayPal's confirmation JSON also describes the environment and
        // SDK under "client".
        JSONObject json = new JSONObject();
        try {
            json.put("response_type", "payment");
            json.put("response", new JSONObject(response));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(payment, flags);
        dest.writeString(response);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            PayPalPayment payment = source.readParcelable(PayPalPayment.class.getClassLoader());
            return new PaymentConfirmation(payment, source.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
