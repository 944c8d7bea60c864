/*
 * Why an ad could not be cached: 0 loading, 1 showing, 2 partner disabled, 3 cache limit,
 * 5 load timeout, 1002 the partner's load failed.
 */
package com.velsavan.ad.model.bo;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static AdError zadCacheError(int code, String message) {
        return new AdError(code, message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
