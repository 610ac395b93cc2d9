// Stand-in for Tencent GDT's ad SDK class ADSize (no vendor code), for the app's tests and start.
package com.qq.e.ads.nativ;

/** Requested template size in dp; the stand-in does not use it. */
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
