/*
 * Checks InstaSizeView's transforms by drawing the view into a 100 px square and reading single
 * pixels. The picture is 20 by 10 with a red left half and a blue right half, so where red lands
 * shows rotations and flips, and 0 or white pixels show the empty bands outside the picture.
 */
package com.dalmero.apps.instasquare.size;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The transform rules the edit, background and reset jobs rest on, seen in drawn pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaSizeViewTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh view.
     */
    private final InstaSizeView view = new InstaSizeView(RuntimeEnvironment.getApplication());

    /** The pixel at (x, y) of the 100 px square. */
    private int at(int x, int y) {
        // A new transparent bitmap each call, so pixels the view leaves undrawn read as 0.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void fitTurnsMirrorsCoverAndResetFollowTheirRules() {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap picture = picture(20, 10, Color.BLUE);
        // Paints the left 10 by 10 red, leaving the right half blue.
        new Canvas(picture).drawBitmap(picture(10, 10, Color.RED), 0, 0, null);
        view.setPictureImageBitmap(picture);
        // Fitted: scale 100 / 20, centred, so rows 25 to 75.
        assertEquals(Color.RED, at(10, 50));
        assertEquals(Color.BLUE, at(90, 50));
        assertEquals(0, at(50, 20));
        assertEquals(0, at(50, 80));

        // Turned, the picture is 50 wide and 100 tall, so x = 10 falls in the empty side band.
        view.rotateBy(90);
        assertEquals(Color.RED, at(50, 90));
        assertEquals(Color.BLUE, at(50, 10));
        assertEquals(0, at(10, 50));
        // flip(0) moves red from the bottom to the top.
        view.flip(0);
        assertEquals(Color.RED, at(50, 10));
        view.rotateBy(-90);
        assertEquals(Color.RED, at(90, 50));
        view.flip(180);
        assertEquals(Color.RED, at(10, 50));

        view.flip(180);
        // Cover scales by 10 to 200 by 100; after the second flip(180) red is on the right, so
        // blue fills the top-left corner and red the bottom-right.
        view.fillPicture();
        assertEquals(Color.BLUE, at(2, 2));
        assertEquals(Color.RED, at(98, 98));
        // Back to the fitted 100 by 50 with the flip kept, so blue is on the left.
        view.centerPicture();
        assertEquals(0, at(50, 20));
        assertEquals(Color.BLUE, at(2, 50));

        view.setShadow(15);
        view.setRotateDegree(10);
        view.zoomBy(0.5f);
        // After reset(null) red is back on the left, so the flip is undone, and the bands above
        // and below now read white.
        view.reset(null);
        assertEquals(Color.RED, at(10, 50));
        assertEquals(Color.WHITE, at(50, 20));
        assertEquals(Color.WHITE, at(50, 80));

        // A drag moves the picture while enabled; disabled (stickers open) it stays.
        view.setEnabled(false);
        drag(30);
        assertEquals(Color.WHITE, at(50, 80));
        view.setEnabled(true);
        drag(30);
        // A 30 px drag moves the picture to rows 55 to 105, so (10, 80) shows red.
        assertEquals(Color.RED, at(10, 80));
    }

    /**
     * DOWN, MOVE and UP at x = 50, the last two shifted by dy; every event carries time 0.
     */
    private void drag(float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50 + dy, 0));
    }
}
