/*
 * Hears the answer of ZenApp.checkUserInChinaMainland, on a worker thread.
 */
package com.velsavan.core;

public interface ZenAppSecurityListener {
    void onCheckInChinaMainland(boolean inChinaMainland);
}
