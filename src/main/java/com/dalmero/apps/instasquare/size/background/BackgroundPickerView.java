/*
 * Shows a horizontal strip of background thumbnails for one background type, built from a
 * BackgroundList, together with a back button, a hue seek bar and a rotate button. Tapping a
 * thumbnail selects its background by the name stored in the thumbnail's tag, re-highlights the
 * strip and tells the listener. Gradient selections show the seek bar and reset it to its
 * midpoint, while fresh and newer types hide it. Seek bar moves are reported as angles from -180
 * to 180, except for one change swallowed through suppressListener. The rotate button steps the
 * selected gradient's end orientation and reports the change.
 */
package com.dalmero.apps.instasquare.size.background;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalmero.apps.instasquare.MainApplication;
import com.dalmero.apps.instasquare.R;

import java.util.List;

public class BackgroundPickerView extends LinearLayout
{
    private BackgroundList itemManager;
    private Context context;

    /**
     * Name of the last tapped thumbnail's background; the rotate button looks its item up by this
     * name.
     */
    private String selectedTag = "";
    /**
     * Compared with the BackgroundList type constants in selectItem and sent with every listener
     * event.
     */
    private int bgType = 0;
    private View backButton;
    private BackgroundListener listener;
    private SeekBar hueSeekBar;
    private ImageView rotateButton;
    /**
     * The constructor replaces this with MainApplication.screenHeight; thumbnails are sized at a
     * tenth of it.
     */
    private int screenHeight = 1280 - 93;
    private LinearLayout thumbContainer;
    private HorizontalScrollView scrollView;
    private LinearLayout seekbarContainer;
    /**
     * When true, the next seek bar change is skipped instead of reported, and the change handler
     * clears the flag as it skips.
     */
    private boolean suppressListener = false;

    public BackgroundPickerView(Context context, int bgType) {
        this(context, null, bgType);
    }

    public BackgroundPickerView(Context context, AttributeSet attrs, int bgType) {
        super(context, attrs);

        this.screenHeight = MainApplication.screenHeight;
        this.context = context;
        this.bgType = bgType;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_bgview, this, true);

        itemManager = new BackgroundList(getContext(), this.bgType);

        // An empty click listener makes the container clickable, so it consumes taps instead of
        // letting them reach views beneath it.
        findViewById(R.id.lin_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        thumbContainer = findViewById(R.id.mirror_group_scroll_container_view);
        seekbarContainer = findViewById(R.id.seekbar_conainer);
        scrollView = findViewById(R.id.mirror_group_scroll_view);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thumbnails are rebuilt only by populateThumbs, which in this class runs only
                // from the constructor.
                clearThumbs();
                if (listener != null) {
                    listener.onBackPressed(bgType);
                }
            }
        });

        hueSeekBar = findViewById(R.id.seekbar_blur);
        // With a range of 0 to 360 and 180 as the midpoint, progress maps to -180 to 180 degrees;
        // for example progress 270 reports 90.
        hueSeekBar.setMax(360);
        hueSeekBar.setProgress(180);
        rotateButton = findViewById(R.id.rotate);

        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // This check sits inside the listener test, so while no listener is set the
                    // flag stays raised.
                    if (suppressListener) {
                        suppressListener = false;
                    } else {
                        listener.onRotationChanged(bgType, progress - 180);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemManager is built in the constructor; this recreates it only if it has become
                // null.
                if (itemManager == null) {
                    itemManager = new BackgroundList(context, bgType);
                }
                Background item = itemManager.findByName(selectedTag);
                if (item != null) {
                    // step the gradient direction clockwise by 45 degrees
                    GradientBackground gradient = ((GradientBackground)item);
                    GradientDrawable.Orientation endOrientation = gradient.getEndOrientation();
                    if (endOrientation == GradientDrawable.Orientation.TR_BL) {
                        endOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
                    } else if (endOrientation == GradientDrawable.Orientation.TOP_BOTTOM) {
                        endOrientation = GradientDrawable.Orientation.TL_BR;
                    } else if (endOrientation == GradientDrawable.Orientation.TL_BR) {
                        endOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    } else if (endOrientation == GradientDrawable.Orientation.LEFT_RIGHT) {
                        endOrientation = GradientDrawable.Orientation.BL_TR;
                    } else if (endOrientation == GradientDrawable.Orientation.BL_TR) {
                        endOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
                    } else if (endOrientation == GradientDrawable.Orientation.BOTTOM_TOP) {
                        endOrientation = GradientDrawable.Orientation.BR_TL;
                    } else if (endOrientation == GradientDrawable.Orientation.BR_TL) {
                        endOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
                    } else if (endOrientation == GradientDrawable.Orientation.RIGHT_LEFT) {
                        endOrientation = GradientDrawable.Orientation.TR_BL;
                    }
                    // The cycle has eight steps, so eight taps bring the end orientation back to
                    // where it started, for example TOP_BOTTOM, then TL_BR, then LEFT_RIGHT.
                    gradient.setEndOrientation(endOrientation);
                    if (listener != null) {
                        // Reported as a change rather than a selection, because the same item is
                        // still selected.
                        listener.onItemChanged(bgType, item);
                    }
                }
            }
        });

        populateThumbs();
    }

    /**
     * Every thumbnail shares this listener; each tag holds the background name set in
     * populateThumbs.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();

            selectItem(tag);

            // Resets all thumbnails to the selector first, so that after the next line only the
            // tapped one shows the selected colour.
            highlightSelected();

            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colo_selected));
        }
    };

    private void selectItem(String tag) {
        selectedTag = tag;

        Background item = itemManager.findByName(tag);
        if (item != null) {
            // Selecting a gradient resets its end orientation to its base orientation, which
            // undoes earlier rotate taps.
            if (bgType == BackgroundList.TYPE_GRADIENT) {
                GradientBackground gradient = ((GradientBackground)item);
                gradient.setEndOrientation(gradient.getOrientation());
                seekbarContainer.setVisibility(View.VISIBLE);
                if (listener != null) {
                    // the progress reset below must not be reported as a rotation; at the
                    // midpoint already it reports nothing, so nothing is suppressed
                    suppressListener = hueSeekBar.getProgress() != 180;
                    hueSeekBar.setProgress(180);
                    listener.onItemSelected(bgType, item);
                }
            } else if (bgType == BackgroundList.TYPE_FRESH) {
                seekbarContainer.setVisibility(View.GONE);
                if (listener != null) {
                    // The flag is raised although no progress is set here, so the next seek bar
                    // change that arrives is not reported.
                    suppressListener = true;
                    listener.onItemSelected(bgType, item);
                }
            } else if (bgType >= BackgroundList.TYPE_NEW) {
                seekbarContainer.setVisibility(View.GONE);
                if (listener != null) {
                    suppressListener = true;
                    listener.onItemSelected(bgType, item);
                }
            }
        }
    }

    private void populateThumbs() {
        if(thumbContainer != null)
        {
            thumbContainer.removeAllViews();

            // For example, a screen height of 1187 gives square thumbnails of 118 pixels; one
            // LayoutParams object is shared by all buttons.
            int thumbItemSize = screenHeight / 10;
            LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbItemSize, thumbItemSize);

            List<Background> items = itemManager.getItems();

            for(Background item : items)
            {
                ImageButton button = new ImageButton(getContext());
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                thumbContainer.addView(button);

                // Background kinds other than these three get no image, only the selector
                // background.
                if (item instanceof GradientBackground) {
                    button.setImageDrawable(((GradientBackground) item).toDrawable());
                } else if (item instanceof ColorBackground) {
                    button.setImageDrawable(new ColorDrawable(((ColorBackground) item).getColor()));
                } else if (item instanceof AssetBackground) {
                    button.setImageBitmap(((AssetBackground) item).loadBitmap());
                }

                setBackgroundCompat(button, ContextCompat.getDrawable(getContext(), R.drawable.pip_selector));
                button.setLayoutParams(layoutParams);
                // The name tag is the only link from a button back to its background, and
                // selectItem and the rotate button look items up through it.
                button.setTag(item.getName());
                button.setOnClickListener(itemClickListener);
            }

            // Returns the strip to its start and hides the seek bar until a gradient is selected.
            scrollView.scrollTo(0, 0);

            seekbarContainer.setVisibility(View.GONE);
        }
    }


    private void highlightSelected() {
        if (thumbContainer.getChildCount() > 0)
            for(int i = 0; i < thumbContainer.getChildCount(); ++i)
            {
                View child = thumbContainer.getChildAt(i);
                if(child != null)
                {
                    // Each child gets its own fresh selector drawable, which clears the solid
                    // colour set on an earlier selection.
                    setBackgroundCompat(child, ContextCompat.getDrawable(getContext(), R.drawable.pip_selector));
                }
            }
    }

    public void clearThumbs() {
        if(thumbContainer != null)
        {
            thumbContainer.removeAllViews();
        }
    }

    /**
     * View.setBackground exists only from Jelly Bean on, so older platforms use
     * setBackgroundDrawable.
     */
    public void setBackgroundCompat(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(drawable);
        else
            v.setBackgroundDrawable(drawable);
    }

    public void setOnBgChangedListener(BackgroundListener listener) {
        this.listener = listener;
    }

    /**
     * Every event carries the view's bgType; onRotationChanged receives the seek bar progress
     * minus 180.
     */
    public interface BackgroundListener {
        public void onItemSelected(int type, Background item);
        public void onItemChanged(int type, Background item);
        public void onRotationChanged(int type, float angle);
        public void onBackPressed(int type);
    }
}
