package com.jallazo.sdk.entity;

/**
 * One candidate platform of an ad position, with the size the caller wants the ad in.
 */
public class Ration {

    public String appid;

    public String posid;

    public int weight;

    public int platformId;

    public int width;

    public int height;

    /**
     * width and height are not set here; they stay 0 until the caller assigns them.
     */
    public Ration(String appid, String posid, int weight, int platformId) {
        this.appid = appid;
        this.posid = posid;
        this.weight = weight;
        this.platformId = platformId;
    }
}
