// Stand-in for Tencent GDT's ad SDK class UnifiedInterstitialAD (no vendor code), for the app's tests and start.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstub.Placeholder;

/**
 * loadAD() answers on the main looper with onADReceive or onNoAD. Showing opens a Dialog holding
 * the placeholder and reports onADOpened and onADExposure; closing the dialog (dismiss, cancel or
 * close()) reports onADClosed.
 */
public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Context context, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            AdError error = GDTADManager.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
            }
        });
    }

    public void show(Activity activity) {
        TextView view = Placeholder.of(new TextView(activity), "GDT ad", 0xFF1976D2);
        view.setOnClickListener(v -> listener.onADClicked());
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    /** Shown the same way as show(). */
    public void showAsPopupWindow(Activity activity) {
        show(activity);
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    /** Drops pending callbacks; a still open dialog is closed without onADClosed. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
