/*
 * Saves the current edited image to the gallery and then leaves the editor or opens the save
 * screen. onPreExecute runs on the UI thread: it captures the container's drawing cache as a
 * square bitmap and shows a progress dialog. doInBackground writes that bitmap through
 * BitmapDecoder.saveToGallery under a name built from the current date and time. onPostExecute
 * dismisses the dialog and acts on the returned path.
 */
package com.dalmero.apps.instasquare.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalmero.apps.instasquare.InstaSizeActivity;
import com.dalmero.apps.instasquare.MainApplication;
import com.dalmero.apps.instasquare.SaveActivity;

import java.io.File;

public class SaveImageTask extends AsyncTask {
    private final InstaSizeActivity activity;
    private final FrameLayout container;
    private Bitmap bitmap;
    /**
     * The flag is computed once at construction from the running SDK level.
     */
    private boolean honeycombOrLater;
    private ProgressDialog progressDialog;
    /**
     * Chosen by the caller: true finishes the activity after a successful save, false opens
     * SaveActivity on the saved file.
     */
    boolean finishAfterSave;

    public SaveImageTask(InstaSizeActivity activity, FrameLayout container, boolean finishAfterSave) {
        this.activity = activity;
        // The flag is passed to saveToGallery.
        honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        this.container = container;

        this.finishAfterSave = finishAfterSave;
    }


    protected String saveBitmap(Void... params) {
        // No captured bitmap, for example when the container was null, yields a null path, and
        // onSaved shows the error toast.
        if (bitmap == null) {
            return null;
        } else {
            // One timestamp feeds both the file name and the value passed to saveToGallery, so the
            // two match.
            long currentTimeMillis = System.currentTimeMillis();
            return BitmapDecoder.getInstance().saveToGallery(activity, activity.getContentResolver(), "image_" + DateFormat.format("yyyy-MM-dd_kk.mm.ss", currentTimeMillis).toString(), currentTimeMillis, ShareUtils.picturesDir, bitmap, honeycombOrLater);
        }
    }

    protected void onSaved(String path) {
        super.onPostExecute(path);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (path == null) {
            // A null path is the only failure signal here, so both a missing bitmap and a failed
            // save end at this toast.
            Toast.makeText(activity, "Problem found", Toast.LENGTH_LONG).show();
        } else {
            if(finishAfterSave) {
                activity.finish();
            } else {
                Intent intent = new Intent(activity, SaveActivity.class);
                intent.setData(Uri.fromFile(new File(path)));
                // Request code 5 is what the activity's onActivityResult will receive for this
                // screen.
                activity.startActivityForResult(intent, 5);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.saveBitmap();
    }

    @Override
    protected void onPostExecute(Object data) {
        this.onSaved((String) data);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Captures the container's drawing cache as a square bitmap on the UI thread.
        if (bitmap == null) {
            if (container != null) {
                this.container.setDrawingCacheEnabled(true);
                // The old cache is destroyed before rebuilding, so a stale image from an earlier
                // capture is not reused.
                this.container.destroyDrawingCache();
                this.container.buildDrawingCache();
                // Both sides are set to the screen height, so the saved image is square whatever
                // the container's aspect ratio.
                this.bitmap = Bitmap.createScaledBitmap(this.container.getDrawingCache(), MainApplication.screenHeight, MainApplication.screenHeight, true);
                this.container.setDrawingCacheEnabled(false);
            }
        }
        // Shown after the capture, so the dialog itself is not drawn into the saved bitmap;
        // onSaved dismisses it.
        progressDialog = ProgressDialog.show(activity, null, "Saving image ...", false);
    }
}
