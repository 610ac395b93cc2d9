/*
 * Handles the positive answer of the rate-me dialog by opening a second prompt that asks whether
 * to rate in the store, then dismisses the first dialog. The prompt's yes button reaches
 * showMarket through this listener's activity field, and its no button only closes the prompt.
 */
package com.obtanix.coloringprincess.selection;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringprincess.R;

class RateMarketListener implements DialogInterface.OnClickListener {

    /**
     * Read by RateMarketYesListener through its parent reference.
     */
    final SelectionActivity activity;
    RateMarketListener(SelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.rate_market);
        builder.setNegativeButton(R.string.rate_market_no, new RateMarketNoListener(this));
        builder.setPositiveButton(R.string.rate_market_yes, new RateMarketYesListener(this));
        builder.create().show();
        dialog.dismiss();
    }
}
