// Stand-in for Baidu's ad SDK class RewardVideoAd (no vendor code), for the app's tests and start.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.AdView;

/**
 * load() answers on the main looper with onVideoDownloadSuccess or onAdFailed, or with
 * onVideoDownloadFailed while the static downloadFails is set (only tests set it). show() reports,
 * on the main looper, onAdShow, playCompletion, then onAdClose(1f). The flag is not used.
 */
public class RewardVideoAd {
    public static boolean downloadFails;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private final RewardVideoAdListener listener;

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean flag) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            String error = AdView.loadError(adPlaceId);
            if (error != null) {
                listener.onAdFailed(error);
            } else if (downloadFails) {
                listener.onVideoDownloadFailed();
            } else {
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        handler.post(() -> {
            listener.onAdShow();
            listener.playCompletion();
            listener.onAdClose(1f);
        });
    }
}
