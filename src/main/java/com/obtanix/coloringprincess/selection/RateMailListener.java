/*
 * Handles the negative answer of the rate-me dialog by opening a second prompt that asks whether
 * to send mail, then dismisses the first dialog. The prompt's yes button reaches showMail through
 * this listener's activity field, and its no button only closes the prompt.
 */
package com.obtanix.coloringprincess.selection;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringprincess.R;

class RateMailListener implements DialogInterface.OnClickListener {

    /**
     * Read by RateMailYesListener through its parent reference.
     */
    final SelectionActivity activity;
    RateMailListener(SelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.rate_mail);
        builder.setNegativeButton(R.string.rate_mail_no, new RateMailNoListener(this));
        builder.setPositiveButton(R.string.rate_mail_yes, new RateMailYesListener(this));
        builder.create().show();
        dialog.dismiss();
    }
}
