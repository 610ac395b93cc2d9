/*
 * Stores itself in a static field in onCreate, so getInstance returns null before that. Each
 * process start runs AlarmHelper.initAlarm, and the ad helpers give a default AdRequest and
 * AdInstanceImpl's permission to show ads.
 */
package com.obtanix.coloringprincess;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.obtanix.coloringprincess.notification.AlarmHelper;
import com.pelmedex.AdInstanceImpl;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new AlarmHelper(this).initAlarm();
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean getShowAds() {
        return AdInstanceImpl.okToShowAd(this);
    }
}
