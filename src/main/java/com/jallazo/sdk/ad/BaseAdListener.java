/*
 * Callbacks shared by every ad listener: load success, error, close and click.
 */
package com.jallazo.sdk.ad;

public interface BaseAdListener {
    void onSuccess();

    void onError(int statusCode, String errorMessage);

    void onADClosed();

    /**
     * AdManagerTT always passes 0 as platform.
     */
    void onAdClicked(int platform);
}
