/*
 * Writes a serialisable object to a file under the app's files and reads it back.
 */
package com.velsavan.core.util;

import android.content.Context;

import com.velsavan.core.LogTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {
    private static File getFile(Context context, String folder, String fileName) {
        return new File(new File(context.getFilesDir(), folder), fileName);
    }

    public static synchronized void writeObjectToFile(Object object, Context context, String folder, String fileName) {
        File file = getFile(context, folder, fileName);
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(object);
        } catch (Exception e) {
            LogTool.e("ZEN:", "Failed to write %s: %s", file.getPath(), e.toString());
            return;
        }
        if (!tmp.renameTo(file)) {
            LogTool.e("ZEN:", "Failed to write %s", file.getPath());
        }
    }

    /**
     * Null when the file is absent; throws when it can not be read as an object of that class.
     */
    public static Object readObjectFromFile(Context context, String folder, String fileName, Class<?> type) throws Exception {
        File file = getFile(context, folder, fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return type.cast(in.readObject());
        }
    }
}
