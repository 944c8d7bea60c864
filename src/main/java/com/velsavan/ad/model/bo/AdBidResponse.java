/*
 * Base type for the result of an ad bid: subclasses override success, price and error message and
 * implement the win, loss and cache callbacks. The defaults describe a failed bid with zero price.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.common.LogTool;

public abstract class AdBidResponse {
    private static final String TAG = "ZAD:AdBidResponse";

    /**
     * Gives a placeholder bid that reports failure and whose callbacks only log an error.
     */
    public static AdBidResponse createEmptyBidResponse() {
        return new EmptyBidResponse();
    }

    public boolean isSuccess() {
        return false;
    }

    public double getPrice() {
        return 0;
    }

    public String getErrorMessage() {
        return "AdBidResponse should be sub-classed and used as a base class";
    }

    public abstract void notifyWin();

    public abstract void notifyLoss();

    public abstract void makeCache();

    @Override
    public String toString() {
        // Success prints the price with %f, so a price of 1.5 shows as 1.500000; otherwise the
        // error message is shown in quotes.
        if (isSuccess()) {
            return String.format("%s, succeed with price %f", this.getClass().getName(), getPrice());
        }
        else {
            return String.format("%s, failed with errorMessage: '%s'", this.getClass().getName(), getErrorMessage());
        }
    }

    public static class EmptyBidResponse extends AdBidResponse {
        @Override
        public void notifyWin() {
            LogTool.e(TAG, "EmptyBidResponse, notifyWin does nothing");
        }

        @Override
        public void notifyLoss() {
            LogTool.e(TAG, "EmptyBidResponse, notifyLoss does nothing");
        }

        @Override
        public void makeCache() {
            LogTool.e(TAG, "EmptyBidResponse, makeCache does nothing");
        }
    }
}
