package com.dalmero.apps.instasquare.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Stand-in for the device's media scanner in Robolectric runs only (Robolectric's media provider
 * does not answer MediaStore's scan call): scanFile registers the file it is given with MediaStore
 * and returns its Uri, through which that same file is read and written.
 */
@Implements(MediaStore.class)
public class ShadowMediaScanner extends ShadowMediaStore {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        resolver.update(uri, values, null, null);
        return uri;
    }
}
