// Stand-in for Google AdMob's SDK class AdRequest (no vendor code), for the app's tests and start.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
