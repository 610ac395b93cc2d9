/*
 * Shows an update prompt when stored update info names a newer version than the running app.
 * checkUpdate reads UpdateData from ADSPUtils and compares it with Utils.getVersionCode. It then
 * builds a CustomAlertDialog: the confirm button calls DownloadManager.downloadApk with install
 * on, and the install button passes the same URL to DownManageUtils.installApp. A static debug
 * flag shows the raw update data in the dialog and makes DownloadService toast the URL.
 */
package com.jallazo.sdk.update;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallazo.sdk.entity.UpdateData;
import com.jallazo.sdk.update.dialog.CustomAlertDialog;
import com.jallazo.sdk.utils.ADSPUtils;
import com.jallazo.sdk.utils.Utils;

public class UpdateSdk {

    private static boolean isDebug = false;

    public static boolean isIsDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        UpdateSdk.isDebug = isDebug;
    }

    /**
     * 检查更新
     *
     * @param title    下载通知标题
     */
    public static boolean checkUpdate(Activity activity, String title) {
        UpdateData update = ADSPUtils.getInstance().getUpdateInfo(activity);

        // With no stored update info, this returns false and no dialog is shown.
        if (update == null) {
            return false;
        }
        // 获取当前版本号
        long versionCode = Utils.getVersionCode(activity);

        // Only a strictly higher version prompts. A stored 12 against installed 12 returns false;
        // 13 shows the dialog.
        if (update.getNewVersion() <= versionCode) {
            return false;
        }
        boolean isForceUpdate = update.isForce();
        String downLoadUrl = update.getDownloadUrl();
        String message;
        if (isIsDebug()) {
            message = update.toString();
        } else {
            // Semicolons in the version notes become line breaks, so "a;b" shows as two lines.
            message = update.getUpdateVersionInfo().replaceAll(";", "\n");
        }
        // A forced update passes null cancel text, so show() hides the cancel button, and
        // setMustUpdate makes the dialog non-cancelable. The confirm label falls back to "立即升级"
        // when no right-button text is stored.
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity)
                .setTitle(update.getTitle()).setMessage(message)
                .setNegativeBtnText(isForceUpdate ? null : "取消")
                .setPositiveBtnText(TextUtils.isEmpty(update.getRightButton()) ? "立即升级" : update.getRightButton())
                .setMustUpdate(isForceUpdate)
                .setCancleButtonListener(alertDialog -> {

                })
                .setSubTextListener(alertDialog -> {
                    // The install button is visible only after a success broadcast. installApp
                    // returns false quietly when the file is absent.
                    DownManageUtils.installApp(activity, downLoadUrl);
                    if (!alertDialog.isMustUpdate()) {
                        alertDialog.dismiss();
                    }
                }).setSureButtonListener(alertDialog -> {
                    if (!TextUtils.isEmpty(downLoadUrl)) {
                        Toast.makeText(activity, "开始下载...", Toast.LENGTH_SHORT).show();
                        DownloadManager.downloadApk(activity, downLoadUrl, title,true);
                    } else {
                        Toast.makeText(activity, "下载链接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    // A forced dialog stays open after the click so it can show download progress
                    // and later the install button.
                    if (!alertDialog.isMustUpdate()) {
                        alertDialog.dismiss();
                    }
                })
                .createUpdateVersion();
        dialog.show();


        return true;
    }

}
