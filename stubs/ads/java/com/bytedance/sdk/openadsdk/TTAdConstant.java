// Stand-in for ByteDance's ad SDK class TTAdConstant (no vendor code), for the app's tests and start.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }

    private TTAdConstant() {
    }
}
