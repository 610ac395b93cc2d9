/*
 * Locates, installs and launches APKs fetched by the update downloader. A download's file name is
 * Utils.md5Decode of its URL plus ".apk", kept in the app's external Downloads directory.
 * DownloadService uses the same name, so isDownloadFinish and installApp can find the file from
 * the URL alone. checkAppInstalled and startAppByPkName work on package names instead, through the
 * PackageManager.
 */
package com.jallazo.sdk.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jallazo.sdk.utils.ADSPUtils;
import com.jallazo.sdk.utils.Utils;

import java.io.File;

public class DownManageUtils {

    /**
     * True only when the file exists and ADSPUtils also holds the finish flag for this URL.
     * DownloadService sets that flag only once the system reports success, so a file still being
     * written reads as unfinished.
     */
    public static boolean isDownloadFinish(Context context, String url) {
        String fileName = Utils.md5Decode(url) + ".apk";
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (!apkFile.exists()) {
            return false;
        }
        return ADSPUtils.getInstance().getDownloadFinish(context, url);
    }


    /**
     * 1、安装,下载成功进行调用
     */
    public static boolean installApp(Context activity, String url) {
        // When the file is missing this returns false and starts nothing. Otherwise it opens the
        // system installer and returns true without waiting for the install result.
        String fileName = Utils.md5Decode(url) + ".apk";
        File apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (apkFile.exists()) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                // NEW_TASK is needed because callers pass a Service or application context, such
                // as DownloadService from its timer thread, and not an Activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.i("chyy",DownloadService.class.getName()+"  -- "+uriForFile);
                installIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");//执行的数据类型
            } else {
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");//执行的数据类型
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.i("chyy",DownloadService.class.getName()+"  -- "+apkFile.getPath());
            }
            activity.startActivity(installIntent);
            return true;
        }
        return false;
    }


    /**
     * A null or empty name counts as not installed. An unknown package makes getPackageInfo throw
     * NameNotFoundException, which leaves info null and yields false.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            info = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }


    public static void startAppByPkName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        // The empty Intent built above is discarded. getLaunchIntentForPackage returns null for a
        // package that is not installed or has no launcher entry.
        intent = packageManager.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }
}
