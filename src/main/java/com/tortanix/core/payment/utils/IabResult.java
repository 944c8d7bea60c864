/*
 * The outcome of an in-app billing call: a response code (0 is success; IabHelper's own codes
 * are negative) and a message.
 */
package com.tortanix.core.payment.utils;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
