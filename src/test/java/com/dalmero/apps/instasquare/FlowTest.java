/*
 * Robolectric tests that cross activity boundaries by hand: the intent an activity started for
 * result is read from its shadow, the target activity is built from that intent, and the target's
 * result is fed back with receiveResult, because Robolectric does not launch activities itself.
 * The first test drives AdjustActivity's eight adjustments, apply, reset and back. The second
 * follows save into SaveActivity and the back dialog's save-and-exit, checking MediaStore after
 * each save.
 */
package com.dalmero.apps.instasquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalmero.apps.instasquare.size.InstaSizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** The editor's Adjust screen and its save flow. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {
    /**
     * Writes a 300x200 red JPEG to the cache and returns an editor whose size view has decoded it;
     * both tests call TestHost.prepare first.
     */
    private static InstaSizeActivity editor() throws Exception {
        File jpeg = TestHost.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg"), TestHost.picture(300, 200, Color.RED));
        InstaSizeActivity editor = Robolectric.buildActivity(InstaSizeActivity.class, new Intent().setData(Uri.fromFile(jpeg))).setup().get();
        final InstaSizeView view = editor.findViewById(R.id.sizeView);
        TestHost.waitFor("picture", () -> view.getBitmap() != null);
        return editor;
    }

    @Test
    public void adjustSelectsEachFilterAppliesResetsAndDiscards() throws Exception {
        TestHost.prepare(true);
        InstaSizeActivity editor = editor();
        InstaSizeView sizeView = editor.findViewById(R.id.sizeView);
        ((ViewGroup) editor.findViewById(R.id.lin_effects_scroll_container_view)).getChildAt(4).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        assertEquals(AdjustActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(sizeView.getBitmap().getWidth(), MainApplication.getCachedBitmap().getWidth());

        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, request.intent).setup().get();
        ViewGroup buttons = adjust.findViewById(R.id.adjust_group_scroll_container_view);
        ViewGroup frame = adjust.findViewById(R.id.frame_gl);
        SeekBar seekBar = adjust.findViewById(R.id.seekbar);
        // Indexed like the eight buttons; entries 5 and 6 share the highlight-shadow filter and
        // differ only in their defaults, 100 against 0.
        Class<?>[] filters = {GPUImageBrightnessFilter.class, GPUImageContrastFilter.class, GPUImageSharpenFilter.class,
                GPUImageColorBalanceFilter.class, GPUImageSaturationFilter.class, GPUImageHighlightShadowFilter.class,
                GPUImageHighlightShadowFilter.class, GPUImageWhiteBalanceFilter.class};
        int[] defaults = {50, 50, 50, 50, 50, 100, 0, 50};
        assertEquals(8, buttons.getChildCount());
        // Runs backwards and sets the bar to 7 before each click, so every default check catches a
        // click that left the bar unchanged; after each click exactly the clicked button is
        // selected.
        for (int i = 7; i >= 0; i--) {
            seekBar.setProgress(7);
            buttons.getChildAt(i).performClick();
            for (int j = 0; j < 8; j++) assertEquals(i == j, buttons.getChildAt(j).isSelected());
            assertSame(filters[i], ((GPUImageView) frame.getChildAt(0)).getFilter().getClass());
            assertEquals(defaults[i], seekBar.getProgress());
        }
        seekBar.setProgress(80);
        // Apply finishes asynchronously with RESULT_OK; once that result reaches the editor, it
        // shows the cached bitmap object itself.
        assertTrue(adjust.onOptionsItemSelected(((Toolbar) adjust.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_apply)));
        final AdjustActivity applying = adjust;
        TestHost.waitFor("apply", () -> applying.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertSame(MainApplication.getCachedBitmap(), sizeView.getBitmap());

        // A second Adjust screen built from the same intent is used to test reset.
        adjust = Robolectric.buildActivity(AdjustActivity.class, request.intent).setup().get();
        frame = adjust.findViewById(R.id.frame_gl);
        seekBar = adjust.findViewById(R.id.seekbar);
        ((ViewGroup) adjust.findViewById(R.id.adjust_group_scroll_container_view)).getChildAt(6).performClick();
        seekBar.setProgress(80);
        View preview = frame.getChildAt(0);
        // Reset swaps in a new preview view rather than reconfiguring the old one, keeping the
        // frame at one child.
        assertTrue(adjust.onOptionsItemSelected(((Toolbar) adjust.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_reset)));
        assertEquals(1, frame.getChildCount());
        assertNotSame(preview, frame.getChildAt(0));
        // The new preview keeps the chosen Shadow adjustment, back at its default.
        assertSame(GPUImageHighlightShadowFilter.class, ((GPUImageView) frame.getChildAt(0)).getFilter().getClass());
        assertEquals(0, seekBar.getProgress());
        // Back discards, finishing with RESULT_CANCELED.
        adjust.onBackPressed();
        assertTrue(adjust.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
    }

    @Test
    public void saveWritesJpegOpensSaveScreenAndSaveAndExitFinishes() throws Exception {
        TestHost.prepare(true);
        InstaSizeActivity editor = editor();
        ShadowActivity shadow = shadowOf(editor);
        // Save completes in the background, so the test waits for SaveActivity to be started, with
        // request code 5 and the written file's path as data.
        assertTrue(editor.onOptionsItemSelected(((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_save)));
        TestHost.waitFor("save screen", () -> shadow.peekNextStartedActivityForResult() != null);
        IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        assertEquals(SaveActivity.class.getName(), request.intent.getComponent().getClassName());
        File saved = new File(request.intent.getData().getPath());
        // The saved JPEG is MainApplication.screenHeight wide, and MediaStore's first row records
        // its absolute path.
        assertEquals(MainApplication.screenHeight, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        try (Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(saved.getAbsolutePath(), row.getString(0));
        }

        SaveActivity done = Robolectric.buildActivity(SaveActivity.class, request.intent).setup().get();
        done.findViewById(R.id.btn_done).performClick();
        // The result code set by the Done button is passed back to the editor, which then
        // finishes.
        shadow.receiveResult(request.intent, shadowOf(done).getResultCode(), null);
        assertTrue(editor.isFinishing());

        final InstaSizeActivity exiting = editor();
        // On a fresh editor, back shows a dialog whose positive button saves and finishes without
        // starting SaveActivity; MediaStore then holds two rows, one per save in this test.
        exiting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor("save and exit", () -> exiting.isFinishing());
        assertNull(shadowOf(exiting).getNextStartedActivityForResult());
        try (Cursor rows = exiting.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(2, rows.getCount());
        }
    }
}
