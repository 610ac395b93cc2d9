/*
 * Covers the update flow: update data stored through ADSPUtils, or fetched from ConfigServer by
 * the splash screen, makes SelectionActivity show a CustomAlertDialog whose positive button starts
 * DownloadService with the URL. The download is enqueued with the system DownloadManager under the
 * URL's MD5 name in the app's external downloads directory. Progress broadcasts and statuses set
 * on Robolectric's DownloadManager shadow drive the dialog's text and buttons, and success sets
 * the finish flag and starts the installer. run advances the looper until a condition holds, since
 * network and download answers come from other threads.
 */
package com.jallazo.sdk.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallazo.sdk.entity.UpdateData;
import com.jallazo.sdk.update.dialog.CustomAlertDialog;
import com.jallazo.sdk.utils.ADSPUtils;
import com.jallazo.sdk.utils.Utils;
import com.obtanix.coloringprincess.MainActivity;
import com.obtanix.coloringprincess.selection.SelectionActivity;
import com.pelmedex.AdInstanceImpl;

import configserver.ConfigServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkTest {
    static final String URL = "http://adconfig.example/download/app.apk";
    /**
     * APK is the lower-case MD5 hex of URL plus .apk, which finishedNeedsFileAtMd5NameAndFlag
     * asserts.
     */
    static final String APK = "5bd78678a2963c286fc41a65e548155f.apk";
    static final String SUCCESS = "下载成功，请点击安装";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    @Test
    public void launchUpdateDownloadsAndInstalls() throws Exception {
        write("download/app.apk", "apk");
        write("v2/con.php", "{\"error\":0,\"rts\":[{\"markId\":\"1-1\",\"config\":[{\"platformId\":0,\"appid\":\"a\","
                + "\"posid\":\"\",\"weight\":1}]}],\"data\":" + data(2, 0) + "}");
        ConfigServer server = new ConfigServer(folder.getRoot());
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent[] next = new Intent[1];
            run(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            // The splash fetches the config and then starts the next screen; that intent builds
            // SelectionActivity, which shows the dialog.
            Robolectric.buildActivity(SelectionActivity.class, next[0]).setup();
            CustomAlertDialog dialog = updateDialog();
            assertEquals("New version", text(dialog, androidx.appcompat.R.id.alertTitle));
            // desc "New pictures;Faster" is shown with each ';' turned into a line break.
            assertEquals("New pictures\nFaster", text(dialog, android.R.id.message));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent service = startDownload();
            assertEquals(URL, service.getStringExtra("downLoadUrl"));
            android.app.DownloadManager.Request request = shadowOf(dm).getRequest(0);
            // The download's destination file has the MD5 name.
            assertEquals(APK, shadowOf(request).getDestination().getLastPathSegment());
            app.sendBroadcast(new Intent("intent_action_DOWNLOAD_PROGRESS_ACTION")
                    .putExtra("DOWNLOAD_CURRENT_SIZE", 50).putExtra("DOWNLOAD_TOTAL_SIZE", 200));
            // 50 of 200 bytes gives the 25% progress text.
            run(() -> text(dialog, android.R.id.message).endsWith("25%"));
            assertEquals("正在下载中...25%", text(dialog, android.R.id.message));
            // The file is put in place before success is reported, as finishing needs both the
            // file and the flag.
            Files.copy(new URL(URL).openStream(), new File(downloads(), APK).toPath());
            shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            run(() -> SUCCESS.equals(text(dialog, android.R.id.message)));
            assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
            // Success alone starts the installer, through this app's FileProvider content URI with
            // the package-archive type.
            assertInstall();
            assertTrue(DownManageUtils.isDownloadFinish(app, URL));
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // The neutral button installs again and leaves the dialog open.
            assertInstall();
            assertTrue(dialog.isShowing());
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            assertInstall();
            // Starting the service again for a finished URL installs directly, with no second
            // DownloadManager request.
            assertEquals(1, shadowOf(dm).getRequestCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void forcedUpdateHasNoCancelAndRetriesAfterFailure() throws Exception {
        save(data(2, 0));
        Robolectric.buildActivity(SelectionActivity.class).setup();
        CustomAlertDialog dialog = updateDialog();
        // isforce 0 makes the dialog non-cancelable by back or outside touch and hides the
        // negative button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button hides while downloading and returns after a failure so the user can
        // retry; neutral stays hidden and no finish flag is stored.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        startDownload();
        shadowOf(shadowOf(dm).getRequest(0)).setStatus(android.app.DownloadManager.STATUS_FAILED);
        run(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertTrue(dialog.isShowing());
        assertFalse(ADSPUtils.getInstance().getDownloadFinish(app, URL));
    }

    @Test
    public void serviceFinishesEachDownloadByItsOwnState() throws Exception {
        String other = URL + "?v=2";
        List<Intent> failed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                failed.add(intent);
            }
        }, new IntentFilter("intent_action_DOWNLOAD_FAILE_ACTION"));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A null intent must neither fail nor enqueue a download.
        service.onStartCommand(null, Service.START_FLAG_REDELIVERY, 1);
        // The file for URL exists but its flag does not, so URL is still downloaded: both URLs
        // give requests and no installer starts.
        assertTrue(new File(downloads(), APK).createNewFile());
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("downLoadUrl", URL), 0, 2);
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("downLoadUrl", other), 0, 3);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(shadowOf(dm).getRequest(0)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        // Request 0 succeeds and download 1, for other, is removed; the service must then mark
        // only URL finished and broadcast exactly one failure.
        dm.remove(1);
        run(() -> failed.size() == 1 && DownManageUtils.isDownloadFinish(app, URL));
        assertEquals(1, failed.size());
        assertFalse(ADSPUtils.getInstance().getDownloadFinish(app, other));
    }

    @Test
    public void optionalUpdateCanBeCancelledOrStarted() {
        save(data(2, 1));
        Robolectric.buildActivity(SelectionActivity.class).setup();
        CustomAlertDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        // isforce 1 gives a cancelable dialog, and the negative button closes it without starting
        // the service.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildActivity(SelectionActivity.class).setup();
        CustomAlertDialog again = updateDialog();
        assertNotSame(dialog, again);
        // Here the positive button closes the dialog, unlike the forced case, and starts
        // DownloadService with the URL.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(again.isShowing());
        assertEquals(URL, shadowOf(app).getNextStartedService().getStringExtra("downLoadUrl"));
    }

    @Test
    public void noUpdateDataShowsNoDialog() {
        Robolectric.buildActivity(SelectionActivity.class).setup();
        assertNull(updateDialog());
    }

    @Test
    public void helperConfigAboveTwoOpensStoreForTheApp() throws Exception {
        write("download/check.php", "{\"newsdk_version\":3}");
        ConfigServer server = new ConfigServer(folder.getRoot());
        ActivityController<SelectionActivity> controller = Robolectric.buildActivity(SelectionActivity.class).setup();
        try {
            // The check.php answer is stored as newsdk_version in the preferences named after the
            // package; a later resume with a value above 2 shows the low-version AlertDialog.
            run(() -> app.getSharedPreferences(app.getPackageName(), 0).getInt("newsdk_version", 0) == 3);
            controller.pause().resume();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("检测到您的版本过低，可以升级体验最新稳定版本", shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent market = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            // Its positive button opens the store page for this app's package.
            assertEquals("market://details?id=com.obtanix.coloringprincess", market.getDataString());
            app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("newsdk_version", 2).commit();
            controller.pause().resume();
            // With 2 stored, a resume shows no new dialog, so the latest one is still the same
            // object.
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            AdInstanceImpl.activityDestroy(controller.get());
            server.stop();
        }
    }

    @Test
    public void onlyNewerVersionShowsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int ver = 0; ver <= 2; ver++) {
            save(data(ver, 1));
            // checkUpdate must be true only for ver above 1.
            assertEquals("ver " + ver, ver > 1, UpdateSdk.checkUpdate(activity, "t"));
        }
    }

    @Test
    public void finishedNeedsFileAtMd5NameAndFlag() throws Exception {
        assertEquals(APK, Utils.md5Decode(URL) + ".apk");
        ADSPUtils.getInstance().setDownloadFinish(app, URL);
        // The flag alone is not enough because the MD5-named file must also exist; a file alone,
        // as for URL?v=2, is not enough either.
        assertFalse(DownManageUtils.isDownloadFinish(app, URL));
        assertTrue(new File(downloads(), APK).createNewFile());
        assertTrue(DownManageUtils.isDownloadFinish(app, URL));
        assertTrue(new File(downloads(), Utils.md5Decode(URL + "?v=2") + ".apk").createNewFile());
        assertFalse(DownManageUtils.isDownloadFinish(app, URL + "?v=2"));
    }

    /**
     * Update JSON; the tests treat isforce 0 as forced and 1 as optional.
     */
    private static String data(int ver, int force) {
        return "{\"url\":\"" + URL + "\",\"ver\":\"" + ver + "\",\"desc\":\"New pictures;Faster\",\"isforce\":"
                + force + ",\"title\":\"New version\"}";
    }

    private void save(String json) {
        ADSPUtils.getInstance().setUpdateInfo(app, new Gson().fromJson(json, UpdateData.class));
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private File downloads() {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Robolectric records started services without running them, so the recorded intent is run
     * through the service by hand.
     */
    private Intent startDownload() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        return service;
    }

    private void assertInstall() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.obtanix.coloringprincess.fileprovider/downloads/" + APK, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * The last still-showing CustomAlertDialog among all shown dialogs, or null.
     */
    private static CustomAlertDialog updateDialog() {
        CustomAlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomAlertDialog && d.isShowing()) found = (CustomAlertDialog) d;
        }
        return found;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Up to 150 rounds of 100 ms looper time plus 20 ms real sleep; a timeout returns quietly and
     * leaves the next assertion to fail.
     */
    private static void run(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
