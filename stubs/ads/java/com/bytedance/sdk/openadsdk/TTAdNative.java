// Stand-in for ByteDance's ad SDK class TTAdNative (no vendor code), for the app's tests and start.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Loads answer later on the main looper: a non-empty code id gets one ad, an empty or null id
 * gets onError(1, ...), and TTAdSdk.noFill makes every load answer onError(2, "no fill").
 */
public class TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /**
     * The timeout is ignored and onTimeout never comes here; the real SDK reports onTimeout when a
     * load outlasts it.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        handler.post(() -> {
            if (!failed(slot, listener::onError)) listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        handler.post(() -> {
            if (failed(slot, listener::onError)) return;
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, boolean interstitial) {
        handler.post(() -> {
            if (failed(slot, listener::onError)) return;
            listener.onNativeExpressAdLoad(List.of(new TTNativeExpressAd(context, slot, interstitial)));
        });
    }

    /** Reports the error and returns true when this load is not served an ad. */
    private static boolean failed(AdSlot slot, BiConsumer<Integer, String> onError) {
        if (TTAdSdk.noFill) {
            onError.accept(2, "no fill");
        } else if (slot.codeId == null || slot.codeId.isEmpty()) {
            onError.accept(1, "empty code id");
        } else {
            return false;
        }
        return true;
    }
}
