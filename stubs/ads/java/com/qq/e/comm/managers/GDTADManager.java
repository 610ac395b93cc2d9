// Stand-in for Tencent GDT's ad SDK class GDTADManager (no vendor code), for the app's tests and start.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class GDTADManager {
    /** Set only by a test: when true every GDT load answers "no fill" (AdError code 2). */
    public static boolean noFill;
    /** The app id from the last initWith call. */
    public static String appId;

    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** The answer to a load: no fill, an empty placement id, or null when an ad is served. */
    public static AdError loadError(String posId) {
        if (noFill) return new AdError(2, "no fill");
        if (posId == null || posId.isEmpty()) return new AdError(1, "empty placement id");
        return null;
    }

    public void initWith(Context context, String appId) {
        GDTADManager.appId = appId;
    }
}
