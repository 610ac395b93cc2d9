/*
 * Plain holder, filled by Gson, for one ad platform entry in a position's config list, with its
 * ids, weight, templete and isvideo values.
 */
package com.jallazo.sdk.entity;

/**
 * 广告平台信息
 *
 */

public class AdConfigPlatformBean {

    /**
     * 平台ID
     */
    public int platformId = 0;

    /**
     * 广告平台的appid
     */
    public String appid = "";

    /**
     * 广告平台的posId
     */
    public String posid = "";

    /**
     * 这个平台被取到的权重
     */
    public int weight = 0;

    /**
     * 广告模板
     */
    public int templete = 0;

    public int isvideo = 0;
}
