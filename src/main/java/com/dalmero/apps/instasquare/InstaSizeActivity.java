/*
 * Loads the picture named by the launching intent's URI, decodes it on a background thread and
 * shows it in a square InstaSizeView over a blurred copy of itself. The user then opens one tool
 * at a time: transforms, backgrounds, effect thumbnails, vignette or stickers. Adjust and Filter
 * run in separate activities, with the bitmap passed both ways through MainApplication's cached
 * bitmap. currentMode and atRoot record the open tool; closeTools tears that tool down and returns
 * to NONE, and each mode change refreshes the options menu, whose items depend on currentMode.
 * Some actions show an interstitial ad first, and a new one is loaded after each close; saving
 * renders canvasContainer through SaveImageTask.
 */
package com.dalmero.apps.instasquare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.filter.FilterThumbnailTask;
import com.dalmero.apps.instasquare.tasks.effects.ImageEffects;
import com.dalmero.apps.instasquare.share.BitmapDecoder;
import com.dalmero.apps.instasquare.share.SaveImageTask;
import com.dalmero.apps.instasquare.share.ShareUtils;
import com.dalmero.apps.instasquare.share.TempFileManager;
import com.dalmero.apps.instasquare.size.InstaSizeView;
import com.dalmero.apps.instasquare.size.VoidCallback;
import com.dalmero.apps.instasquare.size.background.AssetBackground;
import com.dalmero.apps.instasquare.size.background.Background;
import com.dalmero.apps.instasquare.size.background.BackgroundList;
import com.dalmero.apps.instasquare.size.background.BackgroundPickerView;
import com.dalmero.apps.instasquare.size.background.ColorBackground;
import com.dalmero.apps.instasquare.size.background.GradientBackground;
import com.dalmero.apps.instasquare.sticker.StickerBar;
import com.dalmero.apps.instasquare.sticker.StickerManager;
import com.dalmero.apps.instasquare.view.BackgroundItemView;

import java.io.InputStream;
import java.util.List;

public class InstaSizeActivity extends AppCompatActivity {
    /**
     * Holds whichever picker bar is open, either the background picker or the sticker bar, below
     * the canvas.
     */
    private LinearLayout extraContainer;
    private View loadingView;
    private FrameLayout canvasContainer;
    private HorizontalScrollView optionsScroll;
    private LinearLayout optionsContainer;
    private LinearLayout seekBarContainer;
    private SeekBar blurSeekBar;

    private InstaSizeView sizeView;
    private BackgroundPickerView backgroundView;
    private StickerBar stickerBar;
    private ActionBar actionBar;
    private View toolContainer;

    private int screenHeight, screenWidth;

    /**
     * Background decoder started by loadImage; onDestroy interrupts it if it is still alive.
     */
    private Thread loadThread;

    private String[] titles = new String[]{"Photo Editor", "PIP camera", "Mirror Effect"};

    /**
     * The index of each name is the tile's tag and the case number in applyBackgroundOption;
     * backgroundLabels uses the same indices.
     */
    public static String[] backgroundFileNames = new String[]{
            "color.png", "gradient.png",
            "materials.png", "decoration.png",
            "texture.png", "shadow.png", "blur.png",
            "10_digree_white.png", "10_digree_blur.png"};

    public static String[] backgroundLabels = new String[]{
            "Color", "Gradient", "Materials", "Decoration", "Texture", "Shadow", "Blur", "Inclined White", "Inclined Blur"
    };

    /**
     * The order matches applyTransform's cases: index 0 centres, 1 fills, 2 and 3 rotate by +90
     * and -90, 4 passes 180 to flip and 5 passes 0. Icons load from images/edit/<name>.png.
     */
    public static String[] editIconNames = new String[]{"mode_square", "mode_fill", "rotate_left", "rotate_right", "flip_horizontal", "flip_vertical"};

    private InterstitialAd interstitialAd;
    /**
     * Click handler for the background tiles built by showBackgroundOptions; the tag is the tile's
     * index in backgroundFileNames.
     */
    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();

            // If a cast here fails, the exception is swallowed, so only the selection marking is
            // skipped; the option below is still applied.
            try {
                clearOptionSelection();
                ((BackgroundItemView) view).setSelected(true);

                // The shadow tile's icon is changed before toggleShadow runs, so it shows the
                // state the toggle is about to produce: while the shadow is on, the plain icon
                // appears because the click turns it off.
                if (position == 5) {
                    ((BackgroundItemView) view).setImage(shadowEnabled ? "images/background/shadow.png" : "images/background/shadow_pressed.png");
                }

            } catch (Exception e) {

            }

            applyBackgroundOption(position);
            view.setBackgroundColor(ContextCompat.getColor(InstaSizeActivity.this, R.color.colo_selected));
        }
    };

    /**
     * Runs the background option at a tile index; -1 does nothing. The seek bar is hidden first
     * and only the blur option (6) shows it again.
     */
    private void applyBackgroundOption(final int position) {
        if (position != -1) {
            seekBarContainer.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    showBackgroundPicker(BackgroundList.TYPE_FRESH);
                    break;
                case 1:
                    showBackgroundPicker(BackgroundList.TYPE_GRADIENT);
                    break;
                case 2:
                    showBackgroundPicker(BackgroundList.TYPE_MATERIAL);
                    break;
                case 3:
                    showBackgroundPicker(BackgroundList.TYPE_DECORATION);
                    break;
                case 4:
                    showBackgroundPicker(BackgroundList.TYPE_TEXTURE);
                    break;
                case 5:
                    toggleShadow();
                    break;
                case 6:
                    seekBarContainer.setVisibility(View.VISIBLE);
                    toolContainer.setVisibility(View.VISIBLE);
                    blurSeekBar.setMax(100);
                    // Progress is the radius times 4, the inverse of the 0.25 factor in
                    // onStopTrackingTouch. For example, radius 15 gives progress 60, and the
                    // maximum of 100 maps back to 25, the top of blurBitmap's clamp.
                    blurSeekBar.setProgress((int) (blurRadius * 4));
                    sizeView.setSquareBackground(blurBitmap(sourceBitmap, blurRadius));
                    break;
                case 7:
                    // Tilted picture with a shadow
                    sizeView.reset(new VoidCallback() {
                        @Override
                        public void call() {
                            sizeView.setShadow(15);
                            shadowEnabled = true;
                            sizeView.setRotateDegree(10.0F);
                            sizeView.zoomBy(0.85F);
                        }
                    });
                    break;
                case 8:
                    // Tilted picture with a shadow over a blurred background
                    sizeView.reset(new VoidCallback() {
                        @Override
                        public void call() {
                            sizeView.setShadow(15);
                            shadowEnabled = true;
                            // The fixed radius 15 also becomes blurRadius, because blurBitmap
                            // stores the radius it uses.
                            sizeView.setSquareBackground(blurBitmap(sourceBitmap, 15.0F));
                            sizeView.setRotateDegree(10.0F);
                            sizeView.zoomBy(0.85F);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * INVALID is only the value before the first closeTools, which sets NONE. EFFECT and NONE
     * decide the menu items, and the reset item skips VIGNETTE.
     */
    private enum EditMode {
        INVALID, NONE, EDIT, EFFECT, BACKGROUND, VIGNETTE, STICKER
    }

    private EditMode currentMode = EditMode.INVALID;

    /**
     * The last radius passed through blurBitmap, clamped to 1–25; it seeds the seek bar when a
     * picture loads or the blur option opens.
     */
    private float blurRadius = 15.0f;
    private View.OnClickListener transformClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            applyTransform(position);
        }
    };
    /**
     * Package opened by onEditor through ShareUtils.openLink.
     */
    private String editorPackage = "com.lifestyle.photo.editor.app";
    private String[] appPackages = new String[]{"com.lifestyle.photo.editor.app", "com.lifestyle.pip.camera.effects",
            "com.lifestyle.mirror.photo.effects"};

    /**
     * Applies the transform at an icon index from editIconNames; -1, which showEditOptions passes,
     * does nothing.
     */
    private void applyTransform(int position) {
        if (position != -1) {
            switch (position) {
                case 0:
                    sizeView.centerPicture();
                    break;
                case 1:
                    sizeView.fillPicture();
                    break;
                case 2:
                    sizeView.rotateBy(90);
                    break;
                case 3:
                    sizeView.rotateBy(-90);
                    break;
                case 4:
                    sizeView.flip(180);
                    break;
                case 5:
                    sizeView.flip(0);
                    break;
            }
        }
    }

    /**
     * Click handler for the effect thumbnails. The tag is the thumbnail's index, and it also
     * indexes Adjustment.items.
     */
    private View.OnClickListener effectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            clearOptionSelection();
            view.setBackgroundColor(ContextCompat.getColor(InstaSizeActivity.this, R.color.colo_selected));
            // The first thumbnail first restores the unfiltered bitmap and hides the seek bar,
            // then falls through to show Adjustment.items.get(0) like any other index.
            if (position == 0) {

                seekBarContainer.setVisibility(View.GONE);
                sizeView.restoreBitmap();
            }

            if (position < 100) {
                sizeView.showEffect(Adjustment.items.get(position), null);
            }
        }
    };

    /**
     * Opens a fresh picker for one background type. removeAllViews clears every child of
     * extraContainer, including a sticker bar if one is there.
     */
    private void showBackgroundPicker(int type) {
        if (backgroundView != null) extraContainer.removeAllViews();
        currentMode = EditMode.BACKGROUND;
        backgroundView = new BackgroundPickerView(this, type);
        extraContainer.addView(backgroundView);

        backgroundView.setOnBgChangedListener(new BackgroundPickerView.BackgroundListener() {
            @Override
            public void onBackPressed(int type) {
                // Only the picker is removed; currentMode stays BACKGROUND, so the option tiles
                // remain usable.
                extraContainer.removeView(backgroundView);
                clearOptionSelection();
                backgroundView = null;
            }

            @Override
            public void onRotationChanged(int type, float hueValue) {
                // The hue slider only affects gradients: the hue is stored, then applied as a
                // colour filter.
                if (type == BackgroundList.TYPE_GRADIENT) {
                    sizeView.setHueValue(hueValue);
                    sizeView.applyColorFilter();
                }
            }

            @Override
            public void onItemSelected(int type, Background item) {
                // The casts rely on the item class matching type: gradient items are
                // GradientBackground, fresh colours ColorBackground, and every type from
                // TYPE_NEW up AssetBackground.
                if (type == BackgroundList.TYPE_GRADIENT) {
                    sizeView.setSquareBackground(((GradientBackground) item).toDrawable());
                } else if (type == BackgroundList.TYPE_FRESH) {
                    sizeView.setSquareBackground(new ColorDrawable(((ColorBackground) item).getColor()));
                } else if (type >= BackgroundList.TYPE_NEW) {
                    sizeView.setSquareBackground(((AssetBackground) item).toBitmapDrawable());
                }
            }

            @Override
            public void onItemChanged(int type, Background item) {
                // A different gradient starts again at hue 0 before it is drawn.
                if (type == BackgroundList.TYPE_GRADIENT) {
                    sizeView.setHueValue(0);
                    sizeView.setSquareBackground(((GradientBackground) item).toDrawable());
                }
            }
        });
    }

    /**
     * Builds a new InterstitialAd and starts loading it. This runs at creation and after each ad
     * is closed, so the ad shown next is a fresh one.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inst_placement));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Stores the URI, closes any tool and sizes the canvas as a square of screen width minus
     * dpToPx(20). For example, if that yields 60 px on a 1080-px-wide screen, the canvas is
     * 1020×1020.
     */
    private void loadImage(final Uri uri) {
        imageUri = uri;
        closeToolsAndRestore();

        int canvasSize = (int) (screenWidth - MainApplication.dpToPx(20));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasSize, canvasSize);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        canvasContainer.setLayoutParams(params);

        // Decode the picture off the UI thread
        loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The previous bitmap is still drawn by the view, so it is recycled on the UI
                    // thread once the view shows the new one.
                    final Bitmap previousBitmap = sourceBitmap;
                    // While the decode runs, sourceBitmap is null, so the reset and blur paths
                    // that read it see no picture; the old one stays reachable only through
                    // previousBitmap.
                    sourceBitmap = null;
                    System.gc();
                    // Both decode bounds are MainApplication.screenHeight, not this activity's own
                    // screen fields.
                    sourceBitmap = BitmapDecoder.getInstance().decode(InstaSizeActivity.this, imageUri, MainApplication.screenHeight, MainApplication.screenHeight);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Views are touched only while the activity is not finishing; a null
                            // decode result shows the failure message instead.
                            if (!isFinishing() && sourceBitmap != null) {
                                loadingView.setVisibility(View.GONE);
                                sizeView.setPictureImageBitmap(sourceBitmap);
                                if (previousBitmap != null && !previousBitmap.isRecycled()) {
                                    previousBitmap.recycle();
                                }
                                // The new picture gets a blurred background at the current
                                // blurRadius, with the seek bar set to match.
                                blurSeekBar.setProgress((int) (blurRadius * 4));
                                sizeView.setSquareBackground(blurBitmap(sourceBitmap, blurRadius));
                            } else if (!isFinishing()) {
                                showLoadFailed();
                            }
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadFailed();
                        }
                    });
                }
            }
        };
        loadThread.start();

    }

    /**
     * The picture could not be read: the loading overlay goes and the user is told.
     */
    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, "Problem found", Toast.LENGTH_LONG).show();
    }

    /**
     * Request code 2 is handled in onActivityResult, which loads the returned URI.
     */
    private void pickImage() {
        startActivityForResult(new Intent(this, ImagePickerActivity.class), 2);
    }

    /**
     * Opens the sticker bar. StickerManager.container is static and points at the rel_sticker
     * layer. While the bar is open, sizeView is disabled and rel_sticker enabled; onDismissed
     * reverses both.
     */
    private void showStickers() {
        if (stickerBar != null) extraContainer.removeAllViews();
        StickerManager.container = findViewById(R.id.rel_sticker);
        stickerBar = StickerBar.create(this);
        extraContainer.addView(stickerBar);
        stickerBar.setOnStickerEvent(new StickerBar.OnStickerEventListener() {
            @Override
            public void onDismissed() {
                extraContainer.removeView(stickerBar);
                stickerBar = null;
                sizeView.setEnabled(true);
                if (StickerManager.container != null)
                    StickerManager.container.setClickable(false);
                findViewById(R.id.rel_sticker).setEnabled(false);
            }
        });
        sizeView.setEnabled(false);
        findViewById(R.id.rel_sticker).setEnabled(true);
    }

    /**
     * Fills the option strip with one square tile per background, each screenHeight/10 pixels wide
     * (192 px on a 1920-px-high screen). All tiles share one LayoutParams instance.
     */
    private void showBackgroundOptions() {

        if (optionsContainer != null) {
            optionsContainer.removeAllViews();
            int itemSize = screenHeight / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            for (int i = 0; i < backgroundFileNames.length; i++) {
                BackgroundItemView itemView = new BackgroundItemView(this);
                optionsContainer.addView(itemView);
                // The shadow tile is drawn pressed while the shadow is on, so the strip matches
                // shadowEnabled when it is rebuilt.
                if (i == 5 && shadowEnabled) {
                    itemView.setImageAndLabel("images/background/shadow_pressed.png", backgroundLabels[i]);
                } else {
                    itemView.setImageAndLabel("images/background/" + backgroundFileNames[i], backgroundLabels[i]);
                }
                itemView.setLayoutParams(params);
                itemView.setTag(i);
                itemView.setOnClickListener(backgroundClickListener);
            }
            optionsScroll.scrollTo(0, 0);
            seekBarContainer.setVisibility(View.GONE);
            optionsScroll.setVisibility(View.VISIBLE);
            toolContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the option strip with the transform icons in editIconNames order, each the same size
     * as the background tiles.
     */
    private void showEditOptions() {

        if (optionsContainer != null) {
            optionsContainer.removeAllViews();
            int itemSize = screenHeight / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            for (int i = 0; i < editIconNames.length; i++) {
                ImageButton button = new ImageButton(this);

                // An icon that fails to load leaves its button without an image, but the button is
                // still added and clickable.
                try (InputStream in = getAssets().open("images/edit/" + editIconNames[i] + ".png")) {
                    button.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (Exception e) {

                }

                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                optionsContainer.addView(button);
                setViewBackground(button, ContextCompat.getDrawable(this, R.drawable.pip_selector));
                button.setLayoutParams(params);
                button.setTag(i);
                button.setOnClickListener(transformClickListener);
            }
            optionsScroll.scrollTo(0, 0);
            seekBarContainer.setVisibility(View.GONE);
            optionsScroll.setVisibility(View.VISIBLE);
            toolContainer.setVisibility(View.VISIBLE);
            applyTransform(-1);
        }
    }

    private boolean shadowEnabled = false;

    /**
     * Switches the picture's shadow between 15 and 0. The two zoom factors are reciprocals (0.99 ×
     * 1.010101 ≈ 1.0), so turning it on and off returns the picture to its former scale.
     */
    private void toggleShadow() {
        if (shadowEnabled) {
            sizeView.setShadow(0);
            sizeView.zoomBy(1.01010100F);
            sizeView.postInvalidate();
            shadowEnabled = false;
        } else {
            sizeView.setShadow(15);
            sizeView.zoomBy(0.99F);
            sizeView.postInvalidate();
            shadowEnabled = true;
        }

    }

    /**
     * True when no tool is open; the back button then asks whether to exit instead of closing a
     * tool.
     */
    private boolean atRoot = true;

    /**
     * Commits the previewed effect with saveCurrent; only the Apply menu item calls this.
     */
    private void applyEffect() {
        sizeView.saveCurrent();
    }

    private void closeToolsAndRestore() {
        closeTools(true);
    }

    /**
     * At the root, back asks to exit; inside a tool it closes the tool, restores the preview and
     * resets the title.
     */
    @Override
    public void onBackPressed() {
        if (atRoot) {
            confirmExit();
        } else {
            closeToolsAndRestore();
            if (actionBar != null) actionBar.setTitle("Insta Square");
        }
    }

    /**
     * Removes the selected highlight from the tool buttons by giving every LinearLayout child of
     * the effects row the selector drawable again; children of other types are left alone.
     */
    private void refreshEffectHighlights() {
        LinearLayout layout = findViewById(R.id.lin_effects_scroll_container_view);
        if (layout.getChildCount() > 0) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View view = layout.getChildAt(i);
                if (view != null) {
                    if (view instanceof LinearLayout) {
                        setViewBackground(view, ContextCompat.getDrawable(this, R.drawable.pip_selector));
                    }
                }
            }
        }
    }

    /**
     * Tears down only the tool that matches currentMode, then always hides the tool area, empties
     * the option strip and returns to NONE at root. With restore true, an open effect preview is
     * reverted and the menu is refreshed.
     */
    private void closeTools(boolean restore) {
        if (currentMode == EditMode.EFFECT) {
            // The thumbnail task's resources are released whenever the effects tool closes,
            // whatever the restore flag.
            FilterThumbnailTask.release();
            if (restore)
                sizeView.restoreBitmap();
        }

        if (stickerBar != null && currentMode == EditMode.STICKER) {
            stickerBar.dismiss();
            extraContainer.removeView(stickerBar);
            sizeView.setEnabled(true);
            clearOptionSelection();
            stickerBar = null;
        }

        if (backgroundView != null && currentMode == EditMode.BACKGROUND) {
            backgroundView.clearThumbs();
            extraContainer.removeView(backgroundView);
            clearOptionSelection();
            backgroundView = null;
        }

        currentMode = EditMode.NONE;
        toolContainer.setVisibility(View.GONE);
        seekBarContainer.setVisibility(View.GONE);
        optionsScroll.setVisibility(View.GONE);
        optionsContainer.removeAllViews();
        atRoot = true;
        refreshEffectHighlights();

        // Callers passing false refresh the menu themselves after setting the new mode.
        if (restore) {
            ActivityCompat.invalidateOptionsMenu(this);
        }
    }

    /**
     * Unmarks every item in the option strip: background tiles through setSelected(false), other
     * buttons by resetting the selector drawable.
     */
    private void clearOptionSelection() {
        if (optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                View view = optionsContainer.getChildAt(i);
                if (view != null) {
                    if (view instanceof BackgroundItemView) {
                        ((BackgroundItemView) view).setSelected(false);
                    } else {
                        setViewBackground(view, ContextCompat.getDrawable(this, R.drawable.pip_selector));
                    }
                }
            }
        }
    }

    private Uri imageUri;
    /**
     * The decoded original. Blurred backgrounds and the reset item start from it, and reset works
     * on a copy so that this bitmap stays unchanged.
     */
    private Bitmap sourceBitmap = null;
    private boolean vignetteEnabled = false;

    /**
     * Finishes at once when the intent carries no URI; otherwise it shows the loading overlay and
     * starts the decode. The screen size is read once here and used to size the canvas and the
     * option tiles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size);
        initAds();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Insta Square");
        }
        extraContainer = findViewById(R.id.container_extra);
        loadingView = findViewById(R.id.linLoading);
        canvasContainer = findViewById(R.id.relview);
        sizeView = findViewById(R.id.sizeView);
        optionsScroll = findViewById(
                R.id.mirror_group_scroll_view);
        optionsContainer = findViewById(
                R.id.mirror_group_scroll_container_view);

        seekBarContainer = findViewById(R.id.seekbar_conainer);
        blurSeekBar = findViewById(R.id.seekbar_blur);
        toolContainer = findViewById(R.id.lin_container);
        toolContainer.setVisibility(View.GONE);
        seekBarContainer.setVisibility(View.GONE);
        optionsScroll.setVisibility(View.GONE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // The blur is redone only when the finger lifts and only in background mode;
                // progress 40, for example, gives radius 10.
                if (currentMode == EditMode.BACKGROUND) {
                    sizeView.setSquareBackground(blurBitmap(sourceBitmap, 0.25f * seekBar.getProgress()));
                }
            }
        });
        if (getIntent().getData() != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadImage(getIntent().getData());
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_size, menu);
        return true;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    /**
     * Interrupts a running decode and recycles the original. Exceptions are swallowed, so
     * super.onDestroy is still reached.
     */
    @Override
    protected void onDestroy() {
        try {
            if (loadThread != null && loadThread.isAlive()) {
                loadThread.interrupt();
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = null;
            System.gc();

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * The current bitmap goes to AdjustActivity through MainApplication's cache; request code 3
     * reads the result back in onActivityResult.
     */
    public void onAdjust(View view) {
        closeToolsAndRestore();
        Bitmap bitmap = sizeView.getBitmap();
        if (bitmap != null) {
            MainApplication.setCachedBitmap(bitmap);
            startActivityForResult(new Intent(this, AdjustActivity.class), 3);
        }
    }

    public void onEdit(View view) {
        closeToolsAndRestore();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.colo_selected));
        atRoot = false;
        currentMode = EditMode.EDIT;
        if (actionBar != null) actionBar.setTitle("Edit");
        showEditOptions();
    }

    public void onEditor(View view) {
        ShareUtils.openLink(this, editorPackage);
    }

    /**
     * Opens effects mode without restoring the preview and refreshes the menu so that Apply and
     * Reset appear. FilterThumbnailTask builds previews from the URI and the current bitmap;
     * showEffectThumbnails lays out any list of thumbnails it receives.
     */
    public void onEffects(View v) {
        closeTools(false);
        atRoot = false;
        currentMode = EditMode.EFFECT;
        ActivityCompat.invalidateOptionsMenu(this);
        if (actionBar != null) actionBar.setTitle("Effects");
        v.setBackgroundColor(ContextCompat.getColor(this, R.color.colo_selected));
        FilterThumbnailTask.load(this, imageUri, sizeView.getBitmap(), false);
    }

    /**
     * A loaded ad is shown but not waited for: FilterActivity starts right away, and the next ad
     * is loaded only when this one closes.
     */
    public void onFilter(View v) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    initAds();
                }
            });
            interstitialAd.show();
        }
        closeToolsAndRestore();
        Bitmap bitmap = sizeView.getBitmap();
        if (bitmap != null) {
            MainApplication.setCachedBitmap(bitmap);
            startActivityForResult(new Intent(this, FilterActivity.class).setData(imageUri), 3);
        }
    }

    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_change) {
            pickImage();
            return true;
        }

        if (id == R.id.menu_save) {
            save(false);
            return true;
        }

        if (id == R.id.menu_apply) {
            // The effect is saved before closing because closeToolsAndRestore in EFFECT mode calls
            // restoreBitmap.
            if (currentMode == EditMode.EFFECT) {
                applyEffect();
                closeToolsAndRestore();
                if (actionBar != null) actionBar.setTitle("Insta Square");
            }
            return true;
        }

        // In effects mode, reset clicks the first thumbnail, which restores the unfiltered bitmap.
        // Outside effects and vignette it clears the view, recycles the cached bitmap and puts
        // back a mutable copy of the original, or reloads from the URI when the original is gone.
        if (id == R.id.menu_reset) {
            if (currentMode == EditMode.EFFECT) {

                if (optionsContainer.getChildCount() > 0) {
                    optionsContainer.getChildAt(0).performClick();
                }
            } else if (currentMode != EditMode.VIGNETTE) {

                sizeView.clear();
                MainApplication.recycleCachedBitmap(sizeView.getBitmap());
                System.gc();
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sizeView.setBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true), true);
                    sizeView.reset(new VoidCallback() {
                        @Override
                        public void call() {
                            shadowEnabled = false;
                        }
                    });
                } else {
                    loadImage(imageUri);
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Effects mode shows Apply and Reset and hides Change and Save. NONE shows Reset, Change and
     * Save, and every other mode shows only Change and Save.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isEffect = currentMode == EditMode.EFFECT;
        menu.findItem(R.id.menu_apply).setVisible(isEffect);
        menu.findItem(R.id.menu_reset).setVisible(isEffect || currentMode == EditMode.NONE);
        menu.findItem(R.id.menu_change).setVisible(!isEffect);
        menu.findItem(R.id.menu_save).setVisible(!isEffect);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * As in onFilter, a loaded ad is shown without waiting, and the sticker tool opens straight
     * away.
     */
    public void onSticker(View view) {


        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    initAds();
                }
            });
            interstitialAd.show();
        }

        closeTools(false);
        view.setBackgroundColor(ContextCompat.getColor(InstaSizeActivity.this, R.color.colo_selected));
        currentMode = EditMode.STICKER;
        atRoot = false;
        showStickers();
        ActivityCompat.invalidateOptionsMenu(this);

        if (actionBar != null) actionBar.setTitle("Stickers");
    }


    /**
     * Save & Exit passes true to save, Exit finishes without saving, and Cancel only dismisses the
     * dialog.
     */
    private void confirmExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?");
        builder.setMessage("Do you want save before exit?");
        builder.setPositiveButton("Save & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save(true);
            }

        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNeutralButton("Cancel", null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();

            }
        });

    }

    /**
     * When an ad is loaded, closing tools and saving both wait until the ad closes; otherwise they
     * happen at once. SaveImageTask renders canvasContainer, and andExit is passed on to it.
     */
    private void save(final boolean andExit) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    initAds();
                    closeToolsAndRestore();
                    new SaveImageTask(InstaSizeActivity.this, canvasContainer, andExit).execute();
                }
            });
            interstitialAd.show();
        } else {
            closeToolsAndRestore();
            new SaveImageTask(InstaSizeActivity.this, canvasContainer, andExit).execute();
        }

    }

    /**
     * Returns a blurred copy of srcBitmap, or null for null input. The radius is clamped to 1–25
     * (0 becomes 1, 40 becomes 25) and stored in blurRadius. RenderScript's intrinsic blur is used
     * on API 17 and later, ImageEffects before that.
     */
    public synchronized Bitmap blurBitmap(Bitmap srcBitmap, float radius) {
        try {
            // isBlurring is checked on top of synchronized; when it is already set, the input is
            // returned unblurred.
            if (!isBlurring) {
                isBlurring = true;
                if (srcBitmap == null) {
                    isBlurring = false;
                    return null;
                }

                if (radius <= 0) {
                    radius = 1.0f;
                } else if (radius > 25) {
                    radius = 25.0f;
                }

                blurRadius = radius;

                Bitmap resultBitmap;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    RenderScript rs = RenderScript.create(this);
                    try {
                        Allocation input = Allocation.createFromBitmap(rs, srcBitmap);
                        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(
                                rs, input.getElement());
                        intrinsicBlur.setRadius(radius);

                        intrinsicBlur.setInput(input);

                        // The output has the same size and config as the source, so the view can
                        // use it in the same place.
                        resultBitmap = Bitmap.createBitmap(
                                srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig()
                        );
                        Allocation output = Allocation.createFromBitmap(rs, resultBitmap);
                        intrinsicBlur.forEach(output);

                        output.copyTo(resultBitmap);
                    } finally {
                        // A new RenderScript context is created for every call and destroyed
                        // here, also when the blur fails.
                        rs.destroy();
                    }


                } else {
                    resultBitmap = ImageEffects.getInstance().blur(srcBitmap, (int) radius);
                }
                isBlurring = false;
                return resultBitmap;
            }
        } catch (OutOfMemoryError e) {
            isBlurring = false;
            return srcBitmap;
        } catch (Exception e) {
            Bitmap bitmap = ImageEffects.getInstance().blur(srcBitmap, (int) radius);
            isBlurring = false;
            return bitmap;
        }
        // A blur is already running: hand back the input unchanged
        return srcBitmap;
    }

    private boolean isBlurring = false;

    /**
     * setBackground exists only from API 16; older devices use setBackgroundDrawable.
     */
    public void setViewBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }


    /**
     * Switches the vignette by showing a black (on) or white (off) ColorBackground effect; the
     * state changes only when the effect's callback runs.
     */
    public void onVignette(View view) {
        closeTools(false);
        currentMode = EditMode.VIGNETTE;
        atRoot = false;
        ActivityCompat.invalidateOptionsMenu(this);

        if (actionBar != null) actionBar.setTitle("Vignette");
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.colo_selected));
        // vignetteEnabled flips only in the showEffect callback; white turns the vignette off, black
        // turns it on.
        if (vignetteEnabled) {
            ColorBackground colorBackground = new ColorBackground(this);
            colorBackground.setColor(Color.WHITE);
            sizeView.showEffect(colorBackground, new VoidCallback() {
                @Override
                public void call() {
                    vignetteEnabled = false;
                }
            });

        } else {
            ColorBackground colorBackground = new ColorBackground(this);
            colorBackground.setColor(Color.BLACK);
            sizeView.showEffect(colorBackground, new VoidCallback() {
                @Override
                public void call() {
                    vignetteEnabled = true;
                }
            });
        }
    }

    /**
     * Builds one thumbnail button per bitmap, using the same item size as the other strips. The
     * first one starts highlighted because the unfiltered image is what is shown. A null or empty
     * list closes the tool and restores the preview.
     */
    public void showEffectThumbnails(List<Bitmap> list) {
        if (optionsContainer != null && list != null && list.size() > 0) {
            optionsContainer.removeAllViews();
            int itemSize = screenHeight / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            int index = 0;
            for (Bitmap bitmap : list) {

                ImageButton button = new ImageButton(this);
                button.setScaleType(ImageView.ScaleType.CENTER_CROP);
                button.setImageBitmap(bitmap);
                optionsContainer.addView(button);
                optionsScroll.scrollTo(0, 0);
                if (index == 0) {
                    button.setTag(0);
                    button.setBackgroundColor(ContextCompat.getColor(this, R.color.colo_selected));
                } else {
                    setViewBackground(button, ContextCompat.getDrawable(this, R.drawable.pip_selector));
                    button.setTag(index);
                }
                button.setLayoutParams(params);
                button.setOnClickListener(effectClickListener);
                index++;
            }
            optionsScroll.setVisibility(View.VISIBLE);
            toolContainer.setVisibility(View.VISIBLE);

        } else {
            closeToolsAndRestore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the image picker, 3 is Adjust or Filter, whose result comes from
        // MainApplication's cache, and 5 finishes this activity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                Uri uri = data.getData();

                if (uri != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadImage(uri);
                }
            } else if (requestCode == 5) {
                finish();
            } else if (requestCode == 3) {
                Bitmap result = MainApplication.getCachedBitmap();
                if (result != null) {
                    // The returned bitmap is passed with false, then restoreBitmap is called so
                    // that the view shows it.
                    sizeView.setBitmap(result, false);
                    sizeView.restoreBitmap();
                }
            }
        } else {
            // Cancelled or failed results, except from Adjust or Filter, call
            // TempFileManager.deleteEmptyFiles.
            if (requestCode != 3) {
                TempFileManager.deleteEmptyFiles();
            }
        }
    }

    /**
     * Opens the background tool with the same steps on both paths; when an ad is loaded, every
     * step waits until the ad closes, and a new ad is loaded then.
     */
    public void onBg(final View v) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    closeTools(false);
                    initAds();
                    v.setBackgroundColor(ContextCompat.getColor(InstaSizeActivity.this, R.color.colo_selected));
                    currentMode = EditMode.BACKGROUND;
                    atRoot = false;
                    showBackgroundOptions();
                    ActivityCompat.invalidateOptionsMenu(InstaSizeActivity.this);
                    if (actionBar != null) actionBar.setTitle("Background");
                }
            });
            interstitialAd.show();
        } else {
            closeTools(false);
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colo_selected));
            currentMode = EditMode.BACKGROUND;
            atRoot = false;
            showBackgroundOptions();
            ActivityCompat.invalidateOptionsMenu(this);
            if (actionBar != null) actionBar.setTitle("Background");
        }


    }
}
