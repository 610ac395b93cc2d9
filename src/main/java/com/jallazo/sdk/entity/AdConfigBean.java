/*
 * Holds one parsed config response: a status code and message, timing and count values, the ad
 * position list rts and update info data. AdConfigRequest fills it with Gson and stores rts and
 * data only when error is 0.
 */
package com.jallazo.sdk.entity;

import java.util.ArrayList;

/**
 * ad请求配置数据实体类
 *
 */

public class AdConfigBean {

    /**
     * 服务端返回的错误码，0为数据获取成功，其他值为失败
     */
    public int error = 0;

    /**
     * 服务端返回的原因描述
     */
    public String msg = "";

    /**
     * 配置的过期时间（配置有效期），单位为分钟
     */
    public int configExpireMinutes = 0;

    public int adCount = 0;

    public int lSpace = 0;

    public int pSpace = 0;

    public int noADtime = 0;

    public int expire = 0;

    public int sSpace = 0;

    /**
     * 升级信息
     */
    public UpdateData data;


    public ArrayList<AdConfigPosBean> rts = new ArrayList<>();
}
