/*
 * Callbacks of the gallery and share helpers. They are called on worker threads.
 */
package com.tortanix.core;

public interface UtilsListener {
    void onSucceedInGrantingPermissionToGallery();

    void onFailedToGrantPermissionToGallery();

    void onSucceedInSavingToGallery(boolean isImage);

    void onFailedToSaveToGallery(boolean isImage);

    void onShareResult(String result);
}
