/*
 * Exercises the interstitial manager's show-and-reload cycle and the analytics events it logs.
 * Robolectric swaps FlurryAgent's two logEvent overloads for the Flurry shadow below. The shadow
 * records each event name, with its parameters sorted by key, in a static list that the test
 * clears first and compares as one string at the end. InterstitialAd.noFill is a static switch the
 * test sets to make loads fail, and reset clears it after each test so later tests load normally.
 */
package com.obtanix.coloringprincess.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterstitialManagerTest.Flurry.class)
public class InterstitialManagerTest {

    @After
    public void reset() {
        InterstitialAd.noFill = false;
    }

    @Test
    public void showsALoadedAdReloadsAfterCloseAndLogsToFlurry() {
        Flurry.events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialManager manager = InterstitialManager.getInstance(activity);
        // Idling lets the first ad load finish before it is shown.
        shadowOf(Looper.getMainLooper()).idle();
        manager.showInterstitial();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The shown ad is a dialog whose first content child is the ad's TextView.
        assertEquals("AdMob ad", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the ad starts a reload, which succeeds while noFill is false.
        assertTrue(manager.getInterstitial().isLoaded());

        // From here loads fail. The ad already loaded is shown and closed, the reload fails, and
        // the next showInterstitial shows nothing, so only two dialogs exist in all.
        InterstitialAd.noFill = true;
        manager.showInterstitial();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        manager.showInterstitial();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idle();
        // Two successful loads and two shows with a running counter, then two failed loads with
        // failed_counter 1 and 2.
        assertEquals("[ad_interstitial_load_success, Interstitial_Show{interstitialCounter=1},"
                + " ad_interstitial_load_success, Interstitial_Show{interstitialCounter=2},"
                + " ad_interstitial_load_failed{failed_counter=1, failed_id=2},"
                + " ad_interstitial_load_failed{failed_counter=2, failed_id=2}]", Flurry.events.toString());
    }

    @Implements(FlurryAgent.class)
    public static class Flurry {
        /**
         * Static so the shadow's static methods can reach it; it outlives a single test, which is
         * why the test clears it first.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name) {
            events.add(name);
            return null;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
            // The TreeMap orders the parameters by key, so the string is stable, for example
            // {failed_counter=1, failed_id=2}.
            events.add(name + new TreeMap<>(params));
            return null;
        }
    }
}
