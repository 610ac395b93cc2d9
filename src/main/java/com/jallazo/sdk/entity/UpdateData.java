/*
 * Maps the update section of the config response onto private fields through Gson @SerializedName
 * keys and exposes them through getters. After a successful request, AdConfigRequest passes it to
 * ADSPUtils.setUpdateInfo.
 */
package com.jallazo.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * app 升级的服务端json模版
 */

public class UpdateData {
    /**
     * 软件下载的地址
     */
    @SerializedName("url")
    private String downloadUrl;

    /**
     * Filled from the JSON key versionname.
     */
    @SerializedName("versionname")
    private String versionname;

    /**
     * 最新版本VersionCode
     */
    @SerializedName("ver")
    private String newVersion;

    /**
     * 提示升级的版本日志
     */
    @SerializedName("desc")
    private String updateVersionInfo;

    /**
     * 是否强制升级，0为强制
     */
    @SerializedName("isforce")
    private int isforce;

    /**
     * 版本升级的标题
     */
    @SerializedName("title")
    private String title;


    /**
     * 右按钮显示
     */
    private String rightButton = "";

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Parses the ver string on every call, for example "12" gives 12. A null or non-numeric value
     * throws NumberFormatException.
     */
    public int getNewVersion() {
        return Integer.valueOf(newVersion);
    }

    public String getUpdateVersionInfo() {
        return updateVersionInfo;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True when isforce is 0, which includes a response that omits the field, since the int then
     * stays 0.
     */
    public boolean isForce() {
        return isforce==0;
    }

    public String getRightButton() {
        return rightButton;
    }

    /**
     * Lists every field except rightButton.
     */
    @Override
    public String toString() {
        return "下载信息{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", versionname='" + versionname + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", updateVersionInfo='" + updateVersionInfo + '\'' +
                ", isforce=" + isforce +
                ", title='" + title + '\'' +
                '}';
    }

}
