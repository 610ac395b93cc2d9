// Stand-in for Baidu's ad SDK class SplashAd (no vendor code), for the app's tests and start.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import adstub.Placeholder;

/**
 * Loads on creation and answers on the main looper: with an ad, the placeholder is added to the
 * container and onADLoaded then onAdPresent are reported; after COUNTDOWN_MS the placeholder is
 * removed and onAdDismissed reported. Otherwise onAdFailed. A tap reports onAdClick.
 * The flags, extra parameters and timeout the app passes are not used.
 */
public class SplashAd {
    public static final long COUNTDOWN_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private TextView view;

    public SplashAd(Context context, ViewGroup container, SplashLpCloseListener listener, String adPlaceId,
                    boolean flag1, Object params, int timeout, boolean flag2, boolean flag3) {
        this.container = container;
        handler.post(() -> {
            String error = AdView.loadError(adPlaceId);
            if (error != null) {
                listener.onAdFailed(error);
                return;
            }
            view = Placeholder.of(new TextView(context), "Baidu ad", 0xFF7B1FA2);
            view.setOnClickListener(v -> listener.onAdClick());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADLoaded();
            listener.onAdPresent();
            handler.postDelayed(() -> {
                container.removeView(view);
                listener.onAdDismissed();
            }, COUNTDOWN_MS);
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (view != null) container.removeView(view);
    }
}
