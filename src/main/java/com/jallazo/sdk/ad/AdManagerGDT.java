/*
 * Wraps the com.qq.e ad SDK so a host Activity can request splash, banner, rewarded-video,
 * interstitial and native-express ads and get results through the ADListenerWrapp callback types.
 * Each show method builds an SDK ad object bound to the stored activity, forwards the SDK's load,
 * error, click and close callbacks to the optional wrapper listener, and starts loading. Rewarded,
 * interstitial and native ads are put on screen as soon as they load. The banner view,
 * interstitial ad and last used container are kept in fields so destroy() can release them, and
 * destroy() is tied to ON_DESTROY when the activity is a ComponentActivity.
 */
package com.jallazo.sdk.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.jallazo.sdk.utils.Utils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

/**
 * 对接GDT广告管理类
 */
public class AdManagerGDT implements LifecycleObserver, AdManagerInterface {

    private static final String SKIP_TEXT = "跳过 %d";

    /**
     * Passed to every SDK constructor and show call, and held for the manager's whole lifetime.
     */
    private Activity activity;
    /**
     * Set by showInterstitialAD and read back by its own listener to show the ad; destroy() closes
     * it and clears it.
     */
    private UnifiedInterstitialAD interstitialAD;
    private RewardVideoAD rewardVideoAD = null;
    /**
     * Current banner view; replaced on each showBannerAD call and destroyed and nulled in
     * destroy().
     */
    private UnifiedBannerView mBannerView;
    /**
     * Container last passed to showBannerAD or showNativeExpressAD; destroy() empties whichever
     * one was set most recently.
     */
    private ViewGroup mContainer;

    public AdManagerGDT(Activity activity) {
        this.activity = activity;
        // Registering as an observer lets ON_DESTROY invoke destroy() automatically; for an
        // Activity that is not a ComponentActivity, the caller has to call destroy() itself.
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getLifecycle().addObserver(this);
        }
    }

    /**
     * 加载开屏广告
     *
     * @param adId         广点通广告的ID
     * @param skipView     自定义跳过按钮
     * @param container    开屏广告的容器
     * @param listener     广告状态监听
     */
    public void showSplashAD(String adId, TextView skipView, ViewGroup container
            , final ADListenerWrapp.SplashAdListenerWrapp listener) {
        // 开屏广告的超时时间为5000ms
        new SplashAD(activity, skipView, adId, new SplashADListener() {
            // The SplashAD instance is not kept in a field, so destroy() has no splash ad to
            // release and the anonymous listener is the only link back to the caller.
            @Override
            public void onADDismissed() {
                // 广告关闭的时候调用
                if (listener != null) {
                    listener.onADClosed();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // 当广告加载失败的时候调用，详细原因会在参数adError中告诉你
                if (listener != null) {
                    // Failures are forwarded as the SDK's code and message pair, the same onError
                    // shape every ad type in this class uses.
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }

            }

            @Override
            public void onADPresent() {
                // 广告加载成功，并且广告容器已被填充时调用，此时可以确保开发者能够获取到广告数据
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onADClicked() {
                // 广告被点击时回调
                if (listener != null) {
                    listener.onAdClicked(1);
                }

            }

            @Override
            public void onADExposure() {
                // 当广告展现的时候调用

            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // 广告的素材加载完毕的时候调用
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                // 倒计时回调，返回广告还将被展示的剩余时间
            }
        }, 5000).fetchAndShowIn(container);
    }

    /**
     * 展示底部banner广告
     *
     * @param container 广告容器
     * @param adId 广点通广告的ID
     */
    public void showBannerAD(ViewGroup container, String adId, int width
            , final ADListenerWrapp.BannerAdListenerWrapp listener) {
        // Stored so destroy() can clear it later; a later showNativeExpressAD call overwrites it.
        mContainer = container;
        // Each call builds a new banner view; the previous mBannerView is destroyed first.
        if (mBannerView != null) mBannerView.destroy();
        // SDK banner events map to the wrapper as no-ad to onError, receive to onSuccess, close
        // and click to their matching calls; exposure, leave-app and overlay events are ignored.
        mBannerView = new UnifiedBannerView(activity, adId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // 当广告加载失败的时候调用，详细原因会在参数adError中告诉你
                if (listener != null) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            @Override
            public void onADReceive() {
                // 广告加载成功，并且广告容器已被填充时调用，此时可以确保开发者能够获取到广告数据
                if (listener != null) {
                    listener.onSuccess();
                }

            }

            @Override
            public void onADExposure() {
                // 当广告展现的时候调用

            }

            @Override
            public void onADClosed() {
                // 广告关闭的时候调用
                if (listener != null) {
                    listener.onADClosed();
                }
            }

            @Override
            public void onADClicked() {
                // 广告被点击时回调
                if (listener != null) {
                    listener.onAdClicked(1);
                }
            }

            @Override
            public void onADLeftApplication() {
                // 广告自动点击跳转离开应用程序时回调

            }

            @Override
            public void onADOpenOverlay() {
                // 广告弹出全屏覆盖广告页时被调用

            }

            @Override
            public void onADCloseOverlay() {
                // 广告关闭全屏覆盖广告页时被调用
            }

        });
        // Clearing first removes the destroyed previous banner and anything else the container
        // held, so the new banner is its only child.
        mContainer.removeAllViews();
        // The height keeps a 6.4:1 ratio, rounded to whole pixels: a width of 1080 px gives 1080 /
        // 6.4 = 168.75, so 169 px.
        mContainer.addView(mBannerView, new ViewGroup.LayoutParams(width, Math.round(width / 6.4f)));
        // The view is attached before loading starts, so the SDK fills a banner that already sits
        // in the container.
        mBannerView.loadAD();
    }

    /**
     * 展示激励性视频
     *
     * @param adId         广点通广告的ID
     * @param listener     广告状态监听
     */
    public void showRewardVideoAD(String adId, final ADListenerWrapp.RewardVideoAdListenerWrapp listener) {
        // Loading and showing are chained: onADLoad reports success and then shows the ad at once,
        // so callers have no separate show step.
        RewardVideoADListener rewardVideoListener = new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                if (listener != null) {
                    listener.onSuccess();
                }
                // rewardVideoAD is assigned before loadAD is called, which lets this callback
                // reach the instance through the field.
                if (rewardVideoAD != null) {
                    rewardVideoAD.showAD(activity);
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {
                // 当广告曝光的时候调用

            }

            // Reward data is not forwarded; callers learn of a finished video only through
            // onPlayCompletion.
            @Override
            public void onReward(Map<String, Object> map) {

            }

            @Override
            public void onADClick() {
                if (listener != null) {
                    listener.onAdClicked(1);
                }
            }

            @Override
            public void onVideoComplete() {
                // 当视频播放完毕的时候调用
                if (listener != null) {
                    listener.onPlayCompletion();
                }
            }

            @Override
            public void onADClose() {
                // 广告关闭的时候调用
                if (listener != null) {
                    listener.onADClosed();
                }
            }

            @Override
            public void onError(AdError adError) {
                // 当广告加载失败的时候调用，详细原因会在参数adError中告诉你
                if (listener != null) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }
        };
        // Each call replaces the field with a new instance, and the listener above reads this
        // field when it shows the ad.
        rewardVideoAD = new RewardVideoAD(activity, adId, rewardVideoListener);
        rewardVideoAD.loadAD();
    }

    /**
     * 加载插屏广告
     *
     * @param adId         广点通广告的ID
     * @param listener     广告状态监听
     */
    public void showInterstitialAD(String adId, final ADListenerWrapp.InterstitialAdListenerWrapp listener) {
        // The field is assigned before loadAD runs, and onADReceive reads the field to show the
        // ad, so the load call has to stay after this assignment.
        interstitialAD = new UnifiedInterstitialAD(activity, adId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // 广告加载成功后直接展示
                if (listener != null) {
                    listener.onSuccess();
                }
                // onSuccess is reported before show() is requested, so the listener hears of
                // success before the ad is displayed.
                interstitialAD.show(activity);
            }

            @Override
            public void onNoAD(AdError adError) {
                // 当广告加载失败的时候调用，详细原因会在参数adError中告诉你
                if (listener != null) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            @Override
            public void onADOpened() {
                // 广告打开的时候调用

            }

            @Override
            public void onADExposure() {
                // 当广告曝光的时候调用

            }

            @Override
            public void onADClicked() {
                // 当广告被点击的时候调用
                if (listener != null) {
                    listener.onAdClicked(1);
                }
            }

            @Override
            public void onADLeftApplication() {
                // 广告自动点击跳转离开应用程序时回调

            }

            @Override
            public void onADClosed() {
                // 广告关闭的时候调用
                if (listener != null) {
                    listener.onADClosed();
                }
            }


            // Video caching is not forwarded to the wrapper listener.
            @Override
            public void onVideoCached() {

            }
        });
        interstitialAD.loadAD();
    }

    /**
     * 请求并展示模板广告，这个模板广告不需要开发者布局代码
     *
     * @param container    广告容器
     * @param adId         广点通广告的ID
     * @param width        模板广告宽度，单位px
     * @param height       模板广告高度，单位px
     * @param listener     广告状态监听
     */
    public void showNativeExpressAD(ViewGroup container, String adId, int width, int height
            , final ADListenerWrapp.FeedAdListenerWrapp listener) {

        // 这个 container 用来存放模板广告的视图
        mContainer = container;

        // 将px转成dp
        int adWidth = Utils.px2dip(activity, width);
        int adHeight = Utils.px2dip(activity, height);

        // A converted size of zero or less selects a flexible dimension: a width that converts to
        // 0 becomes MATCH_PARENT, and a height that converts to 0 becomes WRAP_CONTENT.
        ADSize adSize = new ADSize(adWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : adWidth
                , adHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : adHeight);
        // Unlike the other ad types, a successful load hands the view itself to the listener
        // through onAdLoad, along with exposure, click, close and error events.
        NativeExpressAD ad = new NativeExpressAD(activity, adSize, adId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // A null or empty list is reported with the local code -10001 instead of coming
                // through onNoAD, so onError receives failures from both paths.
                if (adList == null || adList.isEmpty()) {
                    if (listener != null) {
                        listener.onError(-10001, "没有广告");
                    }
                } else {
                    // Only the first returned view is used; any further views in the list are
                    // ignored.
                    NativeExpressADView adView = adList.get(0);
                    // The media listener, which forwards only the video page close event, is
                    // attached only when the bound data reports pattern type 2.
                    if (adView.getBoundData().getAdPatternType() == 2) {
                        adView.setMediaListener(new NativeExpressMediaListener() {
                            @Override
                            public void onVideoInit(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoLoading(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

                            }

                            @Override
                            public void onVideoStart(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoPause(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoComplete(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

                            }

                            @Override
                            public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                                if (listener != null) {
                                    listener.onVideoPageClose();
                                }
                            }

                            @Override
                            public void onVideoCached(NativeExpressADView nativeExpressADView) {

                            }
                        });
                    }

                    // render() is called before the view is added and before onAdLoad, and the
                    // render success and fail callbacks below are empty, so the render outcome
                    // never reaches the listener.
                    adView.render();
                    // This uses the container parameter captured by the listener, not mContainer;
                    // when it is null the view is only passed to the listener.
                    if (container != null) {
                        container.removeAllViews();
                        container.addView(adView);
                    }
                    if (listener != null) {
                        listener.onAdLoad(adView, 1);
                    }
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {

            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                // 广告曝光
                if (listener != null) {
                    listener.onAdExposure(1);
                }

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                // 广告被点击
                if (listener != null) {
                    listener.onAdClicked(1);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // 关闭广告
                if (listener != null) {
                    listener.onADClosed();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                // 当广告加载失败的时候调用，详细原因会在参数adError中告诉你
                if (listener != null) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            }
        });
        // 视频广告的播放设置
        ad.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .setEnableDetailPage(false)
                .build());
        ad.setVideoPlayPolicy(1);

        // Loading starts only after the video options and play policy are set, so they apply to
        // this request.
        ad.loadAD(1);
    }

    /**
     * 释放资源，在Activity销毁时调用
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // The ad is closed before it is destroyed, and the field is nulled so a repeated destroy()
        // skips this block.
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD.destroy();
            interstitialAD = null;
        }

        // Clears the container last used by a banner or native ad; the field itself is kept, so
        // the container stays referenced.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }

        // Nulling after destroy lets a later showBannerAD skip its own destroy of a previous
        // banner.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }

}
