/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * ErrorVo: an error code (0 = no error) and its message.
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo {

    private int errorCode;
    private String errorString = "";

    public ErrorVo() {
    }

    public void setError(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
