/*
 * All state lives in one private SharedPreferences file reached through the application context,
 * so every Context given sees the same store. Position lists and the update record are kept as
 * Gson JSON and read back as new objects, or null when never saved. Each download URL gets its own
 * boolean keyed by its MD5, and the agreement flag can be set but never cleared here. Writes use
 * apply, which updates the in-memory values at once and the disk later.
 */
package com.jallazo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallazo.sdk.entity.AdConfigPosBean;
import com.jallazo.sdk.entity.UpdateData;

import java.util.List;

/**
 * The ad SDK's saved state: ad positions and update data as JSON, download-finished flags and
 * the agreement flag.
 */
public class ADSPUtils {

    private static final String SP_NAME = "ad_sdk_config";
    private static final String KEY_POSITIONS = "ad_position_config";
    private static final String KEY_UPDATE = "update_info";
    private static final String KEY_DOWNLOAD_FINISH = "download_finish_";
    private static final String KEY_AGREEMENT = "agreement";

    private static ADSPUtils mInstance;

    private final Gson gson = new Gson();

    /**
     * Created on first use under the class lock; the instance holds only the Gson, never a
     * Context.
     */
    public static synchronized ADSPUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ADSPUtils();
        }
        return mInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveAdPositionConfig(Context context, List<AdConfigPosBean> positions) {
        sp(context).edit().putString(KEY_POSITIONS, gson.toJson(positions)).apply();
    }

    public List<AdConfigPosBean> getAdPositionConfig(Context context) {
        String json = sp(context).getString(KEY_POSITIONS, null);
        if (json == null) return null;
        return gson.fromJson(json, new TypeToken<List<AdConfigPosBean>>() {
        }.getType());
    }

    public void setUpdateInfo(Context context, UpdateData updateData) {
        sp(context).edit().putString(KEY_UPDATE, gson.toJson(updateData)).apply();
    }

    public UpdateData getUpdateInfo(Context context) {
        String json = sp(context).getString(KEY_UPDATE, null);
        return json == null ? null : gson.fromJson(json, UpdateData.class);
    }

    public void setDownloadFinish(Context context, String url) {
        // Hashing gives a fixed-length key for any URL, so URL and URL?v=2 get separate flags.
        sp(context).edit().putBoolean(KEY_DOWNLOAD_FINISH + Utils.md5Decode(url), true).apply();
    }

    public boolean getDownloadFinish(Context context, String url) {
        return sp(context).getBoolean(KEY_DOWNLOAD_FINISH + Utils.md5Decode(url), false);
    }

    public boolean isAgreement(Context context) {
        return sp(context).getBoolean(KEY_AGREEMENT, false);
    }

    public void setAgreement(Context context) {
        sp(context).edit().putBoolean(KEY_AGREEMENT, true).apply();
    }
}
