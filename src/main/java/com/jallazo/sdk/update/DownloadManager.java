/*
 * Starts DownloadService with the download URL, notification title and install flag as extras,
 * under the keys the service reads back. A null or empty URL starts nothing.
 */
package com.jallazo.sdk.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Describe: 升级工具
 */
public class DownloadManager {


    public static void downloadApk(Context context, String downUrl, String downLoadTitle,boolean isInstall) {
        if (TextUtils.isEmpty(downUrl)) {
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("title", downLoadTitle);
        intent.putExtra("isInstall", isInstall);
        intent.putExtra("downLoadUrl", downUrl);
        context.startService(intent);
    }

}
