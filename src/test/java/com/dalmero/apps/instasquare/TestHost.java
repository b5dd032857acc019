/*
 * Sets the host state the app checks before it works: mounted external storage, a pictures folder
 * under it, a device reporting OpenGL ES 2.0 and, on request, storage permissions. waitFor lets
 * tests await the app's worker threads by idling the main looper in a polling loop; picture and
 * writeJpeg make solid-colour bitmaps and JPEG files.
 */
package com.dalmero.apps.instasquare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.dalmero.apps.instasquare.share.ShareUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The host the app expects: mounted external storage, OpenGL ES 2.0, and helpers to wait for its threads. */
final class TestHost {
    private TestHost() {
    }

    static Application prepare(boolean grantStorage) {
        // Set before picturesDir is derived from the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets a new storage root, while the app's statics outlive a test.
        ShareUtils.picturesDir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "InstaSquare").getAbsolutePath();
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // The high 16 bits hold the major version and the low 16 the minor, so 0x20000 reports
        // 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        if (grantStorage) {
            // Skipped on false so tests can run the app without storage permission.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return app;
    }

    /** Runs main-looper work until check holds, giving worker threads time; fails after a few seconds. */
    static void waitFor(String what, java.util.function.BooleanSupplier check) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets callbacks that worker threads posted to the main looper run before
            // check reads what they set.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // A short sleep gives worker threads time without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static File writeJpeg(File file, Bitmap bitmap) throws IOException {
        // Creates missing parent folders, so paths under a fresh storage root can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the same file so callers can chain it into a path or Uri.
        return file;
    }
}
