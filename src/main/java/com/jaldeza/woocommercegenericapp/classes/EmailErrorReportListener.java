/*
 * Dialog button callback that opens a chooser for sending the stored error text by e-mail to a
 * fixed support address, with localized subject and chooser title strings.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.app.Activity;
import android.content.Intent;

import com.forzaeu.woocommercegenericapp.R;

// Material dialog callback that sends the error report by e-mail.
final class EmailErrorReportListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    private Activity activity;
    private String emailBody;

    EmailErrorReportListener(Activity activity, String emailBody) {
        this.activity = activity;
        this.emailBody = emailBody;
    }

    @Override
    public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // ACTION_SEND with text/plain makes apps that handle plain-text sends appear in the
        // chooser.
        Intent intentSend = new Intent(android.content.Intent.ACTION_SEND);
        intentSend.setType("text/plain");
        intentSend.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        intentSend.putExtra(android.content.Intent.EXTRA_SUBJECT, CommonMethods.getLocalizedString(activity
                .getApplicationContext(), R.string.app_text_text_exception));
        intentSend.putExtra(Intent.EXTRA_TEXT, emailBody);
        // Reuses the EXTRA_SUBJECT key set above; putExtra replaces the earlier value, so this
        // subject with the app details is the one sent.
        intentSend.putExtra(android.content.Intent.EXTRA_SUBJECT, "Demo PrestaShop Error -" + CommonMethods
                .getAppDetails(activity.getApplicationContext()));
        activity.startActivity(Intent.createChooser(intentSend, CommonMethods.getLocalizedString(activity
                .getApplicationContext(), R.string.app_text_send_email)));
    }
}
