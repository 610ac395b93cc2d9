// Stand-in for Baidu's ad SDK interface InterstitialAdListener (no vendor code), for the app's tests and start.
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd interstitialAd);

    void onAdDismissed();

    void onAdFailed(String reason);
}
