/*
 * Runs APK downloads through the system DownloadManager and reports their state by broadcast. Each
 * start command reads URL, title and install flag from its intent. If that URL's file is already
 * complete, success is reported at once; otherwise a request is enqueued and polled every second
 * on a Timer thread. Progress, success and failure go out as the three
 * "intent_action_DOWNLOAD_..." broadcasts that CustomAlertDialog listens for. On success the URL
 * is flagged finished in ADSPUtils and, if asked, the installer opens. urlPath and isInstall are
 * overwritten by each command.
 */
package com.jallazo.sdk.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.jallazo.sdk.utils.ADSPUtils;
import com.jallazo.sdk.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadService extends Service {

    private String TAG = "DownloadService";
    private Context mAppContext;
    private boolean isInstall = true;
    private String urlPath;

    public static final String BROADCAST_ACTION = "com.example.android.threadsample.BROADCAST";
    public static final String EXTENDED_DATA_STATUS = "com.example.android.threadsample.STATUS";

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives any single command and is used for Toasts, including
        // the one posted from the timer thread.
        mAppContext = this.getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died delivers a null intent, with nothing to download.
        if (intent != null) {
            downloadAction(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void downloadAction(Intent intent) {
        String url = intent.getStringExtra("downLoadUrl");
        String title = intent.getStringExtra("title");
        // A missing extra means install after download.
        isInstall = intent.getBooleanExtra("isInstall",true);
        startDownLoad(url, title);
    }


    private void startDownLoad(String urlPath, String title) {
        if(UpdateSdk.isIsDebug()){
            Toast.makeText(mAppContext, "地址："+urlPath, Toast.LENGTH_SHORT).show();
        }
        this.urlPath = urlPath;
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(urlPath));

        // This matches the name DownManageUtils builds, so the finish check and the installer find
        // the file this request writes.
        String fileName = Utils.md5Decode(urlPath) + ".apk";
        // A URL already downloaded and flagged is not fetched again. Success is broadcast right
        // away and, with isInstall set, the installer opens on the existing file.
        if (DownManageUtils.isDownloadFinish(this, urlPath)) {
            setDownloadSuccess();
            if (isInstall) {
                DownManageUtils.installApp(this, urlPath);
            }
            return;
        }
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);//设置能在什么状态下进行下载

        // The notification, title and roaming ban apply only to downloads meant for install. When
        // isInstall is false, roaming keeps the DownloadManager default.
        if (isInstall) {
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(title);
            request.setDescription("应用正在下载");//描述
            request.setAllowedOverRoaming(false);//漫游网络是否可以下载

        }

        // enqueue returns the id the query filters on, so polling sees only this download's row.
        long id = downloadManager.enqueue(request);

        Intent resultIntent = new Intent(BROADCAST_ACTION);
        resultIntent.putExtra(EXTENDED_DATA_STATUS, id);
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
        query.setFilterById(id);
        queryStatus(this, downloadManager, query);
    }


    private void queryStatus(final Context context, final android.app.DownloadManager downloadManager, final android.app.DownloadManager.Query query) {
        // Each download gets its own Timer thread, so several downloads can poll side by side.
        Timer myTimer = new Timer();
        // Kept for this download, since a later download overwrites the fields.
        final String urlPath = this.urlPath;
        final boolean isInstall = this.isInstall;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // This runs on the Timer's thread each second, starting at once (delay 0,
                    // period 1000 ms in schedule below).
                    Cursor c = downloadManager.query(query);
                    if (c != null && c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                        int downloadBytes = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int totalSize = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        switch (status) {
                            // Pending, running and paused states all land here and broadcast
                            // progress. For example, 5242880 of 20971520 bytes is shown by the
                            // dialog as 25%.
                            default: {
                                setDownloadSize(downloadBytes, totalSize);
                            }
                            break;
                            // Failure stops polling and broadcasts failure but sets no finish
                            // flag. A later start for the same URL therefore enqueues a new
                            // download.
                            case android.app.DownloadManager.STATUS_FAILED:
                            case android.app.DownloadManager.ERROR_CANNOT_RESUME: {
                                myTimer.cancel();
                                setDownloadFail();
                            }
                            break;
                            case android.app.DownloadManager.STATUS_SUCCESSFUL: {
                                // The timer is cancelled first so no later tick reports this
                                // download again. The finish flag is stored before installing, so
                                // a repeat start with this URL skips the download.
                                myTimer.cancel();
                                setDownloadSuccess();
                                ADSPUtils.getInstance().setDownloadFinish(context, urlPath);
                                if (isInstall) {
                                    DownManageUtils.installApp(context, urlPath);
                                }
                            }
                            break;
                        }
                        c.close();
                    } else {
                        // The download is gone, e.g. removed by the user.
                        if (c != null) c.close();
                        // A missing row also ends polling and counts as failure for the dialog.
                        myTimer.cancel();
                        setDownloadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A Toast must be shown from the main thread, so it is posted to the main
                    // looper. Cancelling the timer ends polling after one exception, without a
                    // failure broadcast.
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(mAppContext, "下载异常！", Toast.LENGTH_SHORT).show());
                    myTimer.cancel();
                }
            }
        };
        myTimer.schedule(task, 0, 1000);
    }


    /**
     * 设置进度条大小（这里没有运用handler，实际开发需要运用handler或者其他。固定频率1s）
     */
    private void setDownloadSize(int current, int total) {
        // DownloadManager reports a total of -1 until the size is known, so nothing is sent then.
        // This also keeps the dialog's percentage from dividing by zero.
        if (total > 0) {
            Intent intent = new Intent();
            intent.setAction("intent_action_DOWNLOAD_PROGRESS_ACTION");
            intent.putExtra("DOWNLOAD_CURRENT_SIZE", current);
            intent.putExtra("DOWNLOAD_TOTAL_SIZE", total);
            sendBroadcast(intent);
        }
    }

    private void setDownloadSuccess() {
        Intent intent = new Intent();
        intent.setAction("intent_action_DOWNLOAD_SUCCESS_ACTION");
        sendBroadcast(intent);
    }


    private void setDownloadFail() {
        Intent intent = new Intent();
        intent.setAction("intent_action_DOWNLOAD_FAILE_ACTION");
        sendBroadcast(intent);
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

}
