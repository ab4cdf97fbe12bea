// Stand-in for the Samsung IAP SDK, which no registry serves: a store that answers unpaid.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int mErrorCode;
    private final String mErrorString;

    public ErrorVo(int errorCode, String errorString) {
        mErrorCode = errorCode;
        mErrorString = errorString;
    }

    public int getErrorCode() { return mErrorCode; }

    public String getErrorDetailsString() { return mErrorString; }
}
