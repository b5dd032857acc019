/*
 * Robolectric tests of MainActivity's home screen: the camera flow from the storage permission
 * through the capture intent to the editor launch, the store links behind rate, more apps and
 * share, and the two exit dialogs shown by back. Each test calls TestHost.prepare(false) before
 * building the activity and reads outcomes from the intents recorded on activity shadows.
 */
package com.dalmero.apps.instasquare;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** Home screen: the camera, rate, more apps, share and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Prefix of the store links the home and more-apps screens open; a package id is appended.
     */
    private static final String STORE = "market://details?id=";

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void cameraAsksStorageThenCapturesIntoTempFileAndOpensEditor() throws Exception {
        Application app = TestHost.prepare(false);
        // The controller is kept so the activity can be recreated while the camera is out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.lin_camera).performClick();
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // Before the permission is granted, whatever was started for result is not the capture.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());

        // The grant is recorded on the application shadow and then reported to the activity, as
        // the system would after its dialog.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(home.isFinishing());
        IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        File temp = new File(Environment.getExternalStorageDirectory(), "InstaSquare/temp");
        // Starting the capture creates exactly one file under InstaSquare/temp.
        assertEquals(1, temp.listFiles().length);
        // The camera writes its picture through the Uri it is handed.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri, so bytes written through the content resolver must end up
        // in that temp file.
        assertEquals("content", output.getScheme());
        byte[] picture = {1, 2, 3};
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        // The home screen is recreated while the camera is in front.
        home = controller.recreate().get();
        shadow = shadowOf(home);
        home.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(InstaSizeActivity.class.getName(), editor.getComponent().getClassName());
        File photo = new File(editor.getData().getPath());
        assertEquals(temp.listFiles()[0], photo);
        assertArrayEquals(picture, Files.readAllBytes(photo.toPath()));

        // A second capture adds a second temp file, and cancelling deletes only that one.
        home.findViewById(R.id.lin_camera).performClick();
        capture = shadow.getNextStartedActivityForResult();
        assertEquals(2, temp.listFiles().length);
        shadow.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new File[]{photo}, temp.listFiles());
    }

    @Test
    public void rateMoreAppsAndShareCarryStoreLinks() {
        TestHost.prepare(false);
        MainActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.lin_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE + "com.dalmero.apps.instasquare", rate.getDataString());

        View more = home.findViewById(R.id.moreapp);
        more.performClick();
        Intent moreApps = shadow.getNextStartedActivity();
        assertEquals(MoreApps.class.getName(), moreApps.getComponent().getClassName());
        MoreApps list = Robolectric.buildActivity(MoreApps.class, moreApps).setup().get();
        GridView grid = list.findViewById(R.id.moreapp);
        // The grid holds 15 entries; the last one's title and its click's store link are checked.
        assertEquals(15, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(14, null, grid);
        assertEquals("Baby Story Pics Pro - No Ads", ((TextView) cell.findViewById(R.id.mtext)).getText().toString());
        cell.performClick();
        assertEquals(STORE + "com.styalishapps.babystorypics.pro.noads", shadowOf(list).getNextStartedActivity().getDataString());

        // Share is the sibling right after more apps in the same row; it goes out as a text/plain
        // SEND wrapped in a chooser.
        ViewGroup row = (ViewGroup) more.getParent();
        row.getChildAt(row.indexOfChild(more) + 1).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dalmero.apps.instasquare"));
    }

    @Test
    public void backShowsEitherExitDialogWhoseButtonsKeepOrFinish() {
        TestHost.prepare(false);
        Set<String> seen = new HashSet<>();
        MainActivity home = home();
        // Each press shows one of two dialogs; presses repeat, up to 64, until both have been
        // seen, and the final assert fails if one never appears.
        for (int i = 0; i < 64 && seen.size() < 2; i++) {
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String positive = dialog.getButton(BUTTON_POSITIVE).getText().toString();
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            // The dialog whose positive button reads Rate Now pairs with Exit and names the app;
            // the other pairs with No and mentions exit.
            boolean rate = positive.equals("Rate Now");
            assertEquals(rate ? "Exit" : "No", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
            assertTrue(message, rate ? message.contains(home.getString(R.string.app_name)) : message.contains("exit"));
            // A dialog already tested is dismissed without clicking anything.
            if (!seen.add(positive)) {
                dialog.dismiss();
                continue;
            }
            // First the keeping button, neutral on the rate dialog and No on the other, must close
            // the dialog without finishing; the dialog is then reshown and the finishing button
            // must finish, after which a fresh home screen is built.
            dialog.getButton(rate ? BUTTON_NEUTRAL : BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing() || home.isFinishing());
            dialog.show();
            dialog.getButton(rate ? BUTTON_NEGATIVE : BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.isFinishing());
            home = home();
        }
        assertEquals(2, seen.size());
    }
}
