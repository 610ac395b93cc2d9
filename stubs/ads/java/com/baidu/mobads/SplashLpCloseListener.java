// Stand-in for Baidu's ad SDK interface SplashLpCloseListener (no vendor code), for the app's tests and start.
package com.baidu.mobads;

public interface SplashLpCloseListener {
    void onAdDismissed();

    void onAdPresent();

    void onAdFailed(String failMsg);

    void onADLoaded();

    void onLpClosed();

    void onAdClick();
}
