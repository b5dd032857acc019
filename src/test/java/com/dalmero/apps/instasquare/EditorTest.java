/*
 * Robolectric tests that drive InstaSizeActivity's tools, menu and loading on a JPEG whose known
 * colour layout lets each check read a pixel instead of inspecting internals. Every test starts
 * with open(), which writes the picture, launches the editor on its file Uri, caches the views the
 * helpers use and waits for the decode. at() then renders the size view and samples it at offsets
 * measured in square widths, while red() and blue() classify samples with JPEG-tolerant
 * thresholds. Tools and their options are reached by child index in the tools row and the option
 * strip, so the order of those rows is part of what is tested.
 */
package com.dalmero.apps.instasquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.size.InstaSizeView;
import com.dalmero.apps.instasquare.sticker.StickerManager;
import com.dalmero.apps.instasquare.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** The editor's load, tools and menu, opened on a 2:1 picture whose top-left quarter is red, the rest blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Assigned by open() and read by the helpers, so open() must run before at(), thumbnail() or
     * any tool click.
     */
    private InstaSizeActivity activity;
    private InstaSizeView view;
    /**
     * strip is the option row a chosen tool fills, tools is the row of tool buttons, and extra is
     * the container that takes a tool's secondary panel.
     */
    private ViewGroup strip, tools, extra;
    private Menu menu;

    /**
     * The final wait is needed because the size view can still lack a bitmap after setup()
     * returns, and every later check depends on it.
     */
    private void open() throws Exception {
        Application app = TestHost.prepare(true);
        // Taller than the screen: the decoder scales it, so effect results here are new bitmaps.
        Bitmap picture = TestHost.picture(960, 480, Color.BLUE);
        // A 480x240 red bitmap drawn at the origin covers exactly the top-left quarter of the
        // 960x480 blue picture.
        new Canvas(picture).drawBitmap(TestHost.picture(480, 240, Color.RED), 0, 0, null);
        File file = TestHost.writeJpeg(new File(app.getCacheDir(), "p.jpg"), picture);
        // The file Uri travels as the intent's data; a launch without data finishes at once, as
        // the first test checks.
        activity = Robolectric.buildActivity(InstaSizeActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        view = activity.findViewById(R.id.sizeView);
        strip = activity.findViewById(R.id.mirror_group_scroll_container_view);
        tools = activity.findViewById(R.id.lin_effects_scroll_container_view);
        extra = activity.findViewById(R.id.container_extra);
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        TestHost.waitFor("the picture", () -> view.getBitmap() != null);
    }

    /** The square's pixel at (x, y), offsets from its centre in square widths. */
    private int at(double x, double y) {
        // The view is drawn into an off-screen bitmap of its own size; y is scaled by the width,
        // not the height, so for a 1000-pixel-wide square at(-0.25, -0.125) samples x = 250 and a
        // point 125 pixels above the vertical middle.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel((int) (b.getWidth() * (0.5 + x)), (int) (b.getHeight() / 2 + b.getWidth() * y));
    }

    /**
     * Thresholds rather than exact colours, because the picture passes through JPEG compression
     * and scaling before it is drawn.
     */
    private static boolean red(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean blue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    /**
     * Assumes each strip child is an ImageView holding a BitmapDrawable; pixel (0, 0) is the
     * thumbnail's top-left corner, which falls in the red quarter.
     */
    private int thumbnail(int i) {
        return ((BitmapDrawable) ((ImageView) strip.getChildAt(i)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Both timestamps are 0 and x and y are in the target view's own coordinates.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void loadShowsThePictureFittedInTheSquareAndNoUriFinishes() throws Exception {
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.linLoading).getVisibility());
        ViewGroup.LayoutParams square = activity.findViewById(R.id.relview).getLayoutParams();
        assertEquals(square.width, square.height);
        // The decoded bitmap is MainApplication.screenHeight wide rather than the file's 960
        // pixels.
        assertEquals(MainApplication.screenHeight, view.getBitmap().getWidth());
        // A 2:1 picture fitted to a square W wide is W/2 tall, spanning -0.25 to 0.25 square
        // widths vertically; these samples sit at the centres of its top-left, top-right and
        // bottom-left quarters.
        assertTrue(red(at(-0.25, -0.125)) && blue(at(0.25, -0.125)) && blue(at(-0.25, 0.125)));
        // At -0.3 the sample lies above the picture, in the untouched background, which reads as
        // 0, fully transparent.
        assertEquals(0, at(0, -0.3));
        // A second editor launched with no data Uri must be finishing right after setup.
        assertTrue(Robolectric.buildActivity(InstaSizeActivity.class).setup().get().isFinishing());
    }

    @Test
    public void backgroundToolAppliesEachOfItsNineOptions() throws Exception {
        open();
        // Tool 0 is the background tool; its nine options replace the strip's contents.
        tools.getChildAt(0).performClick();
        assertEquals(9, strip.getChildCount());
        int last = 0;
        // These options open a picker; visited in this order, each must change the background
        // pixel from the previous one, the first from the transparent 0 of a fresh square.
        for (int i : new int[]{0, 2, 3, 4, 1}) {
            strip.getChildAt(i).performClick();
            assertEquals(1, extra.getChildCount());
            ((ViewGroup) extra.findViewById(R.id.mirror_group_scroll_container_view)).getChildAt(1).performClick();
            // The left argument is evaluated before the assignment, so this compares the old
            // sample with the new one and keeps the new one for the next round; (-0.45, -0.3) lies
            // in the background above the picture's left end.
            assertNotEquals(last, last = at(-0.45, -0.3));
            // Only option 0 is checked for an exact colour: opaque black.
            assertTrue(i != 0 || last == Color.BLACK);
        }
        View picker = extra.getChildAt(0);
        picker.findViewById(R.id.rotate).performClick();
        assertNotEquals(last, last = at(-0.45, -0.3));
        ((SeekBar) picker.findViewById(R.id.seekbar_blur)).setProgress(270);
        assertNotEquals(last, at(-0.45, -0.3));
        picker.findViewById(R.id.back).performClick();
        // The picker's back button removes the panel from extra.
        assertEquals(0, extra.getChildCount());

        // Option 5 toggles: its icon and the pixel at 0.27, just below the picture's bottom edge
        // at 0.25, change on the first click and return exactly on the second.
        View shadow = strip.getChildAt(5);
        ImageView icon = shadow.findViewById(R.id.imageview);
        Bitmap plainIcon = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int below = at(0, 0.27);
        shadow.performClick();
        assertFalse(plainIcon.sameAs(((BitmapDrawable) icon.getDrawable()).getBitmap()));
        assertNotEquals(below, at(0, 0.27));
        shadow.performClick();
        assertTrue(plainIcon.sameAs(((BitmapDrawable) icon.getDrawable()).getBitmap()));
        assertEquals(below, at(0, 0.27));

        // Option 6 shows the blur bar's container with the bar at 60, while the background above
        // the picture stays transparent.
        strip.getChildAt(6).performClick();
        SeekBar blur = activity.findViewById(R.id.seekbar_blur);
        assertEquals(View.VISIBLE, ((View) blur.getParent()).getVisibility());
        assertEquals(60, blur.getProgress());
        assertEquals(0, at(0, -0.3));
        // Each value is committed through onStopTrackingTouch and must come back when the option
        // is reopened, except that 0 comes back as 4.
        for (int progress : new int[]{20, 0}) {
            blur.setProgress(progress);
            shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
            strip.getChildAt(6).performClick();
            assertEquals(progress == 0 ? 4 : progress, blur.getProgress());
        }

        // Option 7 paints the background white and option 8 clears it; (0.35, 0.23) is inside the
        // picture's bottom-right quarter, so the picture itself stays blue throughout.
        strip.getChildAt(7).performClick();
        assertEquals(Color.WHITE, at(0, -0.3));
        assertTrue(blue(at(0.35, 0.23)));
        strip.getChildAt(8).performClick();
        assertEquals(0, at(0, -0.3));
        assertTrue(blue(at(0.35, 0.23)));
    }

    @Test
    public void editToolTurnsFlipsFillsAndFits() throws Exception {
        open();
        // Tool 1 shows six options; each sample below follows where the red quarter must land
        // after all the clicks so far.
        tools.getChildAt(1).performClick();
        assertEquals(6, strip.getChildCount());
        strip.getChildAt(2).performClick();
        // Red at (-0.125, 0.375) is the centre of the lower-left quarter of a picture now 0.5 wide
        // and 1 tall, where a quarter turn anticlockwise puts the top-left corner.
        assertTrue(red(at(-0.125, 0.375)));
        strip.getChildAt(3).performClick();
        // After option 3 the picture is wide again with red back at top-left, undoing the turn.
        assertTrue(red(at(-0.25, -0.125)));
        strip.getChildAt(4).performClick();
        // Option 4 mirrors left to right, then option 5 top to bottom, leaving red at
        // bottom-right.
        assertTrue(red(at(0.25, -0.125)));
        strip.getChildAt(5).performClick();
        assertTrue(red(at(0.25, 0.125)));
        strip.getChildAt(1).performClick();
        // Option 1 makes the picture fill the square, so (-0.1, -0.4), above the fitted picture,
        // now shows its blue part; option 0 fits it again and that spot is empty once more.
        assertTrue(blue(at(-0.1, -0.4)));
        strip.getChildAt(0).performClick();
        assertEquals(0, at(-0.1, -0.4));
    }

    @Test
    public void effectsShowAThumbnailPerLookApplyKeepsAndResetRestores() throws Exception {
        open();
        // Kept to detect the look by a change of bitmap object.
        Bitmap plain = view.getBitmap();
        tools.getChildAt(2).performClick();
        // Thumbnails appear asynchronously, so the test waits until there is one per Adjustment
        // item.
        TestHost.waitFor("thumbnails", () -> strip.getChildCount() == Adjustment.items.size());
        assertTrue(red(thumbnail(0)));
        // The grayscale look's thumbnail must have equal red, green and blue.
        int grey = thumbnail(Adjustment.items.indexOf(Adjustment.FilterType.GRAYSCALE));
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // While effects are open the menu offers apply and hides save.
        assertTrue(menu.findItem(R.id.menu_apply).isVisible() && !menu.findItem(R.id.menu_save).isVisible());
        strip.getChildAt(1).performClick();
        TestHost.waitFor("a look", () -> view.getBitmap() != plain);
        Bitmap look = view.getBitmap();
        // Apply keeps the look's bitmap object as the picture and empties the strip; the menu is
        // checked only after the main looper has run its queued work.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_apply));
        assertSame(look, view.getBitmap());
        assertEquals(0, strip.getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(menu.findItem(R.id.menu_apply).isVisible());

        tools.getChildAt(2).performClick();
        TestHost.waitFor("thumbnails", () -> strip.getChildCount() == Adjustment.items.size());
        strip.getChildAt(2).performClick();
        TestHost.waitFor("another look", () -> view.getBitmap() != look);
        // Reset returns to the last applied look, not to the plain picture opened at the start.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_reset));
        assertSame(look, view.getBitmap());
    }

    /**
     * Robolectric shadow that records the colour array passed to the vignette filter, so the test
     * can tell which vignette was built.
     */
    @Implements(GPUImageVignetteFilter.class)
    public static class ShadowVignette {
        /**
         * Static because the test never holds the shadow instance; each call overwrites it.
         */
        static float[] color;

        @Implementation
        protected void setVignetteColor(float[] c) {
            color = c;
        }
    }

    @Test
    @Config(shadows = ShadowVignette.class)
    public void vignetteTogglesThroughTheEffectTask() throws Exception {
        open();
        Bitmap plain = view.getBitmap();
        // Tool 6 toggles the vignette; each toggle is awaited as a new bitmap, the first recording
        // a colour whose first component is 0, the second one 255.
        tools.getChildAt(6).performClick();
        TestHost.waitFor("vignette", () -> view.getBitmap() != plain);
        assertEquals(0f, ShadowVignette.color[0], 0);
        Bitmap dark = view.getBitmap();
        tools.getChildAt(6).performClick();
        TestHost.waitFor("no vignette", () -> view.getBitmap() != dark);
        assertEquals(255f, ShadowVignette.color[0], 0);
    }

    @Test
    public void stickersAddMoveScaleRotateFadeAndDelete() throws Exception {
        open();
        tools.getChildAt(5).performClick();
        // With the sticker tool open, the size view is disabled.
        assertFalse(view.isEnabled());
        ViewGroup groups = extra.findViewById(R.id.sticker_group_scroll_container_view);
        ViewGroup stickers = extra.findViewById(R.id.sticker_scroll_container_view);
        assertEquals(StickerManager.groupNames.length, groups.getChildCount());
        groups.getChildAt(0).performClick();
        // Group 0 lists stickerCounts[0] stickers; choosing the fourth adds a StickerView as the
        // first child of the sticker layer.
        assertEquals(StickerManager.stickerCounts[0], stickers.getChildCount());
        stickers.getChildAt(3).performClick();
        ViewGroup layer = activity.findViewById(R.id.rel_sticker);
        StickerView sticker = (StickerView) layer.getChildAt(0);
        // Idling the main looper lets layout run, so the sticker has a width and height to aim
        // touches at.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int w = sticker.getWidth(), h = sticker.getHeight();
        float x = sticker.getX();
        touch(sticker, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(sticker, MotionEvent.ACTION_MOVE, w / 2 + 40, h / 2);
        // A 40-pixel drag from the middle moves the sticker 20 pixels along x, within half a
        // pixel.
        assertEquals(x + 20, sticker.getX(), 0.5);
        // The bottom-right corner is the scale and rotate control; dragging it inward to (0.75w,
        // 0.9h) both shrinks the sticker below half size and turns it.
        touch(sticker, MotionEvent.ACTION_DOWN, w - 2, h - 2);
        touch(sticker, MotionEvent.ACTION_MOVE, w * 0.75f, h * 0.9f);
        assertTrue(sticker.getScaleX() < 0.5f && sticker.getRotation() != 0);
        // A quarter turn of the control about the sticker's centre turns it a quarter, same size.
        float turned = sticker.getRotation(), scale = sticker.getScaleX();
        int cx = sticker.contentWidth / 2, cy = sticker.contentHeight / 2;
        touch(sticker, MotionEvent.ACTION_DOWN, w - 2, h - 2);
        // Turning the vector from the centre (cx, cy) to the control by 90 degrees in screen
        // coordinates maps (dx, dy) to (-dy, dx) and keeps its length; with w = h = 200 and
        // 200-pixel content, the control moves from (198, 198) to (2, 198).
        touch(sticker, MotionEvent.ACTION_MOVE, cx - (h - 2 - cy), cy + (w - 2 - cx));
        assertEquals(turned + 90, sticker.getRotation(), 0.5);
        assertEquals(scale, sticker.getScaleX(), 0.001);
        // The opacity bar maps the finger's vertical position to alpha: halfway down gives 0.5
        // within 0.02, and a drag past the bottom clamps to 0.
        extra.findViewById(R.id.sticker_opacity_button).performClick();
        View opacity = extra.findViewById(R.id.sticker_opacity_seek_bar);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        touch(opacity, MotionEvent.ACTION_DOWN, 1, 1);
        touch(opacity, MotionEvent.ACTION_MOVE, 1, opacity.getHeight() / 2);
        assertEquals(0.5f, sticker.getStickerAlpha(), 0.02);
        touch(opacity, MotionEvent.ACTION_MOVE, 1, opacity.getHeight() * 2);
        assertEquals(0f, sticker.getStickerAlpha(), 0);
        // A tap at (2, 2), the top-left corner, deletes the sticker from the layer.
        touch(sticker, MotionEvent.ACTION_DOWN, 2, 2);
        assertEquals(0, layer.getChildCount());

        // Reopened, the bar makes every sticker active again.
        stickers.getChildAt(3).performClick();
        // Two stickers are added, then the tool is closed with back and reopened.
        stickers.getChildAt(4).performClick();
        activity.onBackPressed();
        tools.getChildAt(5).performClick();
        assertTrue(((StickerView) layer.getChildAt(0)).isActive() && ((StickerView) layer.getChildAt(1)).isActive());
    }

    @Test
    public void menuChangesPhotoAndResetsAndEditorOpensAStorePage() throws Exception {
        open();
        tools.getChildAt(1).performClick();
        // Option 4 of the edit tool mirrors the picture, so reset must bring red back to the
        // top-left.
        strip.getChildAt(4).performClick();
        activity.onBackPressed();
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_reset));
        assertTrue(red(at(-0.25, -0.125)));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_change));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Change photo starts ImagePickerActivity with request code 2; the chosen file arrives as
        // the result's data Uri.
        assertEquals(2, pick.requestCode);
        File other = TestHost.writeJpeg(new File(activity.getCacheDir(), "q.jpg"), TestHost.picture(30, 30, Color.GREEN));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        // The wait keys on width 30 to know the green picture has replaced the first.
        TestHost.waitFor("the new picture", () -> view.getBitmap() != null && view.getBitmap().getWidth() == 30);
        // While the next one decodes, the picture on show stays drawable.
        Bitmap shown = view.getBitmap();
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_change));
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "p.jpg"))));
        // A fixed sleep rather than a wait, so the check runs while the larger picture may still
        // be decoding.
        Thread.sleep(300);
        assertFalse(shown.isRecycled());
        TestHost.waitFor("the first picture", () -> view.getBitmap().getWidth() != 30);

        // Tool 7 opens a VIEW intent whose data carries an id query parameter naming another
        // package.
        tools.getChildAt(7).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.lifestyle.photo.editor.app", store.getData().getQueryParameter("id"));
    }
}
