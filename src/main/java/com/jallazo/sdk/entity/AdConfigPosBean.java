/*
 * One ad position from the response's rts list, holding its id, markId, note and its platform
 * entries.
 */
package com.jallazo.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class AdConfigPosBean{

    public int id = 0;

    public String markId = "";

    /**
     * 配置备注
     */
    public String customName = "";

    /**
     * 广告平台信息
     */
    public List<AdConfigPlatformBean> config = new ArrayList<>();

}
