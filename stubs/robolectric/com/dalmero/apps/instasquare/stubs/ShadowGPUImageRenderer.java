package com.dalmero.apps.instasquare.stubs;

import android.graphics.Bitmap;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GPUImage's GL renderer in Robolectric runs only (there is no OpenGL here): it keeps
 * the bitmap that it is given, for ShadowPixelBuffer to hand back.
 */
@Implements(GPUImageRenderer.class)
public class ShadowGPUImageRenderer {
    Bitmap image;

    @Implementation
    protected void setImageBitmap(Bitmap bitmap, boolean recycle) { image = bitmap; }

    @Implementation
    protected void deleteImage() { image = null; }
}
