package com.dalmero.apps.instasquare.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalmero.apps.instasquare.InstaSizeActivity;
import com.dalmero.apps.instasquare.MainApplication;
import com.dalmero.apps.instasquare.share.BitmapDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one small thumbnail per Adjustment.items look off the UI thread and hands them to
 * InstaSizeActivity.showEffectThumbnails. At most one load runs; release stops it.
 */
public class FilterThumbnailTask {
    /**
     * The load that may still deliver; null when none.
     */
    private static Job current;
    /**
     * The thumbnails last delivered, recycled by release.
     */
    private static List<Bitmap> thumbnails;

    /**
     * Starts a load for activity (an InstaSizeActivity), stopping any earlier one first. The
     * thumbnails come from bitmap, or from a small copy decoded from uri when bitmap is null.
     * recycleSource: when true, bitmap is recycled once the thumbnails are made (the editor passes
     * false: its view still shows the bitmap).
     */
    public static synchronized void load(Activity activity, Uri uri, Bitmap bitmap, boolean recycleSource) {
        release();
        current = new Job(activity, uri, bitmap, recycleSource);
        new Thread(current).start();
    }

    /**
     * Stops a running load, which then delivers nothing, and recycles the thumbnails delivered
     * last.
     */
    public static synchronized void release() {
        if (current != null) {
            current.cancelled = true;
            current = null;
        }
        if (thumbnails != null) {
            recycleAll(thumbnails);
            thumbnails = null;
        }
    }

    private static void recycleAll(List<Bitmap> list) {
        for (Bitmap bitmap : list) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        list.clear();
    }

    private static class Job implements Runnable {
        private final Activity activity;
        private final Uri uri;
        private final Bitmap bitmap;
        private final boolean recycleSource;
        volatile boolean cancelled;

        Job(Activity activity, Uri uri, Bitmap bitmap, boolean recycleSource) {
            this.activity = activity;
            this.uri = uri;
            this.bitmap = bitmap;
            this.recycleSource = recycleSource;
        }

        @Override
        public void run() {
            // Thumbnails are shown in square buttons a tenth of the screen height wide (cropped to
            // the centre), so the shorter side is brought down to that size.
            int size = Math.max(1, MainApplication.screenHeight / 10);
            Bitmap source = bitmap;
            if (source == null && uri != null) {
                source = BitmapDecoder.getInstance().decode(activity, uri, size * 2, size * 2);
            }
            final List<Bitmap> list = new ArrayList<Bitmap>();
            if (source != null) {
                Bitmap small = source;
                int shorter = Math.min(source.getWidth(), source.getHeight());
                if (shorter > size) {
                    float scale = size * 1.0f / shorter;
                    small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
                }
                for (Adjustment.FilterType type : new ArrayList<Adjustment.FilterType>(Adjustment.items)) {
                    if (cancelled) {
                        break;
                    }
                    list.add(Adjustment.applyFilter(type, small, -1));
                }
                if (small != source) {
                    small.recycle();
                }
                // A copy decoded here is ours; the caller's bitmap only when asked.
                if (source != bitmap || recycleSource) {
                    source.recycle();
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (FilterThumbnailTask.class) {
                        if (cancelled || current != Job.this) {
                            recycleAll(list);
                            return;
                        }
                        current = null;
                        thumbnails = list;
                    }
                    ((InstaSizeActivity) activity).showEffectThumbnails(list);
                }
            });
        }
    }
}
