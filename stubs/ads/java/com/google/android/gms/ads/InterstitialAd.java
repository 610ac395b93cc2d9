// Stand-in for Google AdMob's SDK class InterstitialAd (no vendor code), for the app's tests and start.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import adstub.Placeholder;

/**
 * loadAd answers on the main looper with onAdLoaded or onAdFailedToLoad. show() of a loaded ad
 * opens a Dialog holding the placeholder and reports onAdOpened; closing the dialog reports
 * onAdClosed. A shown ad is used up: isLoaded() is false again until the next load.
 */
public class InterstitialAd {
    /** Set only by a test: when true every AdMob load answers "no fill" (error code 2). */
    public static boolean noFill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(() -> {
            loading = false;
            int errorCode = noFill ? 2 : adUnitId == null || adUnitId.isEmpty() ? 1 : 0;
            loaded = errorCode == 0;
            if (listener == null) return;
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        TextView view = Placeholder.of(new TextView(context), "AdMob ad", 0xFF388E3C);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdClosed();
        });
        dialog.show();
        if (listener != null) listener.onAdOpened();
    }
}
