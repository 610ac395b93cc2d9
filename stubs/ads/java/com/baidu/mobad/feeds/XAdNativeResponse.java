// Stand-in for Baidu's ad SDK class XAdNativeResponse (no vendor code), for the app's tests and start.
package com.baidu.mobad.feeds;

public class XAdNativeResponse implements NativeResponse {
    XAdNativeResponse() {
    }
}
