/*
 * Static helpers for the ad SDK: the running app's package name, version code, version name and
 * label, debug logging under one tag, dp and pixel conversion, an MD5 hex digest and a weighted
 * random index. A package lookup that fails gives 0 or an empty string rather than an exception.
 */
package com.jallazo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

/**
 * App information, unit conversion and small helpers of the ad SDK.
 */
public class Utils {

    private static final String TAG = "AdSdk";

    private static final Random RANDOM = new Random();

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values, e.g. 75 px at
        // density 2.0 gives 37.5 + 0.5 = 38 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String md5Decode(String content) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0..255, so each byte gives exactly
                // two digits, e.g. -1 gives ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java requires MD5 and UTF-8 support, so this wraps checked exceptions; a null
            // content also ends here as a wrapped NullPointerException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * An index drawn at random in proportion to the weights; -1 when no weight is positive.
     */
    public static int getProportionIndex(List<Integer> weights) {
        int total = 0;
        for (Integer weight : weights) {
            if (weight > 0) total += weight;
        }
        if (total <= 0) return -1;
        // Positive weights split 0..total-1 into consecutive ranges. E.g. [1, 0, 3] gives total 4:
        // pick 0 returns 0, while picks 1 to 3 pass the zero weight and return 2, so index 2 wins
        // three times in four.
        int pick = RANDOM.nextInt(total);
        for (int i = 0; i < weights.size(); i++) {
            if (weights.get(i) <= 0) continue;
            pick -= weights.get(i);
            if (pick < 0) return i;
        }
        return -1;
    }
}
