/*
 * Runs the ad display layer under Robolectric. Positions saved through ADSPUtils become ration
 * lists from AdPositionManager, and AdShowUtils, AdManager, AdManagerTT and AdManagerGDT fill
 * containers or dialogs and call listener wrappers. The listener subclasses add short labels to
 * one shared log, and the tests compare the sorted log, the TextView text inside containers and
 * the latest dialog's text. Callbacks run only as idle advances the main looper's clock. reset
 * clears the static platform switches that force failures, which would otherwise leak into later
 * tests.
 */
package com.jallazo.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallazo.sdk.entity.AdConfigPosBean;
import com.jallazo.sdk.utils.ADSPUtils;
import com.jallazo.sdk.utils.Utils;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdShowUtilsTest {
    private final List<String> log = new ArrayList<>();
    private Activity activity;
    private LinearLayout root;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void reset() {
        TTAdSdk.noFill = false;
        GDTADManager.noFill = false;
        AdView.noFill = false;
        RewardVideoAd.downloadFails = false;
    }

    @Test
    public void showsEveryFormatOnThePlatformPickedByWeightAndDestroyReleases() {
        // Round 0 gives TT weight 1 and GDT weight 0, and round 1 the reverse, so the weighted
        // pick is certain and each round expects one platform's text in every place.
        for (int p = 0; p < 2; p++) {
            String ad = p == 0 ? "TT ad;" : "GDT ad;";
            savePosition("5-1", "[{platformId:0,appid:tt,posid:tt-1,weight:" + (1 - p)
                    + "},{platformId:1,appid:gdt,posid:gdt-1,weight:" + p + "}]");
            List<com.jallazo.sdk.entity.Ration> r = AdPositionManager.getAdPlatform(activity, "5-1");
            FrameLayout splash = box(), banner = box(), feed = box();
            // Cleared per round so the second round's log holds only its own callbacks.
            log.clear();
            AdShowUtils.showSplash(activity, r, splash, new Splash());
            AdShowUtils.showBanner(activity, r, banner, new Banner());
            AdShowUtils.showNativeExpress(activity, r, feed, new Feed());
            AdShowUtils.showRewardVideo(activity, r, new Reward());
            AdShowUtils.showInteraction(activity, r, new Interstitial());
            idle(100);
            assertEquals(ad + ad + ad, texts(splash) + texts(banner) + texts(feed));
            // The interstitial shows as a dialog, read through Robolectric's latest-dialog record.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(ad, texts(dialog.getWindow().getDecorView()));
            dialog.dismiss();
            // After the dismissal and 3 s more, the closing callbacks of splash, reward and
            // interstitial are also logged; sorting removes dependence on callback order.
            idle(3000);
            Collections.sort(log);
            assertEquals("[banner ok, feed load, int closed, int ok, reward closed, reward done, reward ok,"
                    + " splash closed, splash ok]", log.toString());
            AdShowUtils.destroy(activity);
            // destroy must empty the banner and feed containers.
            assertEquals("", texts(banner) + texts(feed));
        }
    }

    @Test
    public void adManagerServesBaidu() {
        AdManager manager = new AdManager.Builder(activity).initAdBD("bd-app").builder();
        // initAdBD hands its app id to AdView's static appSid.
        assertEquals("bd-app", AdView.appSid);
        FrameLayout splash = box(), banner = box(), feed = box();
        manager.showSplashAdBD(activity, splash, "bd-splash", new Splash());
        manager.showBannerAdBD(activity, banner, "bd-banner", 720, new Banner());
        manager.showNativeExpressADBD(activity, feed, "bd-feed", new Feed());
        manager.showRewardVideoADBD(activity, "bd-reward", new Reward());
        manager.showInterstitialADBD(activity, "bd-int", new Interstitial());
        idle(100);
        assertEquals("Baidu ad;Baidu ad;Baidu ad;", texts(splash) + texts(banner) + texts(feed));
        // The banner view asked for width 720 must get layout height 108.
        assertEquals(108, banner.getChildAt(0).getLayoutParams().height);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Baidu ad;", texts(dialog.getWindow().getDecorView()));
        dialog.dismiss();
        idle(3000);
        // A closed splash leaves its container empty.
        assertEquals(0, splash.getChildCount());
        Collections.sort(log);
        assertEquals("[banner ok, feed load, int closed, int ok, reward closed, reward done, reward ok, splash closed,"
                + " splash ok]", log.toString());
        manager.destroyAd(activity);
        assertEquals(0, banner.getChildCount());
        log.clear();
        // With no fill forced, the splash listener gets error code 0; after that, a failed reward
        // download also gives code 0.
        AdView.noFill = true;
        manager.showSplashAdBD(activity, splash, "bd-splash", new Splash());
        idle(100);
        assertEquals("[splash err 0]", log.toString());
        log.clear();
        AdView.noFill = false;
        RewardVideoAd.downloadFails = true;
        manager.showRewardVideoADBD(activity, "bd-reward", new Reward());
        idle(100);
        assertEquals("[reward err 0]", log.toString());
    }

    @Test
    public void laterCallsOnOneManagerLeaveEarlierAdsInTheirPlace() {
        // One TT manager shows an interstitial, a banner and a feed in turn, and all three must
        // stay, so a later call may not drop an earlier ad.
        AdManagerTT tt = new AdManagerTT(activity, "tt");
        FrameLayout banner = box(), feed = box();
        tt.showInteractionAd("tt-int", 300, 200, new Interstitial());
        tt.showBannerAD(banner, "tt-banner", 300, 200, new Banner());
        tt.showNativeExpressAd(feed, "tt-feed", 300, 200, new Feed());
        idle(100);
        assertEquals("TT ad;TT ad;", texts(banner) + texts(feed));
        assertEquals("TT ad;", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        AdManagerGDT gdt = new AdManagerGDT(activity);
        // The GDT feed with a null container still reports a load, and the GDT banner replaces the
        // TT view in the shared banner container.
        gdt.showNativeExpressAD(null, "gdt-feed", 300, 200, new Feed());
        gdt.showBannerAD(banner, "gdt-banner", 300, new Banner());
        idle(100);
        assertEquals("GDT ad;", texts(banner));
        Collections.sort(log);
        // Two banner and two feed successes but only one interstitial, because only TT showed one.
        assertEquals("[banner ok, banner ok, feed load, feed load, int ok]", log.toString());
    }

    @Test
    public void weightPicksPlatformAndNothingShowsWithoutOne() {
        int[] picks = new int[3];
        // 4000 draws over [1, 0, 3] expect about 1000 at index 0 and 3000 at index 2. The range
        // 850..1150 leaves room for chance, and index 1 must never come up.
        for (int i = 0; i < 4000; i++) picks[Utils.getProportionIndex(Arrays.asList(1, 0, 3))]++;
        assertEquals(0, picks[1]);
        assertTrue(Arrays.toString(picks), picks[0] > 850 && picks[0] < 1150);
        assertEquals(-1, Utils.getProportionIndex(Arrays.asList(0, -2)));
        // Negative weights are skipped like zero ones: [0, -2] gives -1 and [-5, 2] always gives
        // 1.
        assertEquals(1, Utils.getProportionIndex(Arrays.asList(-5, 2)));

        FrameLayout banner = box();
        // Only platform 2 has a positive weight, so it is always picked; TT's weight is 0.
        savePosition("5-1", "[{platformId:2,appid:x,posid:x-1,weight:1},{platformId:0,appid:tt,posid:tt-1,weight:0}]");
        AdShowUtils.showBanner(activity, AdPositionManager.getAdPlatform(activity, "9-9"), banner, new Banner());
        AdShowUtils.showBanner(activity, AdPositionManager.getAdPlatform(activity, "5-1"), banner, new Banner());
        AdShowUtils.showSplash(activity, AdPositionManager.getAdPlatform(activity, "5-1"), banner, new Splash());
        idle(100);
        // Neither banner call, for the unknown mark 9-9 or for platform 2, may put a view in the
        // box or log success, and the splash on platform 2 reports -10001.
        assertEquals("[splash err -10001]", log + texts(banner));

        TTAdSdk.noFill = true;
        GDTADManager.noFill = true;
        for (int p = 0; p < 2; p++) {
            savePosition("5-1", "[{platformId:" + p + ",appid:a,posid:s-1,weight:1}]");
            AdShowUtils.showSplash(activity, AdPositionManager.getAdPlatform(activity, "5-1"), box(), new Splash());
        }
        idle(100);
        // With TT and GDT set to no fill, each single-platform splash reports code 2; the earlier
        // -10001 stays because the log is not cleared.
        assertEquals("[splash err -10001, splash err 2, splash err 2]", log.toString());
    }

    /**
     * Replaces the whole saved position list with one mark; Gson accepts the unquoted names and
     * single quotes used here.
     */
    private void savePosition(String markId, String config) {
        List<AdConfigPosBean> list = new Gson().fromJson("[{markId:'" + markId + "',config:" + config + "}]",
                new TypeToken<List<AdConfigPosBean>>() {}.getType());
        ADSPUtils.getInstance().saveAdPositionConfig(activity, list);
    }

    private FrameLayout box() {
        FrameLayout box = new FrameLayout(activity);
        // A 300x200 px box gives ads a fixed size in the root.
        root.addView(box, 300, 200);
        return box;
    }

    /**
     * Advancing the paused main looper's clock runs every task posted to be due within that time.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Works depth-first, adding each TextView's text followed by ';', so "TT ad;TT ad;" means two
     * ad text views; other leaf views add nothing.
     */
    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + ";";
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    class Splash extends ADListenerWrapp.SplashAdListenerWrapp {
        public void onSuccess() { log.add("splash ok"); }
        public void onError(int code, String msg) { log.add("splash err " + code); }
        public void onADClosed() { log.add("splash closed"); }
    }

    class Banner extends ADListenerWrapp.BannerAdListenerWrapp {
        public void onSuccess() { log.add("banner ok"); }
    }

    class Feed extends ADListenerWrapp.FeedAdListenerWrapp {
        public void onAdLoad(View view, int platform) { log.add("feed load"); }
    }

    class Reward extends ADListenerWrapp.RewardVideoAdListenerWrapp {
        public void onSuccess() { log.add("reward ok"); }
        public void onPlayCompletion() { log.add("reward done"); }
        public void onError(int code, String msg) { log.add("reward err " + code); }
        public void onADClosed() { log.add("reward closed"); }
    }

    class Interstitial extends ADListenerWrapp.InterstitialAdListenerWrapp {
        public void onSuccess() { log.add("int ok"); }
        public void onError(int code, String msg) { log.add("int err " + code); }
        public void onADClosed() { log.add("int closed"); }
    }
}
