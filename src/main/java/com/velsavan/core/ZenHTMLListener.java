/*
 * Hears when the HTML screen opened by ZenApp.showHTMLDialog closes.
 */
package com.velsavan.core;

public interface ZenHTMLListener {
    void onHTMLDialogClosed();
}
