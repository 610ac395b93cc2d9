// Stand-in for Tencent GDT's ad SDK class UnifiedBannerView (no vendor code), for the app's tests and start.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import adstub.Placeholder;

/**
 * loadAD() answers on the main looper: with an ad, the placeholder is added inside this view and
 * onADReceive then onADExposure are reported; otherwise onNoAD.
 */
public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Context context, String posId, UnifiedBannerADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
    }

    /** The app id is not checked; GDTADManager.initWith records it. */
    public UnifiedBannerView(Context context, String appId, String posId, UnifiedBannerADListener listener) {
        this(context, posId, listener);
    }

    public void loadAD() {
        handler.post(() -> {
            AdError error = GDTADManager.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
            } else {
                TextView view = Placeholder.of(new TextView(getContext()), "GDT ad", 0xFF1976D2);
                view.setOnClickListener(v -> listener.onADClicked());
                removeAllViews();
                addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
