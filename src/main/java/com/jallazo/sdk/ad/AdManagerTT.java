/*
 * Loads and shows splash, banner, feed (native express), rewarded-video and interstitial ads
 * through one TT ad-native loader bound to an Activity, and forwards the SDK callbacks to the
 * caller's listener wrappers. The constructor gets the shared holder and loader, and for a
 * ComponentActivity registers the instance as a lifecycle observer so destroy() runs on
 * ON_DESTROY. Each show method asks the holder for an ad slot and starts an asynchronous load. On
 * load it stores the ad in a field, attaches an interaction listener, then either attaches the
 * view to a container or lets the SDK show it over the activity. The fields mContainer,
 * mNativeExpressAd and mRewardVideoAd are overwritten by each later call, and destroy() works on
 * those fields, so only the most recent ad of each kind is released.
 */
package com.jallazo.sdk.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.jallazo.sdk.ad.ADListenerWrapp.BannerAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.FeedAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.InterstitialAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.RewardVideoAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.SplashAdListenerWrapp;
import com.jallazo.sdk.utils.Utils;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.List;

/**
 * 头条广告管理代理对象
 *
 */
public class AdManagerTT implements LifecycleObserver, AdManagerInterface {
    /**
     * Last loaded rewarded-video ad; assigned on load and set to null by destroy(), while the
     * showing itself uses the callback argument.
     */
    private TTRewardVideoAd mRewardVideoAd;
    /**
     * Last loaded splash ad, kept so its interaction listener can be attached; destroy() does not
     * reference this field.
     */
    private TTSplashAd mSplashAd;
    /**
     * Shared holder built from the application context and app id; it supplies the loader and
     * every ad slot used below.
     */
    private AdManagerHolderTT holder;
    /**
     * Used for the px-to-dp conversions, for posting to the UI thread, and as the host when
     * showing rewarded and interstitial ads.
     */
    private Activity activity;
    private TTAdNative mTTAdNative;//穿山甲SDK渲染的广告类
    private TTNativeExpressAd mNativeExpressAd;//专业版native广告类,可以拿到广告view
    /**
     * Last container passed to the splash, banner or feed method; destroy() empties it, and the
     * interstitial method never sets it.
     */
    private ViewGroup mContainer;

    public AdManagerTT(Activity activity, String appId) {
        this.activity = activity;
        holder = AdManagerHolderTT.getInstance(activity.getApplicationContext(), appId);
        mTTAdNative = holder.getAdNative(activity);
        // A plain Activity gets no lifecycle hook, so destroy() must then be called explicitly to
        // release the ad and container.
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getLifecycle().addObserver(this);
        }
    }

    /**
     * Loads a splash ad for codeId at the given size and puts its view at index 0 of adView. A
     * timeout is reported as onError with code -10000, and a null ad as onError with code -10001.
     * A skip and a natural time-out both reach the caller as onADClosed, so the caller cannot tell
     * them apart.
     */
    public void showSplashAD(String codeId, ViewGroup adView, int width, int height, final SplashAdListenerWrapp listener) {
        // The container is stored in a field shared with the banner and feed methods, so a later
        // call on the same instance replaces the target used by destroy(); the callbacks keep
        // their own container.
        mContainer = adView;
        // The trailing 4000 is the load timeout passed to loadSplashAd; when it expires the SDK
        // calls onTimeout, not onError.
        mTTAdNative.loadSplashAd(holder.getSplashAdSlot(codeId, width, height), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onError(code, message);
            }

            @Override
            public void onTimeout() {
                if (listener != null) listener.onError(-10000, "开屏广告加载超时");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    if (listener != null) listener.onError(-10001, "广告信息空");
                    return;
                }
                // The listener is set on this ad before its view is taken, so clicks and closes on
                // the attached view are forwarded.
                mSplashAd = ad;
                mSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) listener.onAdClicked(0);
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        if (listener != null) listener.onADClosed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (listener != null) listener.onADClosed();
                    }
                });
                View splashView = ad.getSplashView();
                // Clearing first leaves exactly one splash view in adView even if the same
                // container is reused for a second call.
                adView.removeAllViews();
                //把SplashView 添加到ViewGroup中
                adView.addView(splashView, 0);
                // Here onSuccess fires only after the view is attached; the banner, feed and
                // interstitial methods report it before rendering.
                if (listener != null) listener.onSuccess();
            }
        }, 4000); //设置超时时间
    }

    /**
     * width and height arrive in pixels. The express slot receives both the converted dp values
     * and the raw pixel values.
     */
    public void showBannerAD(ViewGroup adView, String codeId, int width, int height, final BannerAdListenerWrapp listener) {
        this.mContainer = adView;
        mTTAdNative.loadBannerExpressAd(holder.getExpressAdSlot(codeId,
                Utils.px2dip(activity, width), Utils.px2dip(activity, height), width, height), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    if (listener != null) listener.onError(-10001, "广告信息空");
                    return;
                }
                // onSuccess is sent as soon as a non-empty list arrives. A later render failure
                // produces no callback, because onRenderFail forwards nothing.
                if (listener != null) listener.onSuccess();
                // Only the first ad in the list is used. It replaces any express ad held in the
                // field, including one loaded by the feed or interstitial method.
                mNativeExpressAd = ads.get(0);
                // The listener is attached before render() is called, so its render callbacks are
                // already in place when rendering starts.
                mNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) listener.onAdClicked(0);
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view replaces whatever the banner container holds; this
                        // happens only on render success, so a failed render leaves the container
                        // untouched.
                        adView.removeAllViews();
                        adView.addView(view);
                    }

                    @Override
                    public void onAdDismiss() {
                        if (listener != null) listener.onADClosed();
                    }
                });
                //调用render开始渲染广告
                mNativeExpressAd.render();
            }
        });

    }

    /**
     * Portrait (Configuration.ORIENTATION_PORTRAIT, value 1) maps to TTAdConstant.VERTICAL; any
     * other value, such as ORIENTATION_LANDSCAPE (2) or 0, maps to HORIZONTAL.
     */
    public void showRewardVideoAd(String codeId, int adorientation, RewardVideoAdListenerWrapp listener) {
        int orientation = TTAdConstant.VERTICAL;
        if (adorientation != Configuration.ORIENTATION_PORTRAIT)
            orientation = TTAdConstant.HORIZONTAL;
        mTTAdNative.loadRewardVideoAd(holder.getRewardAdSlot(codeId, orientation), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onError(code, message);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (ad == null) {
                    if (listener != null) listener.onError(-10001, "广告信息空");
                    return;
                }
                // The field only lets destroy() drop the reference; nothing else in this class
                // reads it.
                mRewardVideoAd = ad;

                // onSuccess is reported on the load-callback thread, before the ad is shown.
                if (listener != null) listener.onSuccess();
                // Posted to the UI thread so that setting the listener and showing the full-screen
                // ad happen there, whatever thread delivered the load callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the callback argument, so each load shows its own ad even when a
                        // second load finishes before this runnable runs.
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onAdVideoBarClick() {
                            }

                            @Override
                            public void onAdClose() {
                                if (listener != null) listener.onADClosed();
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                // Playback completion is reported as onPlayCompletion.
                                // onRewardVerify below forwards nothing, so the result of reward
                                // verification never reaches the listener.
                                if (listener != null) listener.onPlayCompletion();
                            }

                            @Override
                            public void onVideoError() {

                            }

                            //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSkippedVideo() {
                                if (listener != null) listener.onSkippedVideo();
                            }
                        });
                        //展示广告
                        ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    }
                });
            }
        });
    }

    /**
     * Same load-then-render flow as the banner, but it goes through loadNativeExpressAd and also
     * forwards exposure and the rendered view.
     */
    public void showNativeExpressAd(ViewGroup adView, String codeId, int width, int height, FeedAdListenerWrapp listener) {
        mContainer = adView;
        mTTAdNative.loadNativeExpressAd(holder.getExpressAdSlot(codeId,
                Utils.px2dip(activity, width), Utils.px2dip(activity, height), width, height), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    if (listener != null) listener.onError(-10001, "广告信息空");
                    return;
                }
                if (listener != null) listener.onSuccess();
                mNativeExpressAd = ads.get(0);
                mNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) listener.onAdClicked(0);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Exposure is forwarded as onAdExposure with platform 0; the banner and
                        // interstitial methods ignore onAdShow.
                        if (listener != null) listener.onAdExposure(0);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // adView may be null here, because the rendered view is also handed to
                        // onAdLoad and the caller can place it itself.
                        if (adView != null) {
                            adView.removeAllViews();
                            adView.addView(view);
                        }
                        // Sent on every render success, after the view has been inserted into the
                        // container when one was given.
                        if (listener != null) listener.onAdLoad(view, 0);
                    }

                    @Override
                    public void onAdDismiss() {
                        if (listener != null) listener.onADClosed();
                    }

                });
                //调用render开始渲染广告
                mNativeExpressAd.render();
            }
        });
    }

    /**
     * No container is involved, since the SDK shows the ad over the activity, so mContainer is
     * left unchanged.
     */
    public void showInteractionAd(String codeId, int width, int height, final InterstitialAdListenerWrapp listener) {
        mTTAdNative.loadInteractionExpressAd(holder.getExpressAdSlot(codeId,
                Utils.px2dip(activity, width), Utils.px2dip(activity, height), width, height), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    if (listener != null) listener.onError(-10001, "广告信息空");
                    return;
                }
                if (listener != null) listener.onSuccess();
                mNativeExpressAd = ads.get(0);
                mNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) listener.onAdClicked(0);
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Taken from the callback's own list, so this show stays tied to its ad
                        // even if another express load has since replaced mNativeExpressAd.
                        ads.get(0).showInteractionExpressAd(activity);
                    }

                    @Override
                    public void onAdDismiss() {
                        if (listener != null) listener.onADClosed();
                    }

                });
                //调用render开始渲染广告
                mNativeExpressAd.render();
            }
        });
    }

    /**
     * Runs on ON_DESTROY for ComponentActivity hosts, otherwise only when called explicitly. It
     * empties only the last container and destroys only the last express ad. The reward ad is just
     * dereferenced and the splash field is left as it is.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void destroy() {
        if (mContainer != null) mContainer.removeAllViews();
        if (mRewardVideoAd != null) mRewardVideoAd = null;
        if (mNativeExpressAd != null) mNativeExpressAd.destroy();
    }
}
