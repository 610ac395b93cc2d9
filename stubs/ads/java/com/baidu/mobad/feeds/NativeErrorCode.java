// Stand-in for Baidu's ad SDK enum NativeErrorCode (no vendor code), for the app's tests and start.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    /** The ad place id was empty or null. */
    EMPTY_AD_PLACE_ID,
    /** No ad to serve (AdView.noFill). */
    NO_FILL
}
