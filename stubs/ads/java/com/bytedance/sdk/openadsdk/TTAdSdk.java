// Stand-in for ByteDance's ad SDK class TTAdSdk (no vendor code), for the app's tests and start.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    /** Set only by a test: when true every TT load answers "no fill" through onError. */
    public static boolean noFill;
    /** The app id from the last init call. */
    public static String appId;

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        appId = config.appId;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
