/*
 * Supplies fixed application keys and ad unit ids for three ad platforms through static getters.
 * There is one getter per platform and ad format: app key, banner, interstitial and splash. Each
 * getter returns a constant string literal, with no state or lookup.
 */
package com.pelmedex;

/**
 * Ad platform app ids and ad unit ids (QQ, TT, OPPO).
 */
public class AdInstanceID {
    /**
     * Because these are literals, repeated calls return the same interned String instance.
     */
    public static String getQQKey() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getQQBanner() {
        return "YOUR_QQ_BANNER_ID";
    }

    public static String getQQInt() {
        return "YOUR_QQ_INTERSTITIAL_ID";
    }

    public static String getQQSplash() {
        return "YOUR_QQ_SPLASH_ID";
    }

    public static String getTTKey() {
        return "YOUR_TT_APP_ID";
    }

    public static String getTTBanner() {
        return "YOUR_TT_BANNER_ID";
    }

    public static String getTTInt() {
        return "YOUR_TT_INTERSTITIAL_ID";
    }

    public static String getTTSplash() {
        return "YOUR_TT_SPLASH_ID";
    }

    public static String getOppoKey() {
        return "YOUR_OPPO_APP_ID";
    }

    public static String getOppoBanner() {
        return "YOUR_OPPO_BANNER_ID";
    }

    public static String getOppoInt() {
        return "YOUR_OPPO_INTERSTITIAL_ID";
    }

    public static String getOppoSplash() {
        return "YOUR_OPPO_SPLASH_ID";
    }
}
