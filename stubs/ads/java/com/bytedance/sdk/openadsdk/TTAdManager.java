// Stand-in for ByteDance's ad SDK class TTAdManager (no vendor code), for the app's tests and start.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
