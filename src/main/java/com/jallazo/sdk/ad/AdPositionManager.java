/*
 * Turns an ad position mark id into its list of platform rations, using the position config read
 * through ADSPUtils.
 */
package com.jallazo.sdk.ad;

import android.content.Context;

import com.jallazo.sdk.entity.AdConfigPlatformBean;
import com.jallazo.sdk.entity.AdConfigPosBean;
import com.jallazo.sdk.entity.Ration;
import com.jallazo.sdk.utils.ADSPUtils;

import java.util.ArrayList;
import java.util.List;

public final class AdPositionManager {

    /**
     * 获取指定标识的广告位配置
     *
     * @param markId 广告标识
     */
    private static AdConfigPosBean getAdPosition(String markId, List<AdConfigPosBean> adConfigPosBeanList) {
        AdConfigPosBean adConfigPosBean = null;
        // With a null or empty list the method returns null; if several entries share a mark id,
        // the first match wins.
        if (adConfigPosBeanList != null && !adConfigPosBeanList.isEmpty())
            for (AdConfigPosBean adConfigPosBeanTemp : adConfigPosBeanList)
                if (adConfigPosBeanTemp.markId.equals(markId)) {
                    adConfigPosBean = adConfigPosBeanTemp;
                    break;
                }
        return adConfigPosBean;
    }

    /**
     * 获取指定位置的平台
     *
     * @param markId 广告标识
     */
    public static List<Ration> getAdPlatform(Context context, String markId) {
        List<AdConfigPosBean> adConfigPosBeans = ADSPUtils.getInstance().getAdPositionConfig(context);
        AdConfigPosBean adConfigPosBean = getAdPosition(markId, adConfigPosBeans);
        List<Ration> rations = new ArrayList<>();
        // An unknown mark id yields an empty list, never null. Each config entry becomes one
        // Ration carrying its appid, posid, weight and platformId.
        if (adConfigPosBean != null)
            for (AdConfigPlatformBean adConfigPlatformBean : adConfigPosBean.config)
                rations.add(new Ration(adConfigPlatformBean.appid, adConfigPlatformBean.posid, adConfigPlatformBean.weight, adConfigPlatformBean.platformId));
        return rations;
    }
}
