// Stand-in for ByteDance's ad SDK class TTNativeExpressAd (no vendor code), for the app's tests and start.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adstub.Placeholder;

/**
 * render() answers on the main looper with onRenderSuccess(view, w, h) (w and h are the slot's
 * express size), then onAdShow for a banner / feed ad. An interstitial reports onAdShow when
 * showInteractionExpressAd shows it in a Dialog, and onAdDismiss when that dialog is closed.
 */
public class TTNativeExpressAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView view;
    private final AdSlot slot;
    private final boolean interstitial;
    private ExpressAdInteractionListener listener;
    private Dialog dialog;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.slot = slot;
        this.interstitial = interstitial;
        view = Placeholder.of(new TextView(context), "TT ad", 0xFFD32F2F);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, 0);
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in never refreshes. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void render() {
        handler.post(() -> {
            if (listener == null) return;
            listener.onRenderSuccess(view, slot.expressViewWidth, slot.expressViewHeight);
            if (!interstitial) listener.onAdShow(view, 0);
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
        });
        dialog.show();
        if (listener != null) listener.onAdShow(view, 0);
    }

    /** Drops pending callbacks and removes the view; a dialog is closed without onAdDismiss. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
