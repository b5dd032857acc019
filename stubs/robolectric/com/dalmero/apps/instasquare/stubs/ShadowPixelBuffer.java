package com.dalmero.apps.instasquare.stubs;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for GPUImage's off-screen GL buffer in Robolectric runs only (there is no EGL here):
 * getBitmap() returns the renderer's bitmap at the buffer's size, with no filter applied.
 */
@Implements(PixelBuffer.class)
public class ShadowPixelBuffer {
    private int width, height;
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void __constructor__(int width, int height) { this.width = width; this.height = height; }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) { this.renderer = renderer; }

    @Implementation
    protected Bitmap getBitmap() {
        Bitmap src = ((ShadowGPUImageRenderer) Shadow.extract(renderer)).image;
        return src == null ? null : Bitmap.createScaledBitmap(src, width, height, false);
    }

    @Implementation
    protected void destroy() { }
}
