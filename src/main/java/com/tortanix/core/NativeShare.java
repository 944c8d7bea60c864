/*
 * Opens a share sheet through the IntentShare library with text, mail and Twitter bodies and an
 * optional image, and reports the outcome to a UtilsListener as a "code:message" string. An image
 * is first copied into the fixed file shared_img.png under a "sharing" folder in the app's
 * external files directory. It is then exposed through a FileProvider URI whose authority is the
 * package name plus ".fileprovider". Image paths that contain the package name are read as files,
 * and all others as asset paths. Every share reuses that one file, so each share overwrites the
 * previous image.
 */
package com.tortanix.core;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import fr.tvbarthel.intentshare.IntentShare;
import fr.tvbarthel.intentshare.IntentShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeShare {
    private static final String TAG = "NativeShare";
    private static final String SHARED_DIRECTORY = "sharing";
    private static final String SHARED_IMAGE_FILE = "shared_img.png";

    /**
     * Copies in 1 KB chunks and closes both streams, also when a read or write fails. Exceptions
     * propagate to the caller, whose catch turns them into a null URI.
     */
    private static void copyFile(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    //copy external file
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

    private static Activity getActivity() {
        return Utils.getActivity();
    }

    /**
     * openFd needs an uncompressed asset. A compressed asset or a missing path throws and gives
     * null, so the share goes ahead without an image.
     */
    private static Uri getAssetsUri(String assetPath) {
        File shareFile = new File(initShareDirectory(), SHARED_IMAGE_FILE);
        try (AssetFileDescriptor file = getActivity().getAssets().openFd(assetPath)) {
            InputStream inputStream = file.createInputStream();
            OutputStream out = new FileOutputStream(shareFile);
            copyFile(inputStream, out);

            // The authority has to match a declared FileProvider whose paths cover the sharing
            // folder; otherwise getUriForFile throws and null is returned.
            String authority = getActivity().getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(
                    getActivity(),
                    authority,
                    shareFile);
        } catch (Exception e) {
            Log.e(TAG, "Fail to write bitmap inside the temp file." + e);
            return null;
        }
    }


    /**
     * Copies a readable file, such as one in the app's own storage, into the share file. A missing
     * source gives null.
     */
    private static Uri getExternalUri(String filePath) {
        File shareFile = new File(initShareDirectory(), SHARED_IMAGE_FILE);
        File oldFilePath = new File(filePath);
        try (InputStream inputStream = new FileInputStream(oldFilePath)) {
            OutputStream out = new FileOutputStream(shareFile);
            copyFile(inputStream, out);

            String authority = getActivity().getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(
                    getActivity(),
                    authority,
                    shareFile);
        } catch (Exception e) {
            Log.e(TAG, "Fail to copy file.");
            return null;
        }
    }

    /**
     * delete() removes only an empty directory, so a folder still holding the previous image is
     * kept and its file is overwritten by the next copy.
     */
    private static File initShareDirectory() {
        File shareDirectory = new File(getActivity().getExternalFilesDir(null), SHARED_DIRECTORY);
        if (shareDirectory.isDirectory()) {
            shareDirectory.delete();
        }
        shareDirectory.mkdirs();
        return shareDirectory;
    }

    /**
     * Code 0 marks completion and 1 marks a cancel or an error. A completion gives "0:" plus the
     * chosen package name, and a cancel gives "1:unknown". The listener may be null.
     */
    private static void onNativeShareDone(final UtilsListener listener, final boolean isSucceed, final String message) {
        new Thread(new Runnable() {
            public void run() {
                String ret = "0"; //success
                if (!isSucceed) {
                    ret = "1"; //failure
                }
                if (listener != null) {
                    listener.onShareResult(ret + ":" + message);
                }
            }
        }).start();
    }

    public static void share(String _title, String _content, String _url, String _imgPath, final UtilsListener listener) {
        // init share infos
        try {
            String title = _title;
            // A null argument throws here and is reported through the catch below as "1:native
            // error: ..." followed by the exception text.
            if (title.isEmpty() == true) {
                title = "";
            }

            String content = _content;
            if (content.isEmpty() == true) {
                content = "";
            }

            String url = _url;
            if (url.isEmpty() == true) {
                url = "";
            }

            // Separators stay even when parts are empty: title "Hi" with empty content and url
            // gives "Hi" followed by two spaces.
            String shareText = title + " " + content + " " + url;

            IntentShare builder = IntentShare.with(getActivity())
                    .text(shareText)
                    .mailSubject(title)
                    .mailBody(content + " " + url)
                    .twitterBody(shareText)
                    .addExtraProvider(new IntentShare.ExtraProvider("com.facebook.katana").disableImage())
                    .addExtraProvider(new IntentShare.ExtraProvider("com.facebook.orca").disableImage());

            // add image
            if (_imgPath.isEmpty() == false) {
                // The package name in the path is the switch: a path under the app's own
                // directories is copied as a file, and anything else is opened as an asset. A null
                // URI just leaves the image out.
                if(_imgPath.contains(getActivity().getApplicationContext().getPackageName())) {
                    Uri uri = getExternalUri(_imgPath);
                    if (uri != null) {
                        builder.image(uri);
                    }
                }
                else{
                    Uri uri = getAssetsUri(_imgPath);
                    if (uri != null) {
                        builder.image(uri);
                    }
                }
            }

            // listener
            builder.listener(new IntentShareListener() {
                @Override
                public void onCompleted(String packageName) {
                    onNativeShareDone(listener, true, packageName);
                }

                @Override
                public void onCanceled() {
                    onNativeShareDone(listener, false, "unknown");
                }
            }).deliver();
        } catch (Exception e) {
            onNativeShareDone(listener, false, "native error: " + e.toString());
            Log.e(TAG, "incorrect share info: " + e);
        }
    }
}
