/*
 * Shows the Stripe payment layout; onCreate only sets the content view and adds no behavior.
 */
package com.jaldeza.woocommercegenericapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.forzaeu.woocommercegenericapp.R;

public class StripePaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_payment);
    }
}
