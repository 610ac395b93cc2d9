/*
 * Supplies listener base classes, one per ad format, that AdManager and the Baidu manager call
 * back into. Each one fills selected BaseAdListener callbacks with empty bodies, so a caller
 * overrides only the events it needs. The reward-video and feed variants add format-specific
 * hooks, which the managers call on those types directly.
 */
package com.jallazo.sdk.ad;

import android.view.View;

/**
 * 描    述：广告监听器
 */
public abstract class ADListenerWrapp {

    /**
     * 开屏广告监听
     */
    public static abstract class SplashAdListenerWrapp implements BaseAdListener {
        /**
         * Click reports arrive with a platform code; AdManagerBD passes 2 for every click it
         * forwards.
         */
        @Override
        public void onAdClicked(int platform) {

        }
    }

    /**
     * banner广告监听
     */
    public static abstract class BannerAdListenerWrapp implements BaseAdListener {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int type, String msg) {

        }

        @Override
        public void onADClosed() {

        }

        @Override
        public void onAdClicked(int platform) {

        }
    }

    /**
     * 插屏广告监听
     */
    public static abstract class InterstitialAdListenerWrapp implements BaseAdListener {
        @Override
        public void onAdClicked(int platform) {

        }
    }

    /**
     * 激励视频广告监听
     */
    public static abstract class RewardVideoAdListenerWrapp implements BaseAdListener {

        /**
         * Left empty here, unlike the splash and interstitial variants, so a reward caller may
         * ignore success and error events.
         */
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int type, String msg) {
        }

        @Override
        public void onAdClicked(int platform) {

        }

        public void onSkippedVideo() {

        }

        /**
         * AdManagerBD calls this from the Baidu playCompletion callback, separately from the close
         * event.
         */
        public void onPlayCompletion() {
        }
    }

    /**
     * feed流广告
     */
    public static abstract class FeedAdListenerWrapp implements BaseAdListener {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int type, String msg) {

        }

        @Override
        public void onADClosed() {

        }

        @Override
        public void onAdClicked(int platform) {

        }

        /**
         * AdManagerBD calls this right after onSuccess, passing the filled feed view that is
         * already added to the container, and platform 2.
         */
        public void onAdLoad(View nativeAdView, int platform) {

        }

        public void onAdExposure(int platform) {

        }

        public void onVideoPageClose() {

        }
    }
}
