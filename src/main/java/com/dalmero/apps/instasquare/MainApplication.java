/*
 * Sets up process-wide static state when the app process starts: the application context, display
 * metrics, screen size and a thumbnail size derived from the width. It also initialises libraries
 * for notifications, filter adjustments and image loading. It keeps one shared bitmap copy that
 * screens can hand to each other through static methods.
 */
package com.dalmero.apps.instasquare;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.onesignal.OneSignal;
import com.dalmero.apps.instasquare.cache.ImageLoader;
import com.dalmero.apps.instasquare.filter.Adjustment;

public class MainApplication extends MultiDexApplication {

    /**
     * These defaults stand until onCreate replaces them with real screen values.
     */
    public static int thumbSize = 200;
    public static boolean isLargeScreen = false;

    public static int screenHeight = 800;
    public static int screenWidth = 480;

    public static Context context;
    private static DisplayMetrics displayMetrics;

    /**
     * Before onCreate sets context, it assumes a density of 2, so 10 dp gives 20. After that it
     * scales by the real density, so 10 dp at density 3 gives 30, and on any exception it returns
     * dp unscaled.
     */
    public static float dpToPx(float dp) {
        if (context == null) 
            return dp * 2;
        if (displayMetrics == null) 
            displayMetrics = context.getResources().getDisplayMetrics();

        try {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        } catch (Exception ex) {

            return dp;
        }
    }

    private static Bitmap cachedBitmap = null;

    public static Bitmap getCachedBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) 
            return cachedBitmap;

        return null;
    }

    /**
     * Recycles the cached copy unless it is the very object passed in. The field keeps its
     * reference, and getCachedBitmap then returns null because it checks isRecycled.
     */
    public static void recycleCachedBitmap(Bitmap b) {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            if (cachedBitmap != b) {
                cachedBitmap.recycle();
            }
        }
    }

    /**
     * Stores a mutable copy, so the caller may recycle its own bitmap. A null or recycled input
     * leaves the earlier cache in place.
     */
    public static void setCachedBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) 
            cachedBitmap = b.copy(b.getConfig(), true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
        MainApplication.context = getApplicationContext();
        Adjustment.init();
        ImageLoader.initialize(context);

        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isLargeScreen = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        MainApplication.displayMetrics = context.getResources().getDisplayMetrics();
        MainApplication.screenWidth = MainApplication.displayMetrics.widthPixels;
        MainApplication.screenHeight = MainApplication.displayMetrics.heightPixels;

        // A normal screen 1080 pixels wide gives 360, and a large screen 1200 pixels wide gives
        // 300.
        thumbSize = (int) (isLargeScreen ? (screenWidth / 4f) : (screenWidth / 3f));
    }
}
