/*
 * The negative button of the store prompt closes it and opens nothing.
 */
package com.obtanix.coloringprincess.selection;

import android.content.DialogInterface;

class RateMarketNoListener implements DialogInterface.OnClickListener {

    final RateMarketListener parent;
    RateMarketNoListener(RateMarketListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No other action; the parent is not consulted.
        dialog.dismiss();
    }
}
