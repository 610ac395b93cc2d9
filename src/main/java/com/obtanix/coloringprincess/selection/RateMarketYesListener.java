/*
 * The positive button of the store prompt opens the store page of this app's own package, then
 * closes the prompt.
 */
package com.obtanix.coloringprincess.selection;

import android.content.DialogInterface;

class RateMarketYesListener implements DialogInterface.OnClickListener {

    final RateMarketListener parent;
    RateMarketYesListener(RateMarketListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.showMarket(parent.activity.getPackageName());
        dialog.dismiss();
    }
}
