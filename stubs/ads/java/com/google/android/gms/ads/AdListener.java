// Stand-in for Google AdMob's SDK class AdListener (no vendor code), for the app's tests and start.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    /** Stand-in codes: 1 for an empty or null ad unit id, 2 for "no fill". */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
