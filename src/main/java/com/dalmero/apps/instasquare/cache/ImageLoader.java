package com.dalmero.apps.instasquare.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.dalmero.apps.instasquare.MainApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows picture files as thumbnails in grid cells. Thumbnails are decoded off the UI thread and
 * kept in a memory cache keyed by path.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // An eighth of the app's memory class, counted in KB.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        cache = new LruCache<String, Bitmap>(memoryClass * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ImageLoader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Creates the loader. A later call replaces it with a fresh one (empty cache) and stops the
     * previous one's threads.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            instance.executor.shutdownNow();
        }
        instance = new ImageLoader(context.getApplicationContext());
    }

    public static synchronized ImageLoader getInstance() {
        return instance;
    }

    /**
     * Shows the picture at path in target, which must be an ImageView. A cached thumbnail is set
     * at once; otherwise the image is cleared and the thumbnail set when decoded, but only if the
     * target still asks for this path (a recycled cell may have moved on to another path).
     */
    public void displayImage(final String path, View target) {
        final ImageView imageView = (ImageView) target;
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumbnail(path, MainApplication.thumbSize);
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the file down-sampled by powers of two while both sides stay at least size.
     */
    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
