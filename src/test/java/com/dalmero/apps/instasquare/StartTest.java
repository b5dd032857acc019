/*
 * Starts the app from its manifest with native graphics, checks the statics MainApplication sets
 * at start, that the five home entries have click listeners, and that the drawn home screen is not
 * one flat colour.
 */
package com.dalmero.apps.instasquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalmero.apps.instasquare.filter.Adjustment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Start, and the README's start command: the app starts from its manifest and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsAndShowsTheWiredHomeScreen() throws Exception {
        // false: the home screen starts without storage permission.
        TestHost.prepare(false);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(Adjustment.FilterType.NORMAL, Adjustment.items.get(0));
        // Integer division: a 1080 px wide screen gives 360 px thumbnails.
        assertEquals(MainApplication.screenWidth / 3, MainApplication.thumbSize);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.lin_camera, R.id.lin_gallery, R.id.lin_saved, R.id.lin_rate, R.id.moreapp}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap needs positive sizes, so this relies on setup having laid out the window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        // Compares a corner pixel with the centre and with a point a quarter down; one colour at
        // all three would mean nothing distinct was drawn.
        assertTrue("the home screen draws something", screen.getPixel(1, 1) != screen.getPixel(root.getWidth() / 2, root.getHeight() / 2)
                || screen.getPixel(root.getWidth() / 2, root.getHeight() / 4) != screen.getPixel(1, 1));
    }
}
