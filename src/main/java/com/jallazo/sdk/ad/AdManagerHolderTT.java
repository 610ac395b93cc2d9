/*
 * Keeps one shared instance that initializes the TTAdSdk library once with a fixed configuration,
 * then hands out ad loaders and AdSlot request parameters for splash, rewarded and express ads.
 * getInstance has to be called first so that TTAdSdk.init has run before getAdNative is used,
 * while the slot builders only create AdSlot objects and keep no state.
 */
package com.jallazo.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdManagerHolderTT {

    /**
     * Public and set lazily; the appId from the first getInstance call is the one passed to init,
     * and later appIds are ignored while this stays non-null.
     */
    public static AdManagerHolderTT mInstance;

    // 可单例，也可以每次获得重新创建
    public static AdManagerHolderTT getInstance(Context context, String appId) {
        if (null == mInstance) {
            mInstance = new AdManagerHolderTT(context, appId);
        }
        return mInstance;
    }

    private AdManagerHolderTT(Context context, String appId) {
        // 这里一般调用全局的Application 的 context
        Context appContext = context.getApplicationContext();
        // Using the application context keeps the static instance from holding on to the Activity
        // that first requested it.
        TTAdSdk.init(appContext, ttAdConfig(appContext, appId));
    }

    private TTAdConfig ttAdConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("")
                .titleBarTheme(1)// 落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

    /**
     * @param activity 当前显示广告的Activity
     */
    public TTAdNative getAdNative(Activity activity) {
        // Returns a fresh TTAdNative on each call from the shared manager, which depends on init
        // having run through getInstance.
        return TTAdSdk.getAdManager().createAdNative(activity);
    }

    /**
     * 获取开屏广告ID组合对象
     *
     * @param adId      广告ID
     * @param widthPx   图片宽度，单位 px
     * @param heightPx  图片高度，单位 px
     */
    public AdSlot getSplashAdSlot(String adId, int widthPx, int heightPx) {
        // Splash slots carry only the code id and the accepted image size in px.
        return new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(widthPx, heightPx)
                .build();
    }

    /**
     * 激励视频的广告参数
     *
     * @param adId        广告ID
     * @param orientation 视频方向
     */
    public AdSlot getRewardAdSlot(String adId, int orientation) {
        // Rewarded slots carry only the code id and orientation, with no size set.
        return new AdSlot.Builder()
                .setCodeId(adId)
                .setOrientation(orientation)
                .build();
    }

    /**
     * @param adId               广告ID
     * @param expressViewWidth   期望模板的宽度,单位dp
     * @param expressViewHeight  期望模板的高度,单位dp
     * @param expressViewAccepted 未使用
     * @param height             未使用
     */
    public AdSlot getExpressAdSlot(String adId, int expressViewWidth, int expressViewHeight, int expressViewAccepted
            , int height) {
        // Requests a single ad with deep-link support and a dp-sized express view taken from the
        // first two size arguments.
        return new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
    }

}
