// Stand-in for Baidu's ad SDK class BaiduNativeManager (no vendor code), for the app's tests and start.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.AdView;

import java.util.List;

/**
 * loadFeedAd answers on the main looper with onNativeLoad and a list of one XAdNativeResponse, or
 * onNativeFail. The request parameters are not used.
 */
public class BaiduNativeManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode errorCode);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void loadFeedAd(Object params, FeedAdListener listener) {
        handler.post(() -> {
            if (AdView.noFill) {
                listener.onNativeFail(NativeErrorCode.NO_FILL);
            } else if (adPlaceId == null || adPlaceId.isEmpty()) {
                listener.onNativeFail(NativeErrorCode.EMPTY_AD_PLACE_ID);
            } else {
                listener.onNativeLoad(List.of(new XAdNativeResponse()));
            }
        });
    }
}
