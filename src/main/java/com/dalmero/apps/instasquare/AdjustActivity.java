/*
 * Previews one image adjustment at a time on the cached bitmap and can write the adjusted image
 * back to that cache. onCreate sizes the preview to the image, fills the parallel label and type
 * lists, builds the GPU preview, then builds the item row, which selects brightness. Tapping an
 * item or resetting goes through applyAdjustment, which puts a new filter on the preview and wraps
 * it in an AdjustableFilter that the seek bar drives. Apply renders the same filter type off
 * screen on a worker thread at the slider's value and hands the result to finishWithBitmap on the
 * UI thread.
 */
package com.dalmero.apps.instasquare;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalmero.apps.instasquare.filter.Adjustment.AdjustableFilter;
import com.dalmero.apps.instasquare.view.AdjustItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdjustActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this screen shares it; initAdjustments clears and refills it,
     * and item views index into it by their tag.
     */
    public static List<AdjustType> adjustmentList = new ArrayList<>();
    /**
     * Wraps the filter now on the preview; the seek bar listener passes progress to it, and it is
     * replaced on each change of adjustment.
     */
    private AdjustableFilter adjuster;
    private Bitmap bitmap;
    private String balanceLabel = "Balance";
    private String brightnessLabel = "Brightness";
    private String temperatureLabel = "Temperature";
    private String contrastLabel = "Contrast";
    private String highlightLabel = "Highlight";
    private String saturationLabel = "Saturation";
    private String shadowLabel = "Shadow";
    private String sharpnessLabel = "Sharpness";
    private FrameLayout frameContainer;
    private GPUImageView glView;
    private HorizontalScrollView groupScrollView;
    private LinearLayout groupContainer;
    /**
     * Must keep the same order as adjustmentList: the item at index i shows labels[i] and applies
     * adjustmentList[i].
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Replaced in onCreate by a centered size fitted to the image, before refreshGlView first uses
     * it.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the item's index, set in buildAdjustButtons, and picks the matching entry
            // of adjustmentList.
            int i = (int) view.getTag();
            // Deselect every item first so only the tapped one stays highlighted.
            AdjustActivity.this.clearSelection();
            if (view instanceof AdjustItemView) {
                ((AdjustItemView) view).setSelected(true);
            }
            AdjustActivity.this.applyAdjustment(AdjustActivity.adjustmentList.get(i));
        }
    };
    /**
     * Null until an item is applied; saveResult treats null as nothing to save, and loadImage sets
     * it to null to force the type to be applied again.
     */
    private AdjustType currentAdjustment;
    private HashMap<AdjustType, Integer> defaultProgress = new HashMap<>();
    private SeekBar seekBar;

    public enum AdjustType {
        BRIGHTNESS,
        CONTRAST,
        SHARPNESS,
        BALANCE,
        SATURATION,
        HIGHLIGHT,
        SHADOW,
        COLORTEMP
    }

    private void applyAdjustment(AdjustType adjustType) {
        // Choosing the type that is already active does nothing, so the slider keeps its value;
        // loadImage clears currentAdjustment first to get past this check.
        if (adjustType != null && this.currentAdjustment != adjustType) {
            this.currentAdjustment = adjustType;
            // Each change builds a new filter, so the previous slider value is not carried over to
            // it.
            GPUImageFilter filter = createFilter(adjustType);
            this.glView.setFilter(filter);
            // HIGHLIGHT and SHADOW both get filter class GPUImageHighlightShadowFilter from createFilter. They are told apart
            // only by the extra constructor argument.
            if (adjustType == AdjustType.HIGHLIGHT) {
                this.adjuster = new AdjustableFilter(filter, 1);
            } else if (adjustType == AdjustType.SHADOW) {
                this.adjuster = new AdjustableFilter(filter, 2);
            } else {
                this.adjuster = new AdjustableFilter(filter);
            }
            // A negative default leaves the slider where it is.
            int defaultProgress = this.adjuster.getDefaultProgress();
            if (defaultProgress >= 0) {
                this.seekBar.setProgress(defaultProgress);
            }
            // INVISIBLE keeps the slider's layout space, so the preview does not shift.
            this.seekBar.setVisibility(this.adjuster.isAdjustable() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Both lists are filled in the same order; reordering one without the other makes a tapped
     * item apply the wrong type. Clearing first keeps repeated calls from adding duplicates.
     */
    private void initAdjustments() {
        this.labels.clear();
        this.labels.add(this.brightnessLabel);
        this.labels.add(this.contrastLabel);
        this.labels.add(this.sharpnessLabel);
        this.labels.add(this.balanceLabel);
        this.labels.add(this.saturationLabel);
        this.labels.add(this.highlightLabel);
        this.labels.add(this.shadowLabel);
        this.labels.add(this.temperatureLabel);
        adjustmentList.clear();
        adjustmentList.add(AdjustType.BRIGHTNESS);
        adjustmentList.add(AdjustType.CONTRAST);
        adjustmentList.add(AdjustType.SHARPNESS);
        adjustmentList.add(AdjustType.BALANCE);
        adjustmentList.add(AdjustType.SATURATION);
        adjustmentList.add(AdjustType.HIGHLIGHT);
        adjustmentList.add(AdjustType.SHADOW);
        adjustmentList.add(AdjustType.COLORTEMP);
        this.defaultProgress.put(AdjustType.BRIGHTNESS, 50);
        this.defaultProgress.put(AdjustType.CONTRAST, 50);
        this.defaultProgress.put(AdjustType.SHARPNESS, 50);
        this.defaultProgress.put(AdjustType.BALANCE, 50);
        this.defaultProgress.put(AdjustType.SATURATION, 50);
        this.defaultProgress.put(AdjustType.HIGHLIGHT, 50);
        this.defaultProgress.put(AdjustType.SHADOW, 0);
        this.defaultProgress.put(AdjustType.COLORTEMP, 0);
    }

    /**
     * Reset: rebuilds the preview from the cached bitmap with the chosen adjustment at its
     * default, or closes the screen if the cache is empty.
     */
    private void loadImage() {
        this.bitmap = MainApplication.getCachedBitmap();
        // With no cached bitmap there is nothing to show, so the screen closes.
        if (this.bitmap == null) {
            finish();
        } else {
            refreshGlView();
            // The new preview gets the chosen adjustment again, at its default.
            AdjustType adjustType = this.currentAdjustment;
            // With the field null, applyAdjustment treats the same type as a change and puts a new
            // filter at its default progress on the new preview.
            this.currentAdjustment = null;
            applyAdjustment(adjustType);
        }
    }

    private void saveResult() {
        // When nothing was ever applied, the screen closes without setting a result.
        if (this.currentAdjustment != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // createFilter returns a fresh instance, so the preview's filter is left
                    // untouched. HIGHLIGHT and SHADOW pass the same part as applyAdjustment does.
                    GPUImageFilter filter = AdjustActivity.this.createFilter(AdjustActivity.this.currentAdjustment);
                    AdjustableFilter adjustableFilter = new AdjustableFilter(filter, AdjustActivity.this.currentAdjustment == AdjustType.SHADOW ? 2 : 1);
                    if (adjustableFilter.isAdjustable()) {
                        adjustableFilter.setProgress(AdjustActivity.this.seekBar.getProgress());
                    }
                    Bitmap source = AdjustActivity.this.bitmap;
                    GPUImageRenderer renderer = new GPUImageRenderer(filter);
                    // The false argument tells the renderer not to recycle the source bitmap,
                    // which this screen still holds.
                    renderer.setImageBitmap(source, false);
                    // The off-screen buffer matches the source size, so a 3000 x 2000 image comes
                    // out at 3000 x 2000 rather than at preview size.
                    PixelBuffer buffer = new PixelBuffer(source.getWidth(), source.getHeight());
                    buffer.setRenderer(renderer);
                    Bitmap result = buffer.getBitmap();
                    // GL resources are released only after getBitmap has read the pixels.
                    renderer.deleteImage();
                    buffer.destroy();
                    // This runs on the worker thread, so finishing is handed to finishWithBitmap,
                    // which posts it to the main thread.
                    AdjustActivity.this.finishWithBitmap(result);
                }
            }).start();
        } else {
            finish();
        }
    }

    /**
     * Needs glView and seekBar set up first, because the final applyAdjustment calls
     * glView.setFilter and seekBar.setProgress.
     */
    private void buildAdjustButtons() {
        if (this.groupContainer != null) {
            this.groupContainer.removeAllViews();
            // Items are squares one eighth of the screen height, e.g. a 1920 px tall screen gives
            // 240 x 240 px.
            int itemSize = MainApplication.screenHeight / 8;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            for (int i = 0; i < this.labels.size(); i++) {
                AdjustItemView adjustItemView = new AdjustItemView(this);
                adjustItemView.setData(this.labels.get(i));
                this.groupContainer.addView(adjustItemView);
                adjustItemView.setLayoutParams(layoutParams);
                adjustItemView.setTag(i);
                // Item 0 is marked selected to match the BRIGHTNESS applied below, which is
                // adjustmentList[0].
                adjustItemView.setSelected(i == 0);
                adjustItemView.setOnClickListener(this.itemClickListener);
            }
            this.groupScrollView.scrollTo(0, 0);
            applyAdjustment(AdjustType.BRIGHTNESS);
        }
    }

    private void clearSelection() {
        if (this.groupContainer != null) {
            for (int i = 0; i < this.groupContainer.getChildCount(); i++) {
                View child = this.groupContainer.getChildAt(i);
                if (child instanceof AdjustItemView) {
                    ((AdjustItemView) child).setSelected(false);
                }
            }
        }
    }

    /**
     * Returns a new filter on each call with fixed starting parameters, or null for a null type.
     * HIGHLIGHT and SHADOW build the same filter class with the two arguments swapped.
     */
    public GPUImageFilter createFilter(AdjustType adjustType) {
        if (adjustType == null) {
            return null;
        }
        switch (adjustType) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case SHARPNESS:
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(2.0f);
                return sharpenFilter;
            case BALANCE:
                return new GPUImageColorBalanceFilter();
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case HIGHLIGHT:
                return new GPUImageHighlightShadowFilter(1.0f, 0.0f);
            case SHADOW:
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case COLORTEMP:
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            default:
                return null;
        }
    }

    /**
     * Called from the save worker thread; runOnUiThread moves setResult and finish to the main
     * thread.
     */
    public void finishWithBitmap(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // setResult(RESULT_OK) and the cache update happen only for a usable
                    // bitmap. Otherwise the screen finishes with the default result.
                    if (!(bitmap == null || bitmap.isRecycled())) {
                        MainApplication.setCachedBitmap(bitmap);
                        AdjustActivity.this.setResult(RESULT_OK);
                    }
                    AdjustActivity.this.finish();
                } catch (Exception e) {
                    // A failure is only printed, and the screen then stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A new GPUImageView replaces the old one, so any filter on the old view is dropped; loadImage
     * applies a filter again afterwards.
     */
    public void refreshGlView() {
        if (this.glView != null) {
            this.frameContainer.removeView(this.glView);
        }
        this.glView = new GPUImageView(this);
        this.glView.setImage(this.bitmap);
        this.frameContainer.addView(this.glView, this.layoutParams);
    }

    @Override
    public void onBackPressed() {
        // Closes without setResult, so the caller gets the default result and the cache is left as
        // it was.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_adjust);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Adjust");
        }
        this.seekBar = findViewById(R.id.seekbar);
        this.frameContainer = findViewById(R.id.frame_gl);
        this.groupScrollView = findViewById(R.id.adjust_group_scroll_view);
        this.groupContainer = findViewById(R.id.adjust_group_scroll_container_view);
        // Each slider move passes the value to the active filter and asks the preview to redraw
        // with it.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (AdjustActivity.this.adjuster != null) {
                    AdjustActivity.this.adjuster.setProgress(progress);
                }
                if (AdjustActivity.this.glView != null) {
                    AdjustActivity.this.glView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.bitmap = MainApplication.getCachedBitmap();
        if (this.bitmap == null) {
            finish();
            return;
        }
        // Fit the preview area to the image's aspect ratio
        int previewWidth = MainApplication.screenWidth - ((int) MainApplication.dpToPx(40.0f));
        // Leaves 40 dp of horizontal margin and subtracts a vertical band for the bars, then
        // shrinks one side to keep the image's aspect: with a 960 x 900 area and a 2000 x 1000
        // bitmap, width >= height, so the height becomes 960 * 0.5 = 480.
        int previewHeight = MainApplication.screenHeight - ((int) MainApplication.dpToPx((MainApplication.screenHeight / 10) + 130));
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        if (width >= height) {
            previewHeight = (int) (previewWidth * (height * 1.0f / width));
        } else {
            previewWidth = (int) (previewHeight * (width * 1.0f / height));
        }
        this.layoutParams = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        this.layoutParams.gravity = Gravity.CENTER;
        // Order matters: the lists come before the buttons that read them, and the preview comes
        // before buildAdjustButtons, which applies brightness to glView.
        initAdjustments();
        refreshGlView();
        buildAdjustButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mosiac, menu);
        return true;
    }

    @Override
    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    @Override
    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow acts as back, apply saves on a worker thread, and reset reloads the image
        // from the cache.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_apply) {
            saveResult();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_reset) {
            loadImage();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
