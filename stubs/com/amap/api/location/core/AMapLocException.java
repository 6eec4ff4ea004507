// Stand-in for the AMap location SDK (com.amap.api.location): the outcome attached to every location
// it delivers; error code 0 means the fix is good.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 1;

    private final int mErrorCode;

    public AMapLocException() {
        this(ERROR_CODE_NONE, "success");
    }

    public AMapLocException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
