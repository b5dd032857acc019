/*
 * Checks the helpers the screens rest on: ImageEffects' blur, BitmapDecoder's gallery save and
 * bounded decode, AdjustActivity's slider-to-filter mapping, InstaSizeActivity's effect
 * thumbnails, ImageLoader with a reused ImageView, and BitmapEffectTask when off-screen GL cannot
 * be made. Pictures are solid-colour bitmaps from TestHost, written as JPEGs where a file or Uri
 * is needed, and threaded work is awaited with TestHost.waitFor. The last test swaps in a
 * PixelBuffer shadow whose constructor always throws.
 */
package com.dalmero.apps.instasquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalmero.apps.instasquare.cache.ImageLoader;
import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.share.BitmapDecoder;
import com.dalmero.apps.instasquare.share.ShareUtils;
import com.dalmero.apps.instasquare.size.BitmapCallback;
import com.dalmero.apps.instasquare.size.BitmapEffectTask;
import com.dalmero.apps.instasquare.size.InstaSizeView;
import com.dalmero.apps.instasquare.tasks.effects.ImageEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

/** The support classes the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * Writes a size by 3/4 size JPEG to the cache folder: 64 gives 64 by 48, 1600 gives 1600 by
     * 1200.
     */
    private static File jpeg(String name, int size, int color) throws Exception {
        return TestHost.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), TestHost.picture(size, size * 3 / 4, color));
    }

    @Test
    public void blurSoftensAnEdgeAndKeepsSize() {
        int[] px = new int[200];
        // With width 20, i % 20 is the column, so columns 0 to 9 are black and 10 to 19 white in
        // every row.
        for (int i = 0; i < px.length; i++) px[i] = i % 20 < 10 ? Color.BLACK : Color.WHITE;
        Bitmap src = Bitmap.createBitmap(px, 20, 10, Bitmap.Config.ARGB_8888);
        Bitmap out = ImageEffects.getInstance().blur(src, 4);
        assertEquals(20, out.getWidth());
        assertEquals(10, out.getHeight());
        // x = 10 is the first white column; a radius-4 blur mixes in black from its left, so red
        // lands strictly between 0 and 255.
        int edge = Color.red(out.getPixel(10, 5));
        assertTrue(edge > 0 && edge < 255);
        // Column 0 has only black within 4 px, so it stays pure black.
        assertEquals(Color.BLACK, out.getPixel(0, 5));
        // The source still reads white, so blur left src unwritten.
        assertEquals(Color.WHITE, src.getPixel(10, 5));
    }

    @Test
    public void savedJpegIsRegisteredAndDecodesWithinBounds() throws Exception {
        Application app = TestHost.prepare(true);
        ContentResolver cr = app.getContentResolver();
        BitmapDecoder d = BitmapDecoder.getInstance();
        String path = d.saveToGallery(app, cr, "shot", 5L, ShareUtils.picturesDir, TestHost.picture(400, 200, Color.RED), true);
        // The row is found by its title, "shot".
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.WIDTH}, MediaStore.Images.Media.TITLE + "=?", new String[]{"shot"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(400, c.getInt(0));
        assertEquals(ShareUtils.picturesDir, new File(path).getParent());
        Uri file = Uri.fromFile(new File(path));
        // The 2:1 picture inside a 120 by 120 bound is limited by width: 120 by 60.
        Bitmap wide = d.decode(app, file, 120, 120);
        assertEquals(120, wide.getWidth());
        assertEquals(60, wide.getHeight());
        // Inside 300 by 40 the height limits it: 40 tall gives 80 wide.
        Bitmap tall = d.decode(app, file, 300, 40);
        assertEquals(80, tall.getWidth());
        assertEquals(40, tall.getHeight());
        // A bound larger than the picture does not enlarge it.
        Bitmap full = d.decode(app, file, 1000, 1000);
        assertEquals(400, full.getWidth());
        // JPEG is lossy, so red is checked against a threshold, not for equality.
        assertTrue(Color.red(full.getPixel(5, 5)) > 240);
        assertNull(d.decode(app, Uri.fromFile(new File(path + ".gone")), 100, 100));
    }

    @Test
    public void adjustSliderMapsEndsAndDefaultOntoTheFilter() throws Exception {
        TestHost.prepare(false);
        MainApplication.setCachedBitmap(TestHost.picture(40, 40, Color.GRAY));
        AdjustActivity a = Robolectric.buildActivity(AdjustActivity.class).setup().get();
        ViewGroup buttons = a.findViewById(R.id.adjust_group_scroll_container_view);
        SeekBar bar = a.findViewById(R.id.seekbar);
        // The GPUImageView is frame_gl's first child; its filter is read fresh on each pass, since
        // a button click replaces it.
        GPUImageView gl = (GPUImageView) ((ViewGroup) a.findViewById(R.id.frame_gl)).getChildAt(0);
        String[] fields = {"brightness", "contrast", "sharpness", "midtones", "saturation", "highlights", "shadows", "temperature"};
        // Each row is default progress, value at default, value at 0, value at 100; brightness
        // starts at 50 with 0 and maps 0 to -1 and 100 to 1, while temperature maps 50, 0 and 100
        // to 5000, 2000 and 8000.
        float[][] cases = {{50, 0, -1, 1}, {50, 1, 0, 2}, {50, 0, -4, 4}, {50, 0, -.5f, .5f}, {50, 1, 0, 2}, {100, 1, 0, 1}, {0, 0, 0, 1}, {50, 5000, 2000, 8000}};
        for (int i = 0; i < fields.length; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(fields[i], (int) cases[i][0], bar.getProgress());
            // p = -1 leaves the bar at its default and reads column 1; 0 and 100 set the bar and
            // read columns 2 and 3.
            for (int p : new int[]{-1, 0, 100}) {
                if (p >= 0) bar.setProgress(p);
                // The value is read from the filter's private field named after the adjustment; it
                // may be a float[], whose first element is compared, or a Float.
                Field f = gl.getFilter().getClass().getDeclaredField(fields[i]);
                f.setAccessible(true);
                Object v = f.get(gl.getFilter());
                assertEquals(fields[i] + p, cases[i][p < 0 ? 1 : p == 0 ? 2 : 3], v instanceof float[] ? ((float[]) v)[0] : (Float) v, 1e-4);
            }
        }
    }

    @Test
    public void effectThumbnailsFilterAllButTheFirst() throws Exception {
        Application app = TestHost.prepare(true);
        Uri uri = Uri.fromFile(jpeg("e.jpg", 64, 0xFF3080C0));
        InstaSizeActivity a = Robolectric.buildActivity(InstaSizeActivity.class, new Intent(app, InstaSizeActivity.class).setData(uri)).setup().get();
        InstaSizeView view = a.findViewById(R.id.sizeView);
        TestHost.waitFor("picture", () -> view.getBitmap() != null);
        ((ViewGroup) a.findViewById(R.id.lin_effects_scroll_container_view)).getChildAt(2).performClick();
        ViewGroup strip = a.findViewById(R.id.mirror_group_scroll_container_view);
        // Thumbnails are made in the background, one per Adjustment entry.
        TestHost.waitFor("thumbnails", () -> strip.getChildCount() == Adjustment.items.size());
        int plain = view.getBitmap().getPixel(20, 20);
        for (int i = 0; i < strip.getChildCount(); i++) {
            Bitmap thumb = ((BitmapDrawable) ((ImageView) strip.getChildAt(i)).getDrawable()).getBitmap();
            // Only entry 0 keeps the colour: its thumbnail must match the plain pixel and every
            // other must differ.
            assertEquals(Adjustment.items.get(i).name(), i == 0, thumb.getPixel(5, 5) == plain);
        }
    }

    @Test
    public void recycledCellShowsTheLastPathRequested() throws Exception {
        TestHost.prepare(false);
        String red = jpeg("r.jpg", 1600, Color.RED).getPath();
        String blue = jpeg("b.jpg", 16, Color.BLUE).getPath();
        ImageLoader loader = ImageLoader.getInstance();
        ImageView cell = new ImageView(RuntimeEnvironment.getApplication());
        ImageView other = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(red, cell);
        // Red then blue on one cell, as when a recycled grid cell is bound again before its first
        // load ends.
        loader.displayImage(blue, cell);
        loader.displayImage(red, other);
        TestHost.waitFor("both cells", () -> cell.getDrawable() != null && other.getDrawable() != null);
        // The cell shows blue, the last path asked for it, though red was asked first.
        assertTrue(Color.blue(((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(1, 1)) > 240);
        // No wait here: red, already loaded for other, must show at once.
        loader.displayImage(red, cell);
        assertTrue(Color.red(((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(1, 1)) > 240);
    }

    /** GL that fails, as on a device without an off-screen buffer. */
    @Implements(PixelBuffer.class)
    public static class FailingPixelBuffer {
        /**
         * Robolectric runs this in place of PixelBuffer's constructor, so creating any off-screen
         * buffer throws.
         */
        @Implementation
        protected void __constructor__(int width, int height) {
            throw new IllegalStateException("no EGL");
        }
    }

    @Test
    @Config(shadows = FailingPixelBuffer.class)
    public void aFailedEffectHandsTheSourceBackOnTheMainThread() {
        final Bitmap source = TestHost.picture(10, 10, Color.RED);
        // Slot 0 gets the bitmap handed to the callback, slot 1 the thread it ran on.
        final Object[] got = new Object[2];
        BitmapEffectTask.execute(RuntimeEnvironment.getApplication(), source, Adjustment.FilterType.GRAYSCALE, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                got[0] = bitmap;
                got[1] = Thread.currentThread();
            }
        });
        TestHost.waitFor("the effect's callback", () -> got[1] != null);
        // The callback gets back the source object itself.
        assertSame(source, got[0]);
        assertSame(Looper.getMainLooper().getThread(), got[1]);
    }
}
