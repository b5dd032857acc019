/*
 * Builds an Android colour filter that rotates hue by a number of degrees. createHueFilter starts
 * from an identity ColorMatrix and hands it to applyHueRotation, which post-concatenates a
 * luminance-preserving rotation matrix.
 */
package com.dalmero.apps.instasquare.size;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class HueColorFilter {
    /**
     * Confines value to [-limit, limit], for example clamp(250, 180) gives 180.
     */
    protected static float clamp(float value, float limit) {
        return Math.min(limit, Math.max(-limit, value));
    }

    public static ColorFilter createHueFilter(float hueAdjust) {
        ColorMatrix cm = new ColorMatrix();
        applyHueRotation(cm, hueAdjust);
        return new ColorMatrixColorFilter(cm);
    }

    public static void applyHueRotation(ColorMatrix cm, float hueAdjust) {
        // degrees in [-180, 180] to radians
        hueAdjust = clamp(hueAdjust, 180f) / 180f * (float) Math.PI;

        // A zero angle leaves cm untouched; 90 degrees becomes pi/2, giving cos 0 and sin 1.
        if (hueAdjust != 0) {
            float cosVal = (float) Math.cos(hueAdjust);
            float sinVal = (float) Math.sin(hueAdjust);
            // These weights sum to 1, so every colour row of the matrix sums to 1 for any angle,
            // and grey pixels keep their value.
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;

            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                            0f, 0f, 0f, 1f, 0f,
                            0f, 0f, 0f, 0f, 1f};
            // postConcat applies the rotation after whatever cm already holds, so rotations can be
            // stacked onto an existing matrix.
            cm.postConcat(new ColorMatrix(mat));
        }
    }
}
