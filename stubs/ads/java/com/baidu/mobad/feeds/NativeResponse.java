// Stand-in for Baidu's ad SDK interface NativeResponse (no vendor code), for the app's tests and start.
package com.baidu.mobad.feeds;

/** One feed ad; the app only passes it on to FeedNativeView. */
public interface NativeResponse {
}
