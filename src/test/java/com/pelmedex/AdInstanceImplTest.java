package com.pelmedex;

import static com.jallazo.sdk.ad.AdShowUtilsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallazo.sdk.utils.ADSPUtils;
import com.obtanix.coloringprincess.selection.SelectionActivity;
import com.qq.e.comm.managers.GDTADManager;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdInstanceImplTest {
    /**
     * Callback events in the order they arrived; the splash test compares the whole sequence at
     * once.
     */
    private final List<String> log = new ArrayList<>();
    private final AdInstanceImpl.AdCallback callback = new AdInstanceImpl.AdCallback() {
        public void onAdShow() { log.add("show"); }
        public void onAdFailed() { log.add("failed"); }
        public void onAdDismissed() { log.add("dismissed"); }
        public void onAdClicked() { log.add("clicked"); }
    };

    /**
     * The noFill flags are static, so a test that sets one would otherwise starve the tests that
     * run after it.
     */
    @After
    public void reset() {
        TTAdSdk.noFill = false;
        GDTADManager.noFill = false;
    }

    @Test
    public void resumeFetchesTheConfigOnceADayAndShowsThePromote() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/sample"));
        try {
            ActivityController<SelectionActivity> screen = Robolectric.buildActivity(SelectionActivity.class).setup();
            SharedPreferences sp = prefs();
            waitFor(() -> sp.contains("promote_count"));
            // Joining the three saved values into one string lets a single assertion report all of
            // them on failure.
            assertEquals("gdt-banner-2 180000 animals.png", sp.getString("qq_banner2_id", "") + " "
                    + sp.getInt(AdInstanceImpl.INT_CLOSE_DELAY, 0) + " " + sp.getString("img0", ""));
            screen.pause().resume();
            File image = new File(Environment.getExternalStorageDirectory(), "prompt/animals.png");
            waitFor(() -> image.length() > 0);
            // The first setup has already fetched the config, so pause and resume on the same day
            // must not add a second check request.
            assertEquals(1, checks(server));
            Thread.sleep(300);
            ActivityController<SelectionActivity> later = Robolectric.buildActivity(SelectionActivity.class).setup();
            ViewGroup content = later.get().findViewById(android.R.id.content);
            // The layout is read by position: the promote block is the third child of the content
            // root, and the banner is the second (see the banner test).
            ViewGroup promote = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
            assertTrue(promote.getChildAt(0) instanceof ImageView);
            promote.getChildAt(0).performClick();
            assertEquals("market://details?id=com.example.coloringanimals",
                    shadowOf(later.get()).getNextStartedActivity().getDataString());
            // A receiver for ACTION_PACKAGE_ADDED exists only while the promoting screen is alive,
            // and destroy must unregister it.
            assertEquals(1, installReceivers());
            later.pause().stop().destroy();
            assertEquals(0, installReceivers());

            // Removing promote_count and moving the last check back 86400000 ms (24 hours) makes
            // the check due again on the next resume.
            sp.edit().remove("promote_count").putLong("LastCheckTimestamp", System.currentTimeMillis() - 86400000L).commit();
            screen.pause().resume();
            waitFor(() -> sp.contains("promote_count"));
            // A further resume right after the refetch must not fetch again, so the total stays at
            // 2.
            screen.pause().resume();
            assertEquals(2, checks(server));
            String checks = server.requests.toString();
            String check = "GET https://service.example/download/check.php\\?pr=coloringprincess&mt=0&sdk=2";
            // The pattern needs the first check to carry new=true plus a 10-character rd token,
            // and a later one new=false; the request list is the failure message.
            assertTrue(checks, checks.matches(".*" + check + "&new=true&rd=\\w{10} .*" + check + "&new=false.*"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void bannerIsTtWithQqFallbackAndBack() {
        // Marking the check as done now keeps the day-old config fetch from running in this test.
        prefs().edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        ActivityController<SelectionActivity> screen = Robolectric.buildActivity(SelectionActivity.class).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ViewGroup banner = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        idle(100);
        assertEquals("TT ad;", texts(banner));
        TTAdSdk.noFill = true;
        screen.pause().resume();
        idle(100);
        assertEquals("GDT ad;", texts(banner));
        TTAdSdk.noFill = false;
        // With the stored type set to QQ and GDT out of fill, the banner must fall back the other
        // way, to TT.
        GDTADManager.noFill = true;
        prefs().edit().putInt(AdInstanceImpl.ADTYPE, AdInstanceImpl.QQ_ADTYPE).commit();
        screen.pause().resume();
        idle(100);
        assertEquals("TT ad;", texts(banner));
    }

    @Test
    public void interstitialComesOnItsTimerAndFallsBackToPosition41() {
        // The interstitial timer is 1000 ms, so at 900 ms no dialog has appeared and by 1100 ms
        // one has.
        prefs().edit().putLong("LastCheckTimestamp", System.currentTimeMillis())
                .putInt(AdInstanceImpl.INT_CLOSE_DELAY, 1000).commit();
        saveGdtInterstitial();
        ActivityController<SelectionActivity> screen = Robolectric.buildActivity(SelectionActivity.class).setup();
        int dialogs = ShadowDialog.getShownDialogs().size();
        idle(900);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        idle(200);
        assertEquals("TT ad;", latestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        idle(10);
        // While paused, a further 2000 ms must open no new dialog, so only the first one is
        // counted.
        screen.pause();
        idle(2000);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        TTAdSdk.noFill = true;
        // Resuming restarts the timer, and with TT out of fill the interstitial falls back to GDT
        // about 1100 ms later.
        screen.resume();
        idle(1100);
        assertEquals("GDT ad;", latestDialog());
    }

    @Test
    public void splashShowsTtFallsBackToQqAndFailsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        assertTrue(AdInstanceImpl.showSplashAd(activity, box, callback));
        idle(100);
        assertEquals("TT ad;", texts(box));
        // 3000 ms matches the splash countdown, so the ad is dismissed and "dismissed" is logged.
        idle(3000);
        // Clearing the box means texts reads only the next splash, not the leftover one.
        box.removeAllViews();
        TTAdSdk.noFill = true;
        AdInstanceImpl.showSplashAd(activity, box, callback);
        idle(100);
        assertEquals("GDT ad;", texts(box));
        box.getChildAt(0).performClick();
        idle(3000);
        GDTADManager.noFill = true;
        AdInstanceImpl.showSplashAd(activity, box, callback);
        // With both SDKs out of fill, the looper runs two tasks (one per SDK) before it goes idle,
        // and only one "failed" is logged.
        assertEquals(2, loadsUntilIdle());
        assertEquals("[dismissed, clicked, dismissed, failed]", log.toString());
    }

    @Test
    public void negativeSwitchTurnsAdsOffAndThePrivacyDialogShowsOnceWithAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences sp = prefs();
        assertTrue(AdInstanceImpl.okToShowAd(activity));
        // The first okToShowAd call leaves ad_switch stored as 1.
        assertEquals(1, sp.getInt("ad_switch", 0));
        sp.edit().putInt("ad_switch", -1).commit();
        assertFalse(AdInstanceImpl.okToShowAd(activity));
        FrameLayout box = new FrameLayout(activity);
        AdInstanceImpl.addBannerView(activity, box);
        assertFalse(AdInstanceImpl.showSplashAd(activity, box, callback));
        AdInstanceImpl.doShowIntAd(activity);
        AdInstanceImpl.showPrivacyDialog(activity);
        idle(100);
        // With the switch at -1, banner, splash, interstitial and privacy dialog all stay away.
        assertEquals(0, box.getChildCount() + ShadowDialog.getShownDialogs().size());
        sp.edit().putInt("ad_switch", 1).commit();
        AdInstanceImpl.showPrivacyDialog(activity);
        // A second call must not stack another privacy dialog.
        AdInstanceImpl.showPrivacyDialog(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("http://service.example/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void switchModeAlternatesTypesAndAFallbackIsTriedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences sp = prefs();
        sp.edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).putInt(AdInstanceImpl.ADMODE_BANNER, 2)
                .putInt(AdInstanceImpl.ADMODE_SPLASH, 2).putInt(AdInstanceImpl.ADMODE_INT, 2).commit();
        saveGdtInterstitial();
        FrameLayout banner = new FrameLayout(activity), splash = new FrameLayout(activity);
        StringBuilder shown = new StringBuilder();
        // Mode 2 alternates TT and GDT on each call. The banner box is never cleared, so a single
        // text per round shows that each call replaces the earlier banner.
        for (int i = 0; i < 3; i++) {
            AdInstanceImpl.addBannerView(activity, banner);
            AdInstanceImpl.showSplashAd(activity, splash, callback);
            idle(100);
            shown.append(texts(banner)).append(texts(splash)).append('|');
            splash.removeAllViews();
        }
        assertEquals("TT ad;TT ad;|GDT ad;GDT ad;|TT ad;TT ad;|", shown.toString());
        AdInstanceImpl.doShowIntAd(activity);
        idle(100);
        String first = latestDialog();
        AdInstanceImpl.doShowIntAd(activity);
        idle(100);
        assertEquals("TT ad;GDT ad;", first + latestDialog());

        // In mode 1, when both SDKs are out of fill, the fallback is tried once (two loads), and
        // the last type tried is recorded as QQ.
        sp.edit().putInt(AdInstanceImpl.ADMODE_BANNER, 1).commit();
        TTAdSdk.noFill = true;
        GDTADManager.noFill = true;
        AdInstanceImpl.addBannerView(activity, banner);
        assertEquals(2, loadsUntilIdle());
        assertEquals(AdInstanceImpl.QQ_ADTYPE, sp.getInt("last_banner_type", 0));
    }

    private static SharedPreferences prefs() {
        // The preference file is named after the package and opened with mode 0,
        // Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }

    private static void saveGdtInterstitial() {
        // Gson parses the unquoted keys and values leniently; this gives position 4-1 a single GDT
        // interstitial with weight 1.
        ADSPUtils.getInstance().saveAdPositionConfig(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "[{markId:'4-1',config:[{platformId:1,appid:gdt,posid:gdt-int-1,weight:1}]}]",
                new TypeToken<List<com.jallazo.sdk.entity.AdConfigPosBean>>() {}.getType()));
    }

    private static String latestDialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static long checks(ConfigServer server) {
        // Counts only the requests whose line contains check.php, ignoring image and other
        // downloads.
        return server.requests.stream().filter(r -> r.contains("check.php")).count();
    }

    private static long installReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)).count();
    }

    private static int loadsUntilIdle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int loads = 0;
        // Runs queued tasks one at a time; the cap of 9 ends the loop even if the tasks keep
        // posting new ones.
        for (; loads < 9 && !looper.isIdle(); loads++) looper.runOneTask();
        return loads;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time plus a 20 ms real sleep; the final assertion
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
