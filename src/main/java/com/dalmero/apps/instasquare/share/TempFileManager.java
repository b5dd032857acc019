package com.dalmero.apps.instasquare.share;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Keeps the app's temp folder on external storage, where ShareUtils.createTempFile makes its
 * files.
 */
public class TempFileManager {

    /**
     * The temp folder, e.g. /sdcard/InstaSquare/temp. This is the one place that decides it.
     */
    static File getTempDir() {
        return new File(new File(Environment.getExternalStorageDirectory(), ShareUtils.FOLDER_NAME), "temp");
    }

    /**
     * Creates the temp folder. The context is not needed for that: the folder lives on shared
     * external storage.
     */
    public static void init(Context context) {
        getTempDir().mkdirs();
    }

    /**
     * Deletes every file in the temp folder. The folder itself stays.
     */
    public static void clear() {
        File[] files = getTempDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Called after a cancelled result: deletes the temp files that stayed empty (e.g. a cancelled
     * capture's) and keeps the rest.
     */
    public static void deleteEmptyFiles() {
        File[] files = getTempDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.length() == 0) {
                file.delete();
            }
        }
    }
}
