package com.dalmero.apps.instasquare.tasks.effects;

import android.graphics.Bitmap;

/**
 * Picture effects computed on the CPU from the pixels.
 */
public class ImageEffects {
    private static ImageEffects instance;

    public static synchronized ImageEffects getInstance() {
        if (instance == null) {
            instance = new ImageEffects();
        }
        return instance;
    }

    /**
     * Returns a new blurred ARGB_8888 bitmap of the same size; the source is left unchanged. A
     * radius below 1 returns a plain copy. Three box-blur passes of half the radius each come
     * close to a Gaussian blur of that radius (as ScriptIntrinsicBlur gives).
     */
    public Bitmap blur(Bitmap source, int radius) {
        if (radius < 1) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int boxRadius = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            // Rows from pixels into buffer, then columns from buffer back into pixels.
            for (int y = 0; y < height; y++) {
                blurLine(pixels, buffer, y * width, 1, width, boxRadius);
            }
            for (int x = 0; x < width; x++) {
                blurLine(buffer, pixels, x, width, height, boxRadius);
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Box-blurs one row or column of length pixels, starting at index start and step apart. Each
     * channel becomes the mean of the 2 * radius + 1 pixels around it; pixels beyond the ends
     * repeat the edge pixel.
     */
    private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
        int window = radius * 2 + 1;
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        for (int i = -radius; i <= radius; i++) {
            int pixel = src[start + clamp(i, length) * step];
            sumA += pixel >>> 24;
            sumR += (pixel >> 16) & 0xFF;
            sumG += (pixel >> 8) & 0xFF;
            sumB += pixel & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            dst[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16) | ((sumG / window) << 8) | (sumB / window);
            // Slide the window one pixel on.
            int out = src[start + clamp(i - radius, length) * step];
            int in = src[start + clamp(i + radius + 1, length) * step];
            sumA += (in >>> 24) - (out >>> 24);
            sumR += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            sumG += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            sumB += (in & 0xFF) - (out & 0xFF);
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
