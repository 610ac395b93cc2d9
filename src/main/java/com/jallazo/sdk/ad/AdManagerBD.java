/*
 * Wraps the Baidu ad SDK for one Activity. Each show method builds the matching Baidu ad object,
 * translates its callbacks into the caller's ADListenerWrapp listener, and keeps the object in a
 * field so that destroy can release it. Splash, banner and feed calls all overwrite the shared
 * mContainer, so it always refers to the container of the latest such call. destroy runs on the
 * host's ON_DESTROY when the host is a ComponentActivity, and otherwise from AdManager.destroyAd,
 * because AdManager records only other hosts.
 */
package com.jallazo.sdk.ad;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baidu.mobad.feeds.BaiduNativeManager;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.XAdNativeResponse;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.baidu.mobads.component.FeedNativeView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;

import java.util.List;

import org.json.JSONObject;

/**
 * Each ad field holds the object from the most recent call of its kind; a second call replaces the
 * reference without destroying the earlier ad.
 */
public class AdManagerBD implements LifecycleObserver, AdManagerInterface {
    private Activity activity;
    private ViewGroup mContainer;
    private SplashAd mSplashAd;
    private AdView mBannerView;
    private FeedNativeView mFeedNativeView;
    private InterstitialAd mInterstitialAd;
    private RewardVideoAd mRewardVideoAd;

    public AdManagerBD(Activity activity) {
        this.activity = activity;
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getLifecycle().addObserver(this);
        }
    }

    /**
     * 开屏广告
     *
     * @param container     广告容器
     * @param adPlaceId     广告位ID
     * @param adListenerWrp 广告监听
     */
    public void showSplashAD(ViewGroup container, String adPlaceId,
                             ADListenerWrapp.SplashAdListenerWrapp adListenerWrp) {
        // Stored so that destorySplash can clear this container after the splash closes.
        mContainer = container;
        mSplashAd = new SplashAd(activity, container, new SplashLpCloseListener() {
            @Override
            public void onAdDismissed() {
                // Dismissal reports the close, as onLpClosed does, and tears down the splash.
                if (adListenerWrp != null) {
                    adListenerWrp.onADClosed();
                }
                destorySplash();
            }

            // Success is reported when the splash is presented, not when it loads, since
            // onADLoaded does nothing.
            @Override
            public void onAdPresent() {
                if (adListenerWrp != null) {
                    adListenerWrp.onSuccess();
                }
            }

            // Failures are reported with type 0 and the SDK message; the splash is not torn down
            // on this path.
            @Override
            public void onAdFailed(String failMsg) {
                if (adListenerWrp != null) {
                    adListenerWrp.onError(0, failMsg);
                }
            }

            @Override
            public void onADLoaded() {

            }

            // Closing the landing page reports a close and tears down the splash, the same way
            // onAdDismissed does.
            @Override
            public void onLpClosed() {
                if (adListenerWrp != null) {
                    adListenerWrp.onADClosed();
                }
                destorySplash();
            }

            @Override
            public void onAdClick() {
                if (adListenerWrp != null) {
                    adListenerWrp.onAdClicked(2);
                }
            }

        }, adPlaceId, true, null, 4200, true, true);
    }

    /**
     * banner广告
     *
     * @param container     广告容器
     * @param adPlaceId     广告位ID
     * @param width         广告宽
     * @param adListenerWrp 广告监听
     */
    public void showBannerAD(ViewGroup container, String adPlaceId, int width,
                             ADListenerWrapp.BannerAdListenerWrapp adListenerWrp) {
        mContainer = container;

        // The banner view is built from the Activity and position id, and its listener is set
        // before the view is added to the container.
        mBannerView = new AdView(activity, adPlaceId);
        mBannerView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
            }

            // Success is reported on show; onAdReady and onAdSwitch are ignored.
            @Override
            public void onAdShow(JSONObject info) {
                if (adListenerWrp != null) {
                    adListenerWrp.onSuccess();
                }
            }

            @Override
            public void onAdClick(JSONObject info) {
                if (adListenerWrp != null) {
                    adListenerWrp.onAdClicked(2);
                }
            }

            @Override
            public void onAdFailed(String reason) {
                if (adListenerWrp != null) {
                    adListenerWrp.onError(0, reason);
                }
            }

            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdClose(JSONObject info) {
                if (adListenerWrp != null) {
                    adListenerWrp.onADClosed();
                }
            }
        });
        // Clears the container so only this banner remains, then sizes it width by round(width ×
        // 0.15): width 720 gives height 108, and width 0 gives a 0 by 0 view.
        mContainer.removeAllViews();
        mContainer.addView(mBannerView, new ViewGroup.LayoutParams(width,
                Math.round(width * 0.15f)));
    }

    /**
     * 激励视频广告
     *
     * @param mAdPlaceId    广告位ID
     * @param adListenerWrp 广告监听
     */
    public void showRewardVideoAD(String mAdPlaceId, ADListenerWrapp.RewardVideoAdListenerWrapp adListenerWrp) {
        // The field is assigned before load() below runs, which matters because
        // onVideoDownloadSuccess reads mRewardVideoAd to show the video.
        mRewardVideoAd = new RewardVideoAd(activity, mAdPlaceId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                if (adListenerWrp != null) {
                    adListenerWrp.onSuccess();
                }
            }

            @Override
            public void onAdClick() {
                if (adListenerWrp != null) {
                    adListenerWrp.onAdClicked(2);
                }
            }

            @Override
            public void onVideoDownloadSuccess() {
                // Plays as soon as the video download completes; a failed download reports an
                // error to the listener.
                mRewardVideoAd.show();
            }

            @Override
            public void onVideoDownloadFailed() {
                if (adListenerWrp != null) {
                    adListenerWrp.onError(0, "video download failed");
                }
            }

            @Override
            public void playCompletion() {
                if (adListenerWrp != null) {
                    adListenerWrp.onPlayCompletion();
                }
            }

            // A close is reported whatever playScale is; full playback is reported separately
            // through onPlayCompletion.
            @Override
            public void onAdClose(float playScale) {
                if (adListenerWrp != null) {
                    adListenerWrp.onADClosed();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                if (adListenerWrp != null) {
                    adListenerWrp.onError(0, reason);
                }
            }
        }, true);
        // Only starts loading; the video is shown later from onVideoDownloadSuccess.
        mRewardVideoAd.load();
    }

    /**
     * 信息流广告
     *
     * @param mAdPlaceId    广告位ID
     * @param adListenerWrp 广告监听
     */
    public void showFeedNativeAD(ViewGroup container, String mAdPlaceId,
                                 ADListenerWrapp.FeedAdListenerWrapp adListenerWrp) {
        mContainer = container;
        // A new native manager and feed view are created on each call; the native manager is kept
        // only in this local variable.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(activity, mAdPlaceId);
        mFeedNativeView = new FeedNativeView(activity);

        mBaiduNativeManager.loadFeedAd(null,
                new BaiduNativeManager.FeedAdListener() {

                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        // A null or empty result is reported with type -10001, and nothing is
                        // added to the container.
                        if (list == null || list.isEmpty()) {
                            if (adListenerWrp != null) {
                                adListenerWrp.onError(-10001, "无广告信息");
                            }
                            return;
                        }
                        //取第一条广告
                        final XAdNativeResponse response = (XAdNativeResponse) list.get(0);
                        // Only the first response is used, cast to XAdNativeResponse for
                        // setAdData; the view is appended without clearing the container, so
                        // repeated calls leave several feed views in it.
                        mFeedNativeView.setAdData(response);
                        mContainer.addView(mFeedNativeView);
                        if (adListenerWrp != null) {
                            adListenerWrp.onSuccess();
                            adListenerWrp.onAdLoad(mFeedNativeView, 2);
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        if (adListenerWrp != null) {
                            // The error type is the enum constant's ordinal and the message its
                            // name, e.g. the third constant gives type 2.
                            adListenerWrp.onError(nativeErrorCode.ordinal(), nativeErrorCode.name());
                        }
                    }

                    @Override
                    public void onVideoDownloadSuccess() {

                    }

                    @Override
                    public void onVideoDownloadFailed() {

                    }

                    @Override
                    public void onLpClosed() {
                        if (adListenerWrp != null) {
                            adListenerWrp.onADClosed();
                        }
                    }
                });

    }

    /**
     * 插屏广告
     *
     * @param adPlaceId     广告位ID
     * @param adListenerWrp 广告监听
     */
    public void showInterstitialAD(String adPlaceId, ADListenerWrapp.InterstitialAdListenerWrapp adListenerWrp) {
        // The ad is shown from onAdReady with the stored Activity, so the loadAd call below is all
        // that is needed to bring it on screen.
        mInterstitialAd = new InterstitialAd(activity, adPlaceId);
        mInterstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                // Shown before onSuccess is reported, so the listener hears of success only after
                // showAd has been called.
                mInterstitialAd.showAd(activity);
                if (adListenerWrp != null) {
                    adListenerWrp.onSuccess();
                }
            }

            @Override
            public void onAdPresent() {

            }

            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                if (adListenerWrp != null) {
                    adListenerWrp.onAdClicked(2);
                }
            }

            @Override
            public void onAdDismissed() {
                if (adListenerWrp != null) {
                    adListenerWrp.onADClosed();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                if (adListenerWrp != null) {
                    adListenerWrp.onError(0, reason);
                }
            }
        });
        mInterstitialAd.loadAd();
    }

    /**
     * 销毁开屏
     */
    private void destorySplash() {
        // Releases the splash, then clears mContainer, which removes whatever views the most
        // recent splash, banner or feed call put there.
        if (mSplashAd != null) {
            mSplashAd.destroy();
            mSplashAd = null;
        }
        mContainer.removeAllViews();
    }


    /**
     * Handles the splash, banner and interstitial from the latest calls; the banner branch empties
     * mContainer before destroying the view.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        //开屏
        if (mSplashAd != null) {
            mSplashAd.destroy();
            mSplashAd = null;
        }
        //banner
        if (mBannerView != null) {
            mContainer.removeAllViews();
            mBannerView.destroy();
            mBannerView = null;
        }
        //插屏
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

    }
}
