/*
 * The positive button of the mail prompt opens the mail chooser through the parent's activity,
 * then closes the prompt.
 */
package com.obtanix.coloringprincess.selection;

import android.content.DialogInterface;

class RateMailYesListener implements DialogInterface.OnClickListener {

    final RateMailListener parent;
    RateMailYesListener(RateMailListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.showMail();
        dialog.dismiss();
    }
}
