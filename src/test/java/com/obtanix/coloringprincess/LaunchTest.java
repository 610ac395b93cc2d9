/*
 * Checks the launcher's hand-off from splash to selection screen in three cases: with the served
 * config folder, with no server, and with a config that lacks the splash position. Each test
 * builds MainActivity and steps the main looper with run until the splash starts another activity.
 * It then checks that the started activity is SelectionActivity and that the splash is finishing.
 * The first test also checks the recorded config request, the parsed ad positions, and ad text
 * both on the splash and in the selection screen's second root child.
 */
package com.obtanix.coloringprincess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jallazo.sdk.ad.AdPositionManager;
import com.jallazo.sdk.utils.ADSPUtils;
import com.obtanix.coloringprincess.selection.SelectionActivity;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSplashThenSelectionWithBanner() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/sample"));
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls up to 100 steps (10 s of looper time) for any TextView whose text ends in "
            // ad".
            for (int i = 0; i < 100 && !hasAdText(splash.getWindow().getDecorView()); i++) run(splash);
            assertTrue(hasAdText(splash.getWindow().getDecorView()));
            // The server's first recorded request must be a POST carrying the package name and
            // version; startsWith leaves the rest of the body unchecked.
            assertTrue(server.requests.get(0).startsWith(
                    "POST https://adconfig.example/v2/con.php packageName=com.obtanix.coloringprincess&ver=1"));
            // Position "1-1" in the served config must list two platforms.
            assertEquals(2, AdPositionManager.getAdPlatform(splash, "1-1").size());
            assertNotNull(ADSPUtils.getInstance().getUpdateInfo(splash));
            // While the splash ad is showing, no next screen may have been started yet.
            assertEquals(null, shadowOf(splash).getNextStartedActivity());

            // getNextStartedActivity consumes the intent, so it is read once here and reused to
            // build the selection screen.
            Intent next = waitForNextActivity(splash);
            assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            Activity selection = Robolectric.buildActivity(SelectionActivity.class, next).setup().get();
            run(selection);
            ViewPager pager = selection.findViewById(R.id.pager);
            // 17 pages, the same count SelectionActivityTest expects.
            assertEquals(17, pager.getAdapter().getCount());
            ViewGroup parent = (ViewGroup) selection.findViewById(android.R.id.content);
            // Child 1 of the selection layout root is expected to hold the banner ad.
            assertTrue(hasAdText(((ViewGroup) parent.getChildAt(0)).getChildAt(1)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void launchWithoutConfigServerReachesSelection() throws Exception {
        // No ConfigServer is running here, so the config fetch gets no answer, yet the splash must
        // still move on within 100 steps.
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);
        assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithoutSplashPositionReachesSelection() throws Exception {
        // A temporary folder served as the config root; its v2/con.php answers with only position
        // "2-1" and no "1-1".
        File folder = Files.createTempDirectory("config").toFile();
        new File(folder, "v2").mkdir();
        Files.write(new File(folder, "v2/con.php").toPath(), ("{\"error\":0,\"rts\":[{\"markId\":\"2-1\","
                + "\"config\":[{\"platformId\":0,\"appid\":\"tt\",\"posid\":\"tt-1\",\"weight\":1}]}]}").getBytes());
        ConfigServer server = new ConfigServer(folder);
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = waitForNextActivity(splash);
            // The config was still read and stored, as "2-1" has its single platform.
            assertEquals(1, AdPositionManager.getAdPlatform(splash, "2-1").size());
            assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns null if nothing is started within 100 steps (10 s of looper time); callers then fail
     * when reading the component.
     */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            run(activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Moves the main looper forward 100 ms, then sleeps 20 ms of real time so worker threads can
     * post back.
     */
    private static void run(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /**
     * Depth-first search for any TextView ending in " ad". Unlike AppStart.collect, it ignores
     * visibility.
     */
    private static boolean hasAdText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().endsWith(" ad");
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasAdText(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
