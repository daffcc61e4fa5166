/*
 * Dialog button callback that, when pressed, sends the log by e-mail through CommonMethods,
 * passing the stored activity and its application context.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.app.Activity;

// Material dialog callback that sends the log by e-mail.
final class ConfirmDialogListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {

    /**
     * Kept so the click can reach both the activity and its application context.
     */
    private Activity activity;

    ConfirmDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        CommonMethods.sendLogByEmail(activity.getApplicationContext(), activity);
    }


}
