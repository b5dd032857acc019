package com.dalmero.apps.instasquare.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Store links, sharing the app, the temp file for the camera and the folder of saved pictures.
 */
public class ShareUtils {
    /**
     * Name of the app's folders on external storage (saved pictures, and the temp folder of
     * TempFileManager).
     */
    static final String FOLDER_NAME = "InstaSquare";

    /**
     * Folder where SaveImageTask writes the pictures and SavedActivity lists them: Pictures/
     * InstaSquare under the storage root, where MediaStore places them on Android 10 and later
     * (BitmapDecoder.saveToGallery). Computed once, when the class is first used.
     */
    public static String picturesDir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), FOLDER_NAME).getAbsolutePath();

    private static final String MARKET_LINK = "market://details?id=";
    private static final String WEB_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the store page of packageName, or its web page when no store app answers.
     */
    public static void openLink(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINK + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK + packageName)));
        }
    }

    /**
     * Sends the web link of this app's store page as plain text, through the chooser.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, WEB_LINK + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Creates a new empty file in TempFileManager's temp folder, e.g. for the camera to write its
     * picture into. A capture that is cancelled leaves it empty, and
     * TempFileManager.deleteEmptyFiles removes it.
     */
    public static File createTempFile() throws IOException {
        File dir = TempFileManager.getTempDir();
        dir.mkdirs();
        return File.createTempFile("photo_", ".jpg", dir);
    }
}
