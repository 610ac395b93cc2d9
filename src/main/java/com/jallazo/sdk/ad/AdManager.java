/*
 * Acts as one entry point for showing ads from three ad SDKs. Builder initialises each SDK against
 * the application context, guarded by static flags. Every show call then creates a fresh platform
 * manager bound to the given Activity and forwards the ad position and size, taken from a Ration
 * or a position string. Managers for hosts that are not ComponentActivity are recorded per
 * Activity class name, so that destroyAd can release them later.
 */
package com.jallazo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.jallazo.sdk.entity.Ration;
import com.baidu.mobads.AdView;
import com.qq.e.comm.managers.GDTADManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

    /**
     * Lazily created by getInstance; Builder.builder() returns this same instance.
     */
    private static AdManager mInstance;
    /**
     * Maps an Activity class name to every manager created for it since the last destroyAd; all
     * live instances of one Activity class share one list.
     */
    private Map<String, List<Object>> adObjectMap = new HashMap<>();

    /**
     * The outer test skips the lock once the instance exists; the inner test stops two threads
     * that both saw null from each creating an instance.
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (AdManager.class) {
                if (mInstance == null) {
                    mInstance = new AdManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private AdManager() {

    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            // Keeps the application context, so the SDK init calls below receive it instead of the
            // Activity or other context passed in.
            this.context = context.getApplicationContext();
        }

        /**
         * 初始化头条广告
         */
        public Builder initAdTT(String appId) {
            // isInitTT is a static field of AdManager, so this runs once per process even across
            // several Builder objects; a later call with a different appId is ignored.
            if (!isInitTT) {
                AdManagerHolderTT.getInstance(context, appId);
                isInitTT = true;
            }
            return this;
        }

        /**
         * 初始化广点通广告
         */
        public Builder initAdGDT(String appId) {
            if (!isInitGDT) {
                // Same once-per-process guard as initAdTT, using the stored application context.
                GDTADManager.getInstance().initWith(context, appId);
                isInitGDT = true;
            }
            return this;
        }

        /**
         * 初始化百度联盟广告
         */
        public Builder initAdBD(String appId) {
            if (!isInitBD) {
                AdView.setAppSid(context, appId);
                isInitBD = true;
            }
            return this;
        }

        /**
         * Returns the shared singleton; the SDK work has already been done by the init calls
         * chained before it.
         */
        public AdManager builder() {
            return getInstance();
        }
    }


    /**
     * 收集广告管理类生命周期
     */
    private void addAdManagerLifecycle(Activity activity, Object adManager) {
        // ComponentActivity hosts are not recorded; AdManagerBD registers itself as a lifecycle
        // observer on such hosts in its constructor, so it is released on ON_DESTROY rather than
        // through destroyAd.
        if (activity instanceof ComponentActivity) {
            return;
        }
        String name = activity.getClass().getName();
        // Appends to the existing list, or creates one on first use; putting the same list back
        // under the same key leaves the map unchanged.
        List<Object> adObjectList = null;
        if (adObjectMap.containsKey(name)) {
            adObjectList = adObjectMap.get(name);
        }
        if (adObjectList == null) {
            adObjectList = new ArrayList<>();
        }
        adObjectList.add(adManager);
        adObjectMap.put(name, adObjectList);
    }

    /**
     * 销毁广告
     *
     * @param activity 广告对应的Activity
     */
    public void destroyAd(Activity activity) {
        // Looks up by class name, so one call releases the managers recorded for every instance of
        // that Activity class; the entry is then dropped, so a repeated call does nothing.
        String name = activity.getClass().getName();
        if (adObjectMap.containsKey(name)) {
            List<Object> adObjectList = adObjectMap.get(name);
            if (adObjectList != null && adObjectList.size() > 0) {
                for (Object object : adObjectList) {
                    // Entries that do not implement AdManagerInterface are skipped but are still
                    // discarded with the list.
                    if (object instanceof AdManagerInterface) {
                        ((AdManagerInterface) object).destroy();
                    }
                }
            }
            adObjectMap.remove(name);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    //-------头条广告相关------
    private static boolean isInitTT;

    /**
     * A new manager is built and recorded on each show call, so showing three banners in one
     * Activity leaves three entries until destroyAd.
     */
    private AdManagerTT getAdManagerTT(Activity activity, String mAppID) {
        AdManagerTT adManagerTT = new AdManagerTT(activity, mAppID);
        addAdManagerLifecycle(activity, adManagerTT);
        return adManagerTT;
    }

    /**
     * 开屏广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param container     广告容器
     * @param adListenerWrp 广告监听
     */
    public void showSplashAdTT(Activity activity, Ration ration, ViewGroup container,
                               ADListenerWrapp.SplashAdListenerWrapp adListenerWrp) {
        // Reads appid, posid, width and height from the Ration; the TT manager takes an app id on
        // every call, while the GDT and BD managers are built without one.
        getAdManagerTT(activity, ration.appid)
                .showSplashAD(ration.posid, container,
                        ration.width, ration.height, adListenerWrp);
    }

    /**
     * banner广告
     *
     * @param activity      广告所在的Act
     * @param container     广告容器
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showBannerAdTT(Activity activity, ViewGroup container, Ration ration,
                               ADListenerWrapp.BannerAdListenerWrapp adListenerWrp) {
        getAdManagerTT(activity, ration.appid)
                .showBannerAD(container, ration.posid,
                        ration.width, ration.height, adListenerWrp);
    }

    /**
     * 激励广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param orientation   屏幕方向
     * @param adListenerWrp 广告监听
     */
    public void showRewardVideoAdTT(Activity activity, Ration ration, int orientation,
                                    ADListenerWrapp.RewardVideoAdListenerWrapp adListenerWrp) {
        getAdManagerTT(activity, ration.appid)
                .showRewardVideoAd(ration.posid, orientation, adListenerWrp);
    }

    /**
     * 模板广告
     *
     * @param activity      广告所在的Act
     * @param container     广告容器
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showNativeExpressAdTT(Activity activity, Ration ration, ViewGroup container,
                                      ADListenerWrapp.FeedAdListenerWrapp adListenerWrp) {
        getAdManagerTT(activity, ration.appid)
                .showNativeExpressAd(container, ration.posid,
                        ration.width, ration.height, adListenerWrp);
    }

    /**
     * 插屏广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showInteractionAdTT(Activity activity, Ration ration,
                                    ADListenerWrapp.InterstitialAdListenerWrapp adListenerWrp) {
        getAdManagerTT(activity, ration.appid)
                .showInteractionAd(ration.posid, ration.width, ration.height, adListenerWrp);
    }

    //-----------------------------------------------------------------------------------------------------
    //---广点通广告相关-----
    private static boolean isInitGDT;

    private AdManagerGDT getAdManagerGDT(Activity activity) {
        AdManagerGDT adManagerGDT = new AdManagerGDT(activity);
        addAdManagerLifecycle(activity, adManagerGDT);
        return adManagerGDT;
    }

    /**
     * 开屏广告
     *
     * @param activity      广告所在的Act
     * @param container     广告容器
     * @param skipContainer 跳过按钮容器
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showSplashAdGDT(Activity activity, ViewGroup container, TextView skipContainer,
                                String ration,
                                ADListenerWrapp.SplashAdListenerWrapp adListenerWrp) {
        // Here the ration argument is the position id string itself, not a Ration object, and it
        // is passed first.
        getAdManagerGDT(activity)
                .showSplashAD(ration, skipContainer, container, adListenerWrp);
    }

    /**
     * banner广告
     *
     * @param activity      广告所在的Act
     * @param container     广告容器
     * @param ration        广告参数
     * @param reFreshTime   刷新时间
     * @param adListenerWrp 广告监听
     */
    public void showBannerAdGDT(Activity activity, ViewGroup container, String ration, int reFreshTime,
                                ADListenerWrapp.BannerAdListenerWrapp adListenerWrp) {
        // reFreshTime is forwarded unchanged to the GDT banner.
        getAdManagerGDT(activity)
                .showBannerAD(container, ration, reFreshTime, adListenerWrp);
    }

    /**
     * 激励广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showRewardVideoADGDT(Activity activity, String ration, ADListenerWrapp.RewardVideoAdListenerWrapp adListenerWrp) {
        getAdManagerGDT(activity)
                .showRewardVideoAD(ration, adListenerWrp);
    }

    /**
     * 插屏广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showInterstitialADGDT(Activity activity, String ration, ADListenerWrapp.InterstitialAdListenerWrapp adListenerWrp) {
        getAdManagerGDT(activity)
                .showInterstitialAD(ration, adListenerWrp);
    }

    /**
     * 模板广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param container     广告容器
     * @param adListenerWrp 广告监听
     */
    public void showNativeExpressADGDT(Activity activity, ViewGroup container, Ration ration,
                                       ADListenerWrapp.FeedAdListenerWrapp adListenerWrp) {
        // Unlike the other GDT calls, this one takes a Ration and passes its posid, width and
        // height.
        getAdManagerGDT(activity)
                .showNativeExpressAD(container, ration.posid,
                        ration.width, ration.height, adListenerWrp);
    }

    //-----------------------------------------------------------------------------------------------------
    //---百度广告相关-----
    private static boolean isInitBD;

    private AdManagerBD getAdManagerBD(Activity activity) {
        AdManagerBD adManagerBD = new AdManagerBD(activity);
        addAdManagerLifecycle(activity, adManagerBD);
        return adManagerBD;
    }

    /**
     * 开屏广告
     *
     * @param activity      广告所在的Act
     * @param container     广告容器
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showSplashAdBD(Activity activity, ViewGroup container, String ration,
                               ADListenerWrapp.SplashAdListenerWrapp adListenerWrp) {
        // The BD managers get only the Activity; only initAdBD passes an app id to the Baidu SDK.
        getAdManagerBD(activity)
                .showSplashAD(container, ration, adListenerWrp);
    }

    /**
     * banner广告
     *
     * @param activity      广告所在的Act
     * @param container     广告容器
     * @param ration        广告参数
     * @param width         广告容器宽度
     * @param adListenerWrp 广告监听
     */
    public void showBannerAdBD(Activity activity, ViewGroup container, String ration, int width,
                               ADListenerWrapp.BannerAdListenerWrapp adListenerWrp) {
        // AdManagerBD sizes the banner as width by round(width × 0.15), e.g. 720 by 108.
        getAdManagerBD(activity)
                .showBannerAD(container, ration, width, adListenerWrp);
    }


    /**
     * 激励广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showRewardVideoADBD(Activity activity, String ration, ADListenerWrapp.RewardVideoAdListenerWrapp adListenerWrp) {
        getAdManagerBD(activity)
                .showRewardVideoAD(ration, adListenerWrp);
    }

    /**
     * 插屏广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param adListenerWrp 广告监听
     */
    public void showInterstitialADBD(Activity activity, String ration, ADListenerWrapp.InterstitialAdListenerWrapp adListenerWrp) {
        getAdManagerBD(activity)
                .showInterstitialAD(ration, adListenerWrp);
    }

    /**
     * 模板广告
     *
     * @param activity      广告所在的Act
     * @param ration        广告参数
     * @param container     广告容器
     * @param adListenerWrp 广告监听
     */
    public void showNativeExpressADBD(Activity activity, ViewGroup container, String ration,
                                      ADListenerWrapp.FeedAdListenerWrapp adListenerWrp) {
        // Routed to showFeedNativeAD, which adds the first returned feed ad to the container.
        getAdManagerBD(activity)
                .showFeedNativeAD(container, ration, adListenerWrp);
    }

}
