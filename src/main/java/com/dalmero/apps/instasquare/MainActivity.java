/*
 * Serves as the home screen. The camera, gallery and saved-images buttons may each first show a
 * full-screen interstitial ad and then run their action when it closes. Before launching, each of
 * them checks storage. A captured photo or a picked gallery image comes back through
 * onActivityResult and is passed to InstaSizeActivity as the intent's data Uri. cameraMode records
 * which of camera or gallery a click asked for, so onRequestPermissionsResult can resume that
 * action once permission is answered. photoPath carries the camera's output file across the round
 * trip, and a back press opens an exit dialog instead of leaving at once.
 */
package com.dalmero.apps.instasquare;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalmero.apps.instasquare.share.ShareUtils;
import com.dalmero.apps.instasquare.share.TempFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the image-capture intent. onActivityResult compares against it to know that
     * the result refers to the photo written to photoPath.
     */
    private static int cameraRequestCode = 1;
    public static String appId = "YOUR_APP_ID";
    /**
     * Set only by capturePhoto. It must still hold the capture path when the camera result comes
     * back, so it is kept in the saved instance state.
     */
    private String photoPath;
    /**
     * True for camera, false for gallery. The click handlers set it just before the permission
     * check, and onRequestPermissionsResult reads it to choose which action to resume after the
     * dialog.
     */
    private boolean cameraMode = true;
    private Handler handler = new Handler();
    /**
     * loadInterstitial replaces this with a new instance on each call, so the click handlers test
     * and show whichever instance was created most recently.
     */
    private InterstitialAd interstitialAd;
    private boolean interstitialShown = false;

    /**
     * Starts SaveActivity with request code 4. A RESULT_OK with that code matches no branch in
     * onActivityResult, so only the cleanup for non-OK results applies to it.
     */
    private void openSaveScreen(Uri imageFile) {
        if (imageFile != null) {
            Intent intent = new Intent(this, SaveActivity.class);
            intent.setData(imageFile);
            startActivityForResult(intent, 4);
        }
    }

    private void showSnackbar(String msg) {
        Snackbar.make(findViewById(R.id.fab_camera), msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void openEditor(Uri imageFile) {

        if (imageFile != null) {

            // The Uri travels as the intent data, which is where InstaSizeActivity has to read it.
            // A null Uri launches nothing.
            Intent intent = new Intent(this, InstaSizeActivity.class);
            intent.setData(imageFile);
            startActivity(intent);
        }
    }

    private AdView mAdView;

    /**
     * Builds a new InterstitialAd each time rather than reloading the old one, because an
     * interstitial is not shown twice. The click handlers call this from onAdClosed so that a
     * fresh ad is loading for the next click.
     */
    private void loadInterstitial() {

        // Create the InterstitialAd and set the adUnitId (interstitial ad unit ID).
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inst_placement));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Serves as the permission request code and goes up by one on every permission result.
     * onRequestPermissionsResult treats codes up to 31 as requests it may retry and larger codes
     * as final.
     */
    private int permissionRequests = 30;

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Unlike
     * requestStoragePermission, it never shows a dialog.
     */
    private boolean hasStoragePermission() {
        int status = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();
        if (status != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the permission is already held, so the caller can go ahead at once.
     * Otherwise it asks the system, using the current permissionRequests as the request code, and
     * returns false, leaving the action to onRequestPermissionsResult.
     */
    private boolean requestStoragePermission() {

        int status = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();

        if (status != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    this.permissionRequests);
            return false;
        }

        return true;
    }

    private void openCamera() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            capturePhoto();
        } else {
            this.showSnackbar("No storage found");
        }
    }

    /**
     * Trace with permissionRequests starting at 30: the first request uses code 30, and its result
     * raises the counter to 31. Since 30 is at most 31, requestStoragePermission runs again and
     * either opens the action if granted or asks with code 31. That result asks again with code
     * 32, and the result for 32 only checks the permission. A denying user therefore sees the
     * dialog up to three times, and since the counter never resets, later clicks use codes above
     * 31 and get no retry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionRequests++;

        if (requestCode > 31) {
            if (hasStoragePermission()) {
                if (this.cameraMode) {
                    openCamera();
                } else {
                    openGallery();
                }
            }
        } else {
            if (requestStoragePermission()) {
                if (this.cameraMode) {
                    openCamera();
                } else {
                    openGallery();
                }
            }
        }
    }

    private void showExitDialog() {

        // Chooses one of two dialogs with even odds: a rating prompt with Rate Now, Exit and
        // Cancel, or a plain Yes/No exit confirmation. Only the Exit and Yes buttons call finish.
        if (new Random().nextBoolean()) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thanks :)");
            builder.setMessage(String.format("If you like %s, Please take a moment to rate it." +
                    "Thanks for your support", getString(R.string.app_name)));
            builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Passes this app's own package name to the same helper that MoreApps uses for
                    // other packages.
                    ShareUtils.openLink(MainActivity.this, getPackageName());
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNeutralButton("Cancel", null);

            // runOnUiThread runs the block at once when called on the main thread, as it is from
            // onBackPressed; from any other thread it posts the block there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });

        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thanks :)");
            builder.setMessage("Do you want to exit ? ");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("No", null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }


    }

    /**
     * photoPath is set before the camera starts because onActivityResult rebuilds the image Uri
     * from this field rather than from the result intent. Any exception while creating the file or
     * starting the camera closes the screen through finish().
     */
    public void capturePhoto() {

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photo = ShareUtils.createTempFile();
                photoPath = photo.getAbsolutePath();
                // EXTRA_OUTPUT tells the camera app to write the full image into this file instead
                // of returning a small thumbnail in the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                startActivityForResult(intent, cameraRequestCode);
            } else {
                showSnackbar("No storage found");
            }

        } catch (Exception ex) {
            finish();
        }
    }

    public void openGallery() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The picked image comes back in onActivityResult under request code 2.
                startActivityForResult(new Intent(this, ImagePickerActivity.class), 2);
            } else {
                showSnackbar("No storage found");
            }


        } catch (Exception ex) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, under any request code, runs deleteEmptyFiles.
        // capturePhoto creates its temp file before the camera runs, so a cancelled capture
        // reaches this branch.
        if (resultCode != RESULT_OK) {
            TempFileManager.deleteEmptyFiles();
        } else {
            if (requestCode == 2) {
                // The picker places the chosen image's Uri in the result intent's data.
                openEditor(data.getData());
            } else if (requestCode == cameraRequestCode) {

                // The camera's result intent is not read here. The image is the file named by
                // photoPath, which onCreate restores if the screen was recreated in the meantime.
                openEditor(Uri.fromFile(new File(photoPath)));
            } else if (requestCode == 3) {
                if (data != null && data.getData() != null) {
                    openSaveScreen(data.getData());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it only leaves through the dialog buttons that
        // call finish().
        showExitDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        // Restored before any click can start a new capture, so a camera result that arrives after
        // recreation still finds its path.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        this.mAdView = this.findViewById(R.id.adView);

        // Emulators and the listed test device receive test ads for the banner. The interstitial
        // request built in loadInterstitial lists no test devices.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                addTestDevice("YOUR_TEST_DEVICE_ID").
                build();
        this.mAdView.loadAd(adRequest);

        loadInterstitial();


        // Initialised before the click handlers below are attached, and cleared in onDestroy once
        // the screen is finishing.
        TempFileManager.init(this);
        findViewById(R.id.lin_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When an ad is ready, the action waits for onAdClosed. In either case cameraMode
                // is set before the permission check, so a later permission result resumes the
                // camera.
                if (interstitialAd.isLoaded()) {
                    // The listener is set on this instance just before show. loadInterstitial
                    // inside onAdClosed then swaps the field to a fresh ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitial();
                            cameraMode = true;
                            if (requestStoragePermission()) {
                                openCamera();
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    cameraMode = true;
                    if (requestStoragePermission()) {
                        openCamera();
                    }
                }

            }
        });

        findViewById(R.id.lin_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitial();
                            cameraMode = false;
                            if (requestStoragePermission()) {
                                openGallery();
                            }
                        }
                    });
                    interstitialAd.show();

                } else {
                    cameraMode = false;
                    if (requestStoragePermission()) {
                        openGallery();
                    }
                }
            }
        });

        findViewById(R.id.lin_saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No permission request is made here. Only the storage mount state is checked
                // before SavedActivity starts with request code 200, whose OK result matches no
                // branch in onActivityResult.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitial();
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                startActivityForResult(new Intent(MainActivity.this,
                                        SavedActivity.class), 200);
                            } else {
                                showSnackbar("No storage found");
                            }
                        }
                    });
                    interstitialAd.show();
                } else {

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        startActivityForResult(new Intent(MainActivity.this,
                                SavedActivity.class), 200);
                    } else {
                        showSnackbar("No storage found");
                    }
                }
            }
        });

        findViewById(R.id.lin_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.openLink(MainActivity.this, getPackageName());
            }
        });

        findViewById(R.id.moreapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreApps.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, and stores null when no capture has happened yet.
        outState.putString("photoPath", photoPath);
    }

    /**
     * Public and taking a View, which is the signature a layout's onClick attribute can bind to.
     */
    public void onShare(View view) {
        ShareUtils.shareApp(this);
    }

    /**
     * mAdView is null if the layout has no adView. It is destroyed before super.onDestroy().
     * Temp files go only when the screen is left for good: a screen destroyed to be recreated
     * may still get the camera's picture.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            TempFileManager.clear();
        }
        this.interstitialShown = false;
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner pauses and resumes with the screen, using the same null check as onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
