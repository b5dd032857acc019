/*
 * Applies an effect to a bitmap on a new background thread and hands the outcome to a callback on
 * the thread that created the task. One execute overload takes a filter type, which is rendered
 * into an off-screen buffer by the GPU image renderer, or by Adjustment.applyFilter on platforms
 * older than Honeycomb. The other overload takes a background, and only a colour background
 * produces an effect: a centred vignette tinted with that colour. setup must run before start,
 * because the worker thread reads the fields it sets. Any exception in the worker hands back the
 * untouched source instead of a result.
 */
package com.dalmero.apps.instasquare.size;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;

import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.size.background.Background;
import com.dalmero.apps.instasquare.size.background.ColorBackground;

public class BitmapEffectTask {


    private Context context;
    private Bitmap source;
    private BitmapCallback listener;
    private Adjustment.FilterType filterType;
    private Background item;
    private GPUImageFilter effectChain;
    /**
     * Starts each run as the source. The worker thread writes it, and the runnable posted to
     * mainHandler reads it.
     */
    Bitmap result = null;
    /**
     * This handler belongs to the thread that constructs the task, so that thread needs a Looper.
     * Results, and the source after a failure, are delivered on it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Constructing the task here binds delivery to the caller's thread, so the caller must have a
     * Looper.
     */
    public static void execute(Context context, Bitmap source, Adjustment.FilterType filterType, BitmapCallback listener) {
        BitmapEffectTask task = new BitmapEffectTask();
        task.setup(context, source, filterType, listener);

        task.start();
    }

    public static void execute(Context context, Bitmap source, Background item, BitmapCallback listener) {
        BitmapEffectTask task = new BitmapEffectTask();
        task.setup(context, source, item, listener);

        task.start();
    }

    /**
     * Returns at once; the listener is called later, from a message posted to mainHandler.
     */
    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starting from the source means that when no branch applies (a NORMAL or null
                    // filter, or a non-colour background), the callback receives the input
                    // unchanged.
                    result = source;

                    // The background overload sets filterType to null, so that path always falls
                    // through to the else-if below.
                    if (filterType != null && filterType != Adjustment.FilterType.NORMAL) {
                        if (source != null) {
                            // From Honeycomb on, the effect chain is drawn into a PixelBuffer the
                            // size of the source; older platforms use the CPU filter instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                effectChain = Adjustment.createEffectChain(context, filterType);
                                GPUImageRenderer renderer = new GPUImageRenderer(effectChain);
                                renderer.setImageBitmap(source, false);
                                PixelBuffer buffer = new PixelBuffer(source.getWidth(), source.getHeight());
                                buffer.setRenderer(renderer);
                                // getBitmap renders the effect and reads the pixels back, so the
                                // renderer's image and the buffer can be released straight after.
                                Bitmap processed = buffer.getBitmap();
                                renderer.deleteImage();
                                buffer.destroy();

                                // Recycles an intermediate only when it is neither the caller's
                                // source nor the new bitmap, so the caller's bitmap is never
                                // recycled here.
                                if (result != source && result != processed) {
                                    result.recycle();
                                }

                                result = processed;
                            } else {
                                Bitmap processed = Adjustment.applyFilter(filterType, source, -1);
                                if (result != source && result != processed) {
                                    result.recycle();
                                }
                                result = processed;
                            }
                        }
                    }
                    else if (item != null && item instanceof ColorBackground) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // vignette centred on the image, tinted with the background colour
                            PointF center = new PointF();
                            center.x = 0.5f;
                            center.y = 0.5f;
                            int color = ((ColorBackground) item).getColor();
                            // Passed to the vignette as its starting colour and replaced by
                            // setVignetteColor two lines down; 0.3 and 0.75 are the vignette's
                            // start and end distances.
                            float[] scale = new float[]{0f, 0f, 0f};
                            GPUImageVignetteFilter effect = new GPUImageVignetteFilter(center, scale, 0.3f, 0.75f);
                            // Splits the packed ARGB int into red, green and blue values from 0 to
                            // 255, for example 0xFF3366CC gives 51, 102 and 204.
                            effect.setVignetteColor(new float[]{((color >> 16 & 0xFF)), ((color >> 8) & 0xFF), (color >> 0 & 0xFF)});
                            GPUImageRenderer renderer = new GPUImageRenderer(effect);
                            renderer.setImageBitmap(source, false);
                            PixelBuffer buffer = new PixelBuffer(source.getWidth(), source.getHeight());
                            buffer.setRenderer(renderer);
                            Bitmap processed = buffer.getBitmap();
                            renderer.deleteImage();
                            buffer.destroy();

                            if (result != source && result != processed) {
                                result.recycle();
                            }
                            result = processed;
                        }
                    }

                    // Posting moves the callback onto the constructing thread; with a null
                    // listener the work still runs but nothing is reported.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBitmapReady(result);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception falls back to handing back the unmodified source, on the same
                    // handler as a result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBitmapReady(source);
                            }
                        }
                    });
                }

            }
        });
        t.start();
    }

    public BitmapEffectTask() {

    }

    /**
     * Leaves item as it was; a non-normal filter takes the first branch in start regardless.
     */
    public void setup(Context context, Bitmap source, Adjustment.FilterType filterType, BitmapCallback listener) {
        this.context = context;
        this.source = source;
        this.listener = listener;
        this.filterType = filterType;
    }

    public void setup(Context context, Bitmap source, Background item, BitmapCallback listener) {
        this.context = context;
        this.source = source;
        this.listener = listener;
        // Clearing filterType sends start into the background branch, even if this task was
        // earlier set up with a filter.
        this.filterType = null;
        this.item = item;
    }
}
