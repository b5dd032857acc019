package com.dalmero.apps.instasquare.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures down-sampled to a size, and saves pictures as JPEG into the gallery.
 */
public class BitmapDecoder {
    private static BitmapDecoder instance;

    public static synchronized BitmapDecoder getInstance() {
        if (instance == null) {
            instance = new BitmapDecoder();
        }
        return instance;
    }

    /**
     * Decodes a file: or content: Uri so that it fits in maxWidth x maxHeight, keeping its aspect
     * ratio. Returns null when the Uri cannot be read or decoded.
     */
    public Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // First pass reads only the size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }

            // Halve while the halved picture still covers the bounds in its limiting side, so the
            // exact scaling below only ever shrinks.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            in = resolver.openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > maxWidth || height > maxHeight) {
                float scale = Math.min(maxWidth * 1.0f / width, maxHeight * 1.0f / height);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Registers a JPEG named title.jpg in dir with MediaStore, writes bitmap into it and returns its
     * path, or null when any step fails. The context is not used.
     * honeycombOrLater: when true the MediaStore row also records the picture's WIDTH and HEIGHT.
     */
    public String saveToGallery(Context context, ContentResolver resolver, String title, long dateTaken, String dir, Bitmap bitmap, boolean honeycombOrLater) {
        File folder = new File(dir);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (honeycombOrLater) {
            values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
            values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        }
        try {
            File file;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                file = new File(folder, title + ".jpg");
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // From Android 10 MediaStore refuses DATA and picks the file's path itself, under
                // the storage root, from RELATIVE_PATH: dir's last two folders (Pictures/
                // InstaSquare for ShareUtils.picturesDir). The path it picked is read back.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.getParentFile().getName() + "/" + folder.getName());
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                try {
                    cursor.moveToFirst();
                    file = new File(cursor.getString(0));
                } finally {
                    cursor.close();
                }
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return null;
                }
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
