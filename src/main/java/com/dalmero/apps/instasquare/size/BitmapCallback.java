/*
 * Receives a bitmap once an asynchronous image operation has finished.
 */
package com.dalmero.apps.instasquare.size;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    public void onBitmapReady(Bitmap bitmap);
}
