// Stand-in for Tencent GDT's ad SDK class SplashAD (no vendor code), for the app's tests and start.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstub.Placeholder;

/**
 * fetchAndShowIn answers on the main looper: with an ad, the placeholder is added to the container
 * and onADLoaded, onADPresent, onADExposure are reported, then onADTick each second and, after
 * COUNTDOWN_MS, the placeholder is removed and onADDismissed reported. Otherwise onNoAD.
 * The skip view and fetch delay are not used.
 */
public class SplashAD {
    public static final long COUNTDOWN_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Context context, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The app id is not checked; GDTADManager.initWith records it. */
    public SplashAD(Context context, View skipView, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this(context, skipView, posId, listener, fetchDelay);
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            AdError error = GDTADManager.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            TextView view = Placeholder.of(new TextView(container.getContext()), "GDT ad", 0xFF1976D2);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADLoaded(Long.MAX_VALUE); // never expires
            listener.onADPresent();
            listener.onADExposure();
            for (long left = COUNTDOWN_MS; left > 0; left -= 1000) {
                long millisUntilFinished = left;
                handler.postDelayed(() -> listener.onADTick(millisUntilFinished), COUNTDOWN_MS - left);
            }
            handler.postDelayed(() -> {
                container.removeView(view);
                listener.onADDismissed();
            }, COUNTDOWN_MS);
        });
    }
}
