package com.dalmero.apps.instasquare.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect looks (as GPUImage filters and the same looks on the CPU) and the slider mapping of
 * the adjust filters.
 */
public class Adjustment {
    /**
     * The looks offered by the effects strip, in thumbnail order: NORMAL first, so thumbnail 0 is
     * the plain picture. Filled by init.
     */
    public static List<FilterType> items = new ArrayList<FilterType>();

    public enum FilterType {
        NORMAL,
        GRAYSCALE,
        SEPIA,
        INVERT,
        VINTAGE,
        WARM,
        COOL
    }

    /**
     * Colour matrices, one row per output channel (red, green, blue, alpha), each row weighing the
     * input channels red, green, blue and alpha. GPUImageColorMatrixFilter reads the same layout.
     */
    private static final float[] GRAYSCALE_MATRIX = {
            0.2125f, 0.7154f, 0.0721f, 0.0f,
            0.2125f, 0.7154f, 0.0721f, 0.0f,
            0.2125f, 0.7154f, 0.0721f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] SEPIA_MATRIX = {
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] VINTAGE_MATRIX = {
            0.60f, 0.35f, 0.10f, 0.0f,
            0.25f, 0.65f, 0.10f, 0.0f,
            0.20f, 0.30f, 0.40f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] WARM_MATRIX = {
            1.10f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.85f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] COOL_MATRIX = {
            0.85f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.15f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Fills items with every look, NORMAL first. Calling it again refills it without duplicates.
     */
    public static void init() {
        items.clear();
        for (FilterType type : FilterType.values()) {
            items.add(type);
        }
    }

    /**
     * Builds a new GPUImage filter for the look; NORMAL gives the pass-through filter. The context
     * is not needed by these filters.
     */
    public static GPUImageFilter createEffectChain(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case VINTAGE:
                return new GPUImageColorMatrixFilter(1.0f, VINTAGE_MATRIX);
            case WARM:
                return new GPUImageColorMatrixFilter(1.0f, WARM_MATRIX);
            case COOL:
                return new GPUImageColorMatrixFilter(1.0f, COOL_MATRIX);
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap with the look applied on the CPU (the same math as the GPU
     * filter of createEffectChain); NORMAL returns a plain copy. The source is left unchanged.
     * The int is not used (BitmapEffectTask passes -1): every look applies at full strength.
     */
    public static Bitmap applyFilter(FilterType type, Bitmap source, int unused) {
        if (type == FilterType.NORMAL) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        if (type == FilterType.INVERT) {
            for (int i = 0; i < pixels.length; i++) {
                // Alpha stays, each colour channel becomes 255 minus itself.
                pixels[i] = pixels[i] ^ 0x00FFFFFF;
            }
        } else {
            float[] m = matrixFor(type);
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                float a = pixel >>> 24;
                float r = (pixel >> 16) & 0xFF;
                float g = (pixel >> 8) & 0xFF;
                float b = pixel & 0xFF;
                int outR = channel(m[0] * r + m[1] * g + m[2] * b + m[3] * a);
                int outG = channel(m[4] * r + m[5] * g + m[6] * b + m[7] * a);
                int outB = channel(m[8] * r + m[9] * g + m[10] * b + m[11] * a);
                int outA = channel(m[12] * r + m[13] * g + m[14] * b + m[15] * a);
                pixels[i] = (outA << 24) | (outR << 16) | (outG << 8) | outB;
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static float[] matrixFor(FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return GRAYSCALE_MATRIX;
            case SEPIA:
                return SEPIA_MATRIX;
            case VINTAGE:
                return VINTAGE_MATRIX;
            case WARM:
                return WARM_MATRIX;
            default:
                return COOL_MATRIX;
        }
    }

    /**
     * Rounds and clamps a channel value to 0..255.
     */
    private static int channel(float value) {
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Maps AdjustActivity's slider (0..100) onto the parameter of one adjust filter. The
     * constructor sets the filter to the default progress, so the filter always matches the
     * slider that AdjustActivity moves to that default.
     */
    public static class AdjustableFilter {
        private final GPUImageFilter filter;
        private final int which;

        /**
         * For a GPUImageHighlightShadowFilter this adjusts the highlights.
         */
        public AdjustableFilter(GPUImageFilter filter) {
            this(filter, 1);
        }

        /**
         * which tells the parts of a GPUImageHighlightShadowFilter apart: 1 highlights, 2 shadows.
         * Other filters ignore it.
         */
        public AdjustableFilter(GPUImageFilter filter, int which) {
            this.filter = filter;
            this.which = which;
            applyDefault();
        }

        private void applyDefault() {
            if (isAdjustable()) {
                setProgress(getDefaultProgress());
            }
        }

        /**
         * The slider position of the neutral value: 50 for the centred ranges, 100 for highlights
         * and 0 for shadows; -1 for a filter that is not adjustable.
         */
        public int getDefaultProgress() {
            if (filter instanceof GPUImageBrightnessFilter
                    || filter instanceof GPUImageContrastFilter
                    || filter instanceof GPUImageSharpenFilter
                    || filter instanceof GPUImageColorBalanceFilter
                    || filter instanceof GPUImageSaturationFilter
                    || filter instanceof GPUImageWhiteBalanceFilter) {
                return 50;
            }
            if (filter instanceof GPUImageHighlightShadowFilter) {
                return which == 2 ? 0 : 100;
            }
            return -1;
        }

        public boolean isAdjustable() {
            return getDefaultProgress() >= 0;
        }

        /**
         * progress 0..100: brightness -1..1, contrast 0..2, sharpness -4..4, colour balance
         * midtones from blue (0) to red (100), saturation 0..2, highlights or shadows 0..1,
         * white balance temperature 2000..8000 K.
         */
        public void setProgress(int progress) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(progress, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(progress, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(progress, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                float shift = range(progress, -0.5f, 0.5f);
                ((GPUImageColorBalanceFilter) filter).setMidtones(new float[]{shift, 0.0f, -shift});
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(progress, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                if (which == 2) {
                    ((GPUImageHighlightShadowFilter) filter).setShadows(range(progress, 0.0f, 1.0f));
                } else {
                    ((GPUImageHighlightShadowFilter) filter).setHighlights(range(progress, 0.0f, 1.0f));
                }
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(progress, 2000.0f, 8000.0f));
            }
        }

        /**
         * Linear map of 0..100 onto min..max.
         */
        private static float range(int progress, float min, float max) {
            return min + (max - min) * progress / 100.0f;
        }
    }
}
