// Stand-in for ByteDance's ad SDK class TTSplashAd (no vendor code), for the app's tests and start.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import adstub.Placeholder;

/**
 * The app adds getSplashView() to its container; once the view is attached to a window the ad
 * reports onAdShow, and COUNTDOWN_MS later onAdTimeOver. A tap reports onAdClicked.
 */
public class TTSplashAd {
    /**
     * Fixed, and there is no skip button, so onAdSkip never comes, unlike the real SDK.
     */
    public static final long COUNTDOWN_MS = 3000;

    /** Not the download type (4) that the app treats specially. */
    private static final int INTERACTION_TYPE = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView view;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = Placeholder.of(new TextView(context), "TT ad", 0xFFD32F2F);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // Posted, so a listener set right after addView still hears onAdShow.
                handler.post(() -> {
                    if (listener != null) listener.onAdShow(v, INTERACTION_TYPE);
                });
                handler.postDelayed(() -> {
                    if (listener != null) listener.onAdTimeOver();
                }, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
