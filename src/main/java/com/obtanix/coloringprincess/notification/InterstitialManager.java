/*
 * Keeps one process-wide interstitial ad, which is created and first requested on the first
 * getInstance call, and reports its load, failure and open events to Flurry with running counters.
 * Closing an ad starts loading the next one. showInterstitial shows a loaded ad, or starts a new
 * request when none is loaded or loading. The Context passed to later getInstance calls is
 * ignored.
 */
package com.obtanix.coloringprincess.notification;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obtanix.coloringprincess.MyApplication;
import com.obtanix.coloringprincess.R;

import java.util.HashMap;
import java.util.Map;

public class InterstitialManager {
    private static final String LOG = "interst_log";
    private InterstitialAd interstitialAd;
    /**
     * failedCounter counts load failures and flurryCounter counts ad opens; both grow for the life
     * of the singleton and are sent as strings with each event.
     */
    private int failedCounter,flurryCounter;

    /**
     * Set by the first getInstance call and kept for the life of the process.
     */
    private static InterstitialManager singleton;

    private InterstitialManager(Context context){
        createInterstitial(context);
    }

    public static InterstitialManager getInstance(Context context){
        if(singleton == null){
            singleton = new InterstitialManager(context);
        }
        return singleton;
    }

    private void createInterstitial(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            requestInterstitial();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    FlurryAgent.logEvent("ad_interstitial_load_success");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(LOG, "onAdFailedToLoad - " + errorCode);

                    // For example, a third failure with errorCode 3 logs failed_id "3" and
                    // failed_counter "3".
                    failedCounter++;
                    Map<String,String> flurryMap = new HashMap<>();
                    flurryMap.put("failed_id",String.valueOf(errorCode));
                    flurryMap.put("failed_counter",String.valueOf(failedCounter));
                    FlurryAgent.logEvent("ad_interstitial_load_failed",flurryMap);
                }

                @Override
                public void onAdClosed() {
                    // Reloads right away so a later showInterstitial finds an ad ready.
                    requestInterstitial();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    flurryCounter++;
                    Map<String,String> flurryMap = new HashMap<>();
                    flurryMap.put("interstitialCounter",String.valueOf(flurryCounter));
                    FlurryAgent.logEvent("Interstitial_Show",flurryMap);
                }

            });
        }
    }

    private void requestInterstitial(){
        Log.i(LOG, "requestInterstitial");
        if(interstitialAd != null){
            interstitialAd.loadAd(MyApplication.getInstance().getAdRequest());
        }
    }

    public InterstitialAd getInterstitial(){
        return interstitialAd;
    }

    public void showInterstitial(){
        if(interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (!interstitialAd.isLoading()) {
                requestInterstitial();
            }
        }
    }
}
