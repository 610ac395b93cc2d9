// Stand-in for Tencent GDT's ad SDK class VideoOption (no vendor code), for the app's tests and start.
package com.qq.e.ads.cfg;

/** Video settings: accepted and ignored, as the stand-in's ads have no video. */
public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
