/*
 * Drives three screens end to end under Robolectric: the home screen's gallery button through
 * ImagePickerActivity and back to the editor, SavedActivity's grid of saved JPEGs with its open,
 * select and delete modes plus SaveActivity's share and done, and FilterActivity's reset, apply
 * and back. Each test calls TestHost.prepare, puts pictures on disk or in MediaStore, then builds
 * the activities and taps their views. Results between activities travel as Robolectric's recorded
 * intents, which the tests read and hand back themselves. Grids are always laid out through cell
 * before a cell is touched.
 */
package com.dalmero.apps.instasquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.share.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** The gallery picker, the saved grid (with SaveActivity's share and done) and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Lays the grid out (so RecyclerView binds its cells) and returns the tappable view of the cell at position. */
    private static View cell(RecyclerView grid, int position) {
        // Runs posted main-thread work first, so an adapter change made by a selection or a delete
        // reaches the grid before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView outside a window binds no view holders until it is measured and laid out;
        // exact screen-size specs give it room for the few cells used here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(MainApplication.screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MainApplication.screenHeight, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, MainApplication.screenWidth, MainApplication.screenHeight);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out,
        // which would end in a NullPointerException here.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    @Test
    public void galleryPicksAnImageOfOneAlbumForTheEditor() throws Exception {
        ContentResolver resolver = TestHost.prepare(true).getContentResolver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2 is what main gets back later through receiveResult.
        assertEquals(2, pick.requestCode);
        // Two albums of one name, added in turn: Camera (two pictures) and Screens (one, plus a
        // row whose file is missing).
        for (int i = 0; i < 4; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".jpg");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Even i go to Camera (bucket 11) and odd i to Screens (bucket 22), so p0 and p2 land
            // in Camera and p1 and p3 in Screens.
            row.put(MediaStore.Images.Media.RELATIVE_PATH, i % 2 == 0 ? "Pictures/Camera/" : "Pictures/Screens/");
            row.put(MediaStore.Images.Media.BUCKET_ID, i % 2 == 0 ? 11 : 22);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            // The provider picks each row's file path; reading its DATA column back tells the test
            // where to write the JPEG.
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                assertTrue(c.moveToFirst());
                // p3 gets no file, so its row points at a picture that does not exist.
                if (i < 3) TestHost.writeJpeg(new File(c.getString(0)), TestHost.picture(8, 8, Color.RED));
            }
        }
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        final Spinner albums = picker.findViewById(R.id.spinner_album);
        RecyclerView grid = picker.findViewById(R.id.recycler_images);
        // MediaLoadTask fills the album spinner off the main thread; waitFor idles the looper
        // until the adapter is set.
        TestHost.waitFor("MediaLoadTask", () -> albums.getAdapter() != null);
        assertEquals(3, albums.getCount());
        assertEquals("Pictures", albums.getItemAtPosition(2));
        // Three cells from four rows: the row without a file is not shown.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The album at position 2, labelled "Pictures", narrows the grid to one picture, which the
        // check below finds in the Screens folder.
        albums.setSelection(2);
        // Lays out once so the grid takes the new album's items before they are counted.
        cell(grid, 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        cell(grid, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        File picked = new File(data.getData().getPath());
        assertTrue(picked.exists() && picked.getParent().endsWith("/Screens"));

        // Hands the picker's result to main, which then starts the editor with the same Uri.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, data);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(InstaSizeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(data.getData(), editor.getData());
    }

    @Test
    public void savedGridOpensSelectsAndDeletes() throws Exception {
        TestHost.prepare(true);
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = TestHost.writeJpeg(new File(ShareUtils.picturesDir, "s" + i + ".jpg"), TestHost.picture(8, 8, Color.BLUE));
            // Times of 1e9, 2e9 and 3e9 ms make s2 the newest; the checks below show newest first,
            // so cell 0 is files[2] and cell 2 is files[0].
            files[i].setLastModified(1000000000L * (i + 1));
        }
        // Not a JPEG: the count of 3 below shows the grid leaves it out.
        new File(ShareUtils.picturesDir, "notes.txt").createNewFile();
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
        RecyclerView grid = saved.findViewById(R.id.recycler_saved);
        SavedImageAdapter adapter = (SavedImageAdapter) grid.getAdapter();
        assertEquals(3, adapter.getItemCount());

        cell(grid, 0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(saved).getNextStartedActivityForResult();
        assertEquals(SaveActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(files[2]), open.intent.getData());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, open.intent).setup().get();
        assertTrue(((ImageView) save.findViewById(R.id.img_saved)).getDrawable() != null);
        save.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser for a result; the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT, with the opened file's Uri as its stream.
        Intent send = shadowOf(save).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(open.intent.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        save.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        // A long click enters selection mode with cell 1 selected and shows the check mark in the
        // cell's parent.
        assertTrue(cell(grid, 1).performLongClick());
        assertEquals(View.VISIBLE, ((View) cell(grid, 1).getParent()).findViewById(R.id.imgSelect).getVisibility());
        // In selection mode a tap toggles the cell instead of opening it, so no activity starts.
        cell(grid, 0).performClick();
        assertNull(shadowOf(saved).getNextStartedActivityForResult());
        // The list follows grid order, not the order of picking: cell 1 was picked first, yet
        // files[2] from cell 0 comes first.
        assertEquals(Arrays.asList(files[2].getPath(), files[1].getPath()), adapter.getSelectedItems());
        cell(grid, 0).performClick();
        assertEquals(Arrays.asList(files[1].getPath()), adapter.getSelectedItems());

        Menu menu = ((Toolbar) saved.findViewById(R.id.toolbar)).getMenu();
        saved.onOptionsItemSelected(menu.findItem(R.id.menu_select_all));
        assertEquals(3, adapter.getSelectedItems().size());
        // The menu title changes through posted work, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select none", menu.findItem(R.id.menu_select_all).getTitle().toString());
        saved.onOptionsItemSelected(menu.findItem(R.id.menu_select_all));
        assertEquals(0, adapter.getSelectedCount());

        // Selects only cell 2, the oldest file files[0], so delete must remove that file alone.
        cell(grid, 2).performLongClick();
        saved.onOptionsItemSelected(menu.findItem(R.id.menu_delete));
        assertFalse(files[0].exists());
        assertTrue(files[1].exists() && files[2].exists());
        // Lays the grid out again so the deletion shows: two cells left and the selection cleared.
        cell(grid, 0);
        assertEquals(2, grid.getChildCount());
        assertEquals(0, adapter.getSelectedCount());
    }

    /**
     * Throws ClassCastException if the view holds anything but a BitmapDrawable; the tests compare
     * these bitmap objects with assertSame.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** NATIVE: there a same-size copy of a mutable bitmap is a new bitmap, so the filter result shows up. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterAppliesResetsAndDiscards() {
        TestHost.prepare(true);
        // FilterActivity takes its picture from the MainApplication cache, so the cache is filled
        // before the activity is built.
        MainApplication.setCachedBitmap(TestHost.picture(30, 20, Color.GREEN));
        final Bitmap original = MainApplication.getCachedBitmap();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ViewGroup choices = filter.findViewById(R.id.filter_container);
        final ImageView image = filter.findViewById(R.id.img_filter);
        assertEquals(Adjustment.items.size(), choices.getChildCount());
        assertSame(original, shown(image));

        Menu menu = ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu();
        // Round 0 applies choice 1 and then resets; round 1 applies it again and leaves it for
        // apply.
        for (int round = 0; round < 2; round++) {
            choices.getChildAt(1).performClick();
            assertTrue(choices.getChildAt(1).isSelected() && !choices.getChildAt(0).isSelected());
            // BitmapEffectTask makes the filtered bitmap off the main thread, so the test waits
            // until the shown object changes.
            TestHost.waitFor("BitmapEffectTask", () -> shown(image) != original);
            if (round == 0) {
                // Reset shows the very same original object again and moves the selection back to
                // choice 0.
                filter.onOptionsItemSelected(menu.findItem(R.id.menu_reset));
                assertSame(original, shown(image));
                assertTrue(choices.getChildAt(0).isSelected());
            }
        }
        Bitmap result = shown(image);
        filter.onOptionsItemSelected(menu.findItem(R.id.menu_apply));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertTrue(filter.isFinishing());
        Bitmap cached = MainApplication.getCachedBitmap();
        // Apply stores a new object in the cache with the shown result's pixels and the original
        // 30 px width.
        assertNotSame(original, cached);
        assertEquals(result.getPixel(5, 5), cached.getPixel(5, 5));
        assertEquals(30, cached.getWidth());

        FilterActivity discarded = Robolectric.buildActivity(FilterActivity.class).setup().get();
        discarded.onBackPressed();
        assertTrue(discarded.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());
        // Back discards: the cache keeps the object apply stored.
        assertSame(cached, MainApplication.getCachedBitmap());
    }
}
