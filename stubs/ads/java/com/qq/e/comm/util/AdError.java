// Stand-in for Tencent GDT's ad SDK class AdError (no vendor code), for the app's tests and start.
package com.qq.e.comm.util;

/** The stand-ins use code 1 for an empty or null placement id and code 2 for "no fill". */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
