/*
 * Called when ZenApp.requestReview ends, whatever the outcome.
 */
package com.velsavan.core.rate;

public interface ReviewCallback {
    void onComplete();
}
