// Stand-in for Tencent GDT's ad SDK class NativeExpressADView (no vendor code), for the app's tests and start.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import adstub.Placeholder;

/**
 * The ad's view, showing the placeholder. render() reports onRenderSuccess to the loader's
 * listener on the main looper; a tap reports onADClicked to it.
 */
public class NativeExpressADView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        Placeholder.of(this, "GDT ad", 0xFF1976D2);
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public AdData getBoundData() {
        return new AdData();
    }

    /** The placeholder has no video, so media callbacks never come. */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        handler.post(() -> listener.onRenderSuccess(this));
    }

    /** The data bound to the ad. */
    public static class AdData {
        /** 1: a plain (non-video) ad; the app treats 2 as video. */
        public int getAdPatternType() {
            return 1;
        }
    }
}
