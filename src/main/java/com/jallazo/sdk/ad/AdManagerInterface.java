/*
 * Shared release contract that ad managers implement to free their resources.
 */
package com.jallazo.sdk.ad;

public interface AdManagerInterface {

    /**
     * 释放资源
     */
    void destroy();

}
