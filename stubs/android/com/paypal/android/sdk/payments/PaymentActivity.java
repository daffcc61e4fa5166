// A stand-in for the PayPal SDK's payment screen (payment service), which cannot be reached here.
// It opens nothing and answers at once: RESULT_EXTRAS_INVALID without a configuration or a
// processable payment, RESULT_OK with a PaymentConfirmation only when a test has called
// confirmNextPayment(...) beforehand (used once), and otherwise RESULT_CANCELED: unpaid.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    private static String nextPaymentId;
    private static String nextPaymentState;

    /** For tests only: the next payment is confirmed under this id and state (e.g. "approved"). */
    public static synchronized void confirmNextPayment(String paymentId, String state) {
        nextPaymentId = paymentId;
        nextPaymentState = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        PayPalConfiguration configuration = getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        if (payment == null || configuration == null || !payment.isProcessable()) {
            setResult(RESULT_EXTRAS_INVALID);
        } else {
            String response = takeConfirmedResponse();
            if (response == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
                        new PaymentConfirmation(payment, response)));
            }
        }
        finish();
    }

    private static synchronized String takeConfirmedResponse() {
        if (nextPaymentId == null) {
            return null;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("id", nextPaymentId);
            response.put("state", nextPaymentState);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        nextPaymentId = null;
        nextPaymentState = null;
        return response.toString();
    }
}
