/*
 * The negative button of the mail prompt closes it and sends nothing.
 */
package com.obtanix.coloringprincess.selection;

import android.content.DialogInterface;

class RateMailNoListener implements DialogInterface.OnClickListener {

    final RateMailListener parent;
    RateMailNoListener(RateMailListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No other action; the parent is not consulted.
        dialog.dismiss();
    }
}
