/*
 * Copies a media file into public shared storage and reports the outcome to a UtilsListener,
 * asking for the write-storage permission first if it is missing. When the permission is absent,
 * saveMedia caches the listener, requests the permission through Utils.getActivity() and returns
 * without saving, so the caller has to retry after onRequestPermissionsResult reports a grant.
 * That callback is routed from the activity, and it notifies the cached listener and then clears
 * it. Every listener call runs on a newly started thread.
 */
package com.tortanix.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeGallery {
    private static final String TAG = "NativeGallery";
    private static final int REQUEST_CODE_FOR_WRITE_CHECK = 32541;

    /**
     * Holds only the listener of the pending permission request. A second request made before the
     * result arrives replaces it, and it is cleared once notified.
     */
    private static UtilsListener m_cachedListener;

    /**
     * Each result is delivered on a new thread, so listeners run off the caller's thread.
     */
    private static void OnSaveDone(final boolean isImage, final boolean isSucceed, final UtilsListener listener) {
        new Thread(new Runnable() {
            public void run() {
                if (isSucceed) {
                    listener.onSucceedInSavingToGallery(isImage);
                } else {
                    listener.onFailedToSaveToGallery(isImage);
                }
            }
        }).start();
    }

    /**
     * Streams src into dst in 1 KB chunks, creating or truncating dst, and closes both files. Any
     * exception, such as a missing source or an unwritable destination, returns false.
     */
    private static boolean copyFile(File src, File dst) {
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to copy file.");
            return false;
        }

        return true;
    }

    /**
     * Returns DCIM/<name> in public external storage, creating missing folders. The mkdirs result
     * is not checked, so a failure shows up later as a failed copy.
     */
    private static File initFolder(String _folderName) {
        File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File newFilePath = new File(rootPath, _folderName);
        if (!newFilePath.isDirectory()) {
            newFilePath.mkdirs();
        }
        return newFilePath;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no cached listener there is no pending request from this class, so the result is
        // ignored.
        if (m_cachedListener == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_FOR_WRITE_CHECK) {
            // Only the WRITE_EXTERNAL_STORAGE entry matters; grantResults is indexed in step with
            // permissions.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        new Thread(new Runnable() {
                            public void run() {
                                // The field is checked again inside the thread, so a listener is
                                // notified at most once even if several results race.
                                if (m_cachedListener != null) {
                                    m_cachedListener.onSucceedInGrantingPermissionToGallery();
                                    m_cachedListener = null;
                                }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                if (m_cachedListener != null) {
                                    m_cachedListener.onFailedToGrantPermissionToGallery();
                                    m_cachedListener = null;
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    private static boolean permissionCheck(UtilsListener listener) {
        boolean ret = false;

        if (ContextCompat.checkSelfPermission(Utils.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            ret = true;
        }

        if (!(ret)) {
            m_cachedListener = listener;
            ActivityCompat.requestPermissions(Utils.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_FOR_WRITE_CHECK);
        }

        return ret;
    }

    public static final void saveMedia(String _path, String _filePath, boolean _isImage, UtilsListener _listener) {
        // When the permission is missing, nothing is saved and no save callback fires until the
        // save is requested again.
        if (!permissionCheck(_listener)) {
            return;
        }

        File rootPath;
        // Images go to DCIM/_path; videos go straight into the public Movies directory, and _path
        // is not used.
        if (_isImage) {
            rootPath = initFolder(_path);
        } else {
            rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }

        // The file name is the text after the last slash: "/data/x/clip.mp4" gives "clip.mp4". A
        // path with no slash is used whole, because lastIndexOf returns -1.
        int iIndex = _filePath.lastIndexOf("/");
        String sfileName = _filePath.substring(iIndex + 1);
        File oldFilePath = new File(_filePath);
        File newFilePath = new File(rootPath, sfileName);
        boolean isSucceed = copyFile(oldFilePath, newFilePath);

        if (isSucceed) {
            // The scan makes the new file visible to gallery apps; its completion callback does
            // nothing.
            MediaScannerConnection.scanFile(Utils.getActivity(), new String[]{
                            newFilePath.getPath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // The source is deleted after a successful copy, so the save moves the file rather
            // than duplicating it.
            oldFilePath.delete();
            OnSaveDone(_isImage, true, _listener);
        } else {
            OnSaveDone(_isImage, false, _listener);
        }
    }
}
