// Stand-in for Tencent GDT's ad SDK interface SplashADListener (no vendor code), for the app's tests and start.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADExposure();

    void onADTick(long millisUntilFinished);

    /** Default, as not every listener in the app overrides it. */
    default void onADLoaded(long expireTimestamp) {
    }
}
