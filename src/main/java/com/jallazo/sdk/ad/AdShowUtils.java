/*
 * For each request, picks one ad platform by a weighted random draw over a list of Ration entries,
 * builds an AdManager for that platform's app id, and hands it the show call. Platform id 0 routes
 * to the TT methods and id 1 to the GDT methods. For an Activity that is not a ComponentActivity,
 * the manager is kept in a static map keyed by the activity class name so destroy(Activity) can
 * release it later. For ComponentActivity hosts nothing is stored.
 */
package com.jallazo.sdk.ad;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import com.jallazo.sdk.ad.ADListenerWrapp.BannerAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.FeedAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.InterstitialAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.RewardVideoAdListenerWrapp;
import com.jallazo.sdk.ad.ADListenerWrapp.SplashAdListenerWrapp;
import com.jallazo.sdk.entity.Ration;
import com.jallazo.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告加载展示工具类
 *
 */
public class AdShowUtils {
    /**
     * Keyed by class name, so two live instances of one Activity class share a single entry and
     * the later show call replaces the earlier manager.
     */
    private static Map<String, AdManager> adManagerMap = new HashMap<>();

    /**
     * 显示开屏广告
     */
    public static void showSplash(Activity activity, List<Ration> rations, ViewGroup adContainer, final SplashAdListenerWrapp listener) {
        // Picks one platform by weight; platform id 0 goes to the TT manager and 1 to the GDT
        // manager. An empty or null list, a pick that fails or any other id shows nothing and
        // reports onError, so the caller moves on.
        Ration ration = getPlatform(rations);
        AdManager adManager = null;
        if (ration != null && ration.platformId == 0) {
            adManager = new AdManager.Builder(activity).initAdTT(ration.appid).builder();
            adManager.showSplashAdTT(activity, ration, adContainer, listener);
        } else if (ration != null && ration.platformId == 1) {
            adManager = new AdManager.Builder(activity).initAdGDT(ration.appid).builder();
            adManager.showSplashAdGDT(activity, adContainer, null, ration.posid, listener);
        } else if (listener != null) {
            listener.onError(-10001, "no splash platform");
        }
        // adManager is still null when no platform matched, and addManagerMap ignores null.
        addManagerMap(activity, adManager);
    }

    /**
     * 显示信息流广告
     */
    public static void showNativeExpress(Activity activity, List<Ration> rations, ViewGroup adContainer, FeedAdListenerWrapp listener) {
        Ration ration = getPlatform(rations);
        // Unlike showSplash, a missing ration returns without calling the listener, and an unknown
        // platform id builds no manager and reports nothing.
        if (ration == null) return;
        AdManager adManager = null;
        if (ration.platformId == 0) {
            adManager = new AdManager.Builder(activity).initAdTT(ration.appid).builder();
            adManager.showNativeExpressAdTT(activity, ration, adContainer, listener);
        } else if (ration.platformId == 1) {
            adManager = new AdManager.Builder(activity).initAdGDT(ration.appid).builder();
            adManager.showNativeExpressADGDT(activity, adContainer, ration, listener);
        }
        addManagerMap(activity, adManager);
    }

    /**
     * 显示激励视频广告
     */
    public static void showRewardVideo(Activity activity, List<Ration> rations, RewardVideoAdListenerWrapp listener) {
        Ration ration = getPlatform(rations);
        if (ration == null) return;
        AdManager adManager = null;
        if (ration.platformId == 0) {
            adManager = new AdManager.Builder(activity).initAdTT(ration.appid).builder();
            // The orientation argument is fixed at 1 here instead of being read from the
            // activity's configuration.
            adManager.showRewardVideoAdTT(activity, ration, 1, listener);
        } else if (ration.platformId == 1) {
            adManager = new AdManager.Builder(activity).initAdGDT(ration.appid).builder();
            adManager.showRewardVideoADGDT(activity, ration.posid, listener);
        }
        addManagerMap(activity, adManager);
    }

    /**
     * 显示Banner广告
     */
    public static void showBanner(Activity activity, List<Ration> rations, ViewGroup adContainer, BannerAdListenerWrapp listener) {
        Ration ration = getPlatform(rations);
        if (ration == null) return;
        AdManager adManager = null;
        if (ration.platformId == 0) {
            adManager = new AdManager.Builder(activity).initAdTT(ration.appid).builder();
            adManager.showBannerAdTT(activity, adContainer, ration, listener);
        } else if (ration.platformId == 1) {
            adManager = new AdManager.Builder(activity).initAdGDT(ration.appid).builder();
            // The GDT banner takes only the ration's posid and width instead of the whole ration.
            adManager.showBannerAdGDT(activity, adContainer, ration.posid, ration.width, listener);
        }
        addManagerMap(activity, adManager);
    }

    /**
     * 显示插页广告
     */
    public static void showInteraction(Activity activity, List<Ration> rations, InterstitialAdListenerWrapp listener) {
        Ration ration = getPlatform(rations);
        if (ration == null) return;
        AdManager adManager = null;
        if (ration.platformId == 0) {
            adManager = new AdManager.Builder(activity).initAdTT(ration.appid).builder();
            adManager.showInteractionAdTT(activity, ration, listener);
        } else if (ration.platformId == 1) {
            adManager = new AdManager.Builder(activity).initAdGDT(ration.appid).builder();
            adManager.showInterstitialADGDT(activity, ration.posid, listener);
        }
        addManagerMap(activity, adManager);
    }

    /**
     * 非ComponentActivity无法自动绑定生命周期，保存管理器以便手动销毁
     */
    private static void addManagerMap(Activity activity, AdManager adManager) {
        // HashMap.put replaces an existing entry for the same class without destroying the manager
        // it held.
        if (adManager != null && !(activity instanceof ComponentActivity)) {
            String key = activity.getClass().getName();
            adManagerMap.put(key, adManager);
        }
    }

    /**
     * Destroys and forgets the manager stored for this activity's class. Nothing happens for
     * ComponentActivity hosts, or when no show call stored a manager.
     */
    public static void destroy(Activity activity) {
        String key = activity.getClass().getName();
        if (adManagerMap.containsKey(key)) {
            adManagerMap.get(key).destroyAd(activity);
            adManagerMap.remove(key);
        }
    }

    /**
     * 按权重随机获取一个Ration
     */
    private static Ration getPlatform(List<Ration> rations) {
        if (rations == null || rations.size() == 0) return null;
        // Weights are copied in list order, so the index returned for this list maps straight back
        // to rations.
        List<Integer> weightList = new ArrayList<>(rations.size());
        for (Ration ration : rations) {
            weightList.add(ration.weight);
        }
        int index = Utils.getProportionIndex(weightList);
        // A negative index from getProportionIndex is treated as no pick, which the show methods
        // handle like an empty list.
        return index < 0 ? null : rations.get(index);
    }

}
