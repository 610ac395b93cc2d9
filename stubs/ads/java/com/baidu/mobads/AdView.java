// Stand-in for Baidu's ad SDK class AdView (no vendor code), for the app's tests and start.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import adstub.Placeholder;

/**
 * A banner that loads on creation and answers on the main looper: with an ad, the placeholder is
 * added inside this view and onAdReady then onAdShow are reported; otherwise onAdFailed.
 * A tap reports onAdClick.
 */
public class AdView extends FrameLayout {
    /** Set only by a test: when true every Baidu load answers "no fill". */
    public static boolean noFill;
    /** The app sid from the last setAppSid call. */
    public static String appSid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;

    /** The answer to a load: "no fill", "empty ad place id", or null when an ad is served. */
    public static String loadError(String adPlaceId) {
        if (noFill) return "no fill";
        if (adPlaceId == null || adPlaceId.isEmpty()) return "empty ad place id";
        return null;
    }

    public static void setAppSid(Context context, String appSid) {
        AdView.appSid = appSid;
    }

    public AdView(Context context, String adPlaceId) {
        super(context);
        handler.post(() -> {
            if (listener == null) return;
            String error = loadError(adPlaceId);
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                TextView view = Placeholder.of(new TextView(context), "Baidu ad", 0xFF7B1FA2);
                view.setOnClickListener(v -> listener.onAdClick(new JSONObject()));
                addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listener.onAdReady(this);
                listener.onAdShow(new JSONObject());
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
