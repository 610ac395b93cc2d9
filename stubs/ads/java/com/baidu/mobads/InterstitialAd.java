// Stand-in for Baidu's ad SDK class InterstitialAd (no vendor code), for the app's tests and start.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import adstub.Placeholder;

/**
 * loadAd() answers on the main looper with onAdReady or onAdFailed. showAd opens a Dialog holding
 * the placeholder and reports onAdPresent; closing the dialog reports onAdDismissed.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private InterstitialAdListener listener;
    private Dialog dialog;

    public InterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) return;
            String error = AdView.loadError(adPlaceId);
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity) {
        TextView view = Placeholder.of(new TextView(activity), "Baidu ad", 0xFF7B1FA2);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(this);
        });
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdDismissed();
        });
        dialog.show();
        if (listener != null) listener.onAdPresent();
    }

    /** Drops pending callbacks; a still open dialog is closed without onAdDismissed. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
