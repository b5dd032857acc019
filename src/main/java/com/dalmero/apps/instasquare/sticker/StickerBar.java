/*
 * Builds a bar of sticker group buttons and sticker thumbnails loaded from the app's assets, and
 * adds a new StickerView to the shared StickerManager.container when a thumbnail is tapped.
 * create() replaces any earlier singleton, inflates the layout, makes existing stickers active and
 * touchable, binds views, then fills the group row. Filling the group row clicks one group button,
 * which fills its sticker row. An opacity seek bar, shown or hidden by a toggle button, sets the
 * alpha of the first active sticker and of each new sticker. clear() and dismiss() make the
 * stickers inactive and untouchable again.
 */
package com.dalmero.apps.instasquare.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalmero.apps.instasquare.MainApplication;
import com.dalmero.apps.instasquare.R;
import com.dalmero.apps.instasquare.view.BackgroundItemView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerBar extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Instance and callback
	 */
	private static StickerBar instance = null;
	/**
	 * Returns null before create() or after dismiss(); StickerView calls it to push a sticker's
	 * opacity into the seek bar.
	 */
	public static StickerBar getInstance() { return instance; }
	
	public interface OnStickerEventListener {
		void onDismissed();
	}
	
	private Context					context;
	private View					rootView;
	private LinearLayout			groupContainer;
	private LinearLayout			stickerContainer;
	
	private HorizontalScrollView	stickerScrollView;
	private VerticalSeekBar			opacitySeekBar;
	private ImageButton				opacityButton;
	private OnStickerEventListener	stickerEventListener;
	
	private int						selectedGroup = 0;
	
	private List<View>				groupButtons = new ArrayList<View>();
	
	public StickerBar(Context context) {
		super(context);
	}
	
	/**
	 * The old bar is cleared before it is replaced, so its views are emptied and its stickers stop
	 * taking touches. StickerManager.container must already be set, because initialize() uses it
	 * without a null check.
	 */
	public static StickerBar create(Activity context) {
		if (instance != null) {
			instance.clear();
		}
		
		instance = new StickerBar(context);
		instance.initialize(context);
		
		return instance;
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setBackgroundCompat(View v, Drawable d) {
	    // setBackground exists only from JELLY_BEAN on, so older versions use
	    // setBackgroundDrawable instead.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        v.setBackground(d);
	    else
	        v.setBackgroundDrawable(d);
	}
	
	private void populateGroups() {
		groupButtons.clear();
		groupContainer.removeAllViews();
		
		// Sizes follow screen height. For example, a height of 1200 gives 120-pixel buttons,
		// padding 10, horizontal margins 12 and vertical margins 5.
		int paddingH = MainApplication.screenHeight / 120;
		int buttonSize = MainApplication.screenHeight / 10;
		
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		buttonLayoutParams.setMargins(paddingH + 2, paddingH / 2, paddingH + 2, paddingH / 2);
		
		for (int i = 0; i < StickerManager.groupNames.length; i++) {
			BackgroundItemView button = new BackgroundItemView(context);
			
			String fileName = "images/stickers/" + StickerManager.groupNames[i] + "/e_icon_" + 0 + ".png";
			
			// Groups 0, 4 and 5 use their first full image e_0.png as the group icon. The same
			// three indices are checked again in populateStickers.
			if (i == 0 || i == 4 || i == 5)
				fileName = "images/stickers/" + StickerManager.groupNames[i] + "/e_" + 0 + ".png";
			
			button.setImageAndLabel(fileName, StickerManager.groupNames[i]);
			
			groupContainer.addView(button);
			// The layout params are applied after addView, and every group button shares this one
			// object.
			button.setLayoutParams(buttonLayoutParams);
			
			// The tag holds the group index, which groupClickListener reads back.
			button.setTag(i);
			button.setOnClickListener(groupClickListener);
			groupButtons.add(button);
		}
		
		// Selects group 4 by default. performClick runs groupClickListener, which marks the
		// selection and fills the sticker row, so groupNames must hold at least five entries.
		selectedGroup = 4;
		groupButtons.get(selectedGroup).performClick();
	}
	
	private void populateStickers() {
		// Returns without doing anything for an index outside stickerCounts, or if bindViews has
		// not yet run.
		if (selectedGroup < 0 || selectedGroup >= StickerManager.stickerCounts.length || stickerContainer == null)
			return;

		stickerContainer.removeAllViews();
		
		int buttonSize = MainApplication.screenHeight / 10;
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		
		String path = StickerManager.groupNames[selectedGroup];
		
		// groupNames and stickerCounts are parallel, so a group with count n has files e_0 to
		// e_(n-1).
		for (int i = 0; i < StickerManager.stickerCounts[selectedGroup]; i++) {
			ImageButton button = new ImageButton(context);
			
			String fileNameIcon = "images/stickers/" + path + "/e_icon_" + i + ".png";
			
			String fileNameSquare = "images/stickers/" + path + "/e_" + i + ".png";
			
			// These groups have no separate icon files, so the thumbnail is the full image scaled
			// down.
			if (selectedGroup == 0 || selectedGroup == 4 || selectedGroup == 5)
				fileNameIcon = fileNameSquare;
			
			// A missing asset is only logged. The button is still added and tagged, just without
			// an image.
			try (InputStream in = context.getAssets().open(fileNameIcon)) {
				button.setImageBitmap(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			stickerContainer.addView(button);
			// Resets the row to its start so a newly chosen group opens at its first sticker.
			stickerScrollView.scrollTo(0, 0);
			button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			setBackgroundCompat(button, null);
			button.setLayoutParams(buttonLayoutParams);
			
			// The tag carries the full-size asset path, which stickerClickListener passes to
			// StickerView.
			button.setTag(fileNameSquare);
			button.setOnClickListener(stickerClickListener);
		}
	}
	
	private View.OnClickListener stickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new StickerView starts active, so after this call it is the only active sticker.
			StickerManager.deactivateAll();
			
			// Create the new sticker
			StickerView sticker = new StickerView(context, v.getTag().toString());
			// Maps progress to a fraction; for example, progress 50 with a maximum of 100 gives
			// 0.5.
			sticker.setAlpha((float) opacitySeekBar.getProgress() / opacitySeekBar.getMax());
			StickerManager.container.addView(sticker);
		}
	};
	
	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Assumes an Integer tag; a negative index is ignored.
			if ((Integer) v.getTag() < 0)
				return;
			
			selectedGroup = (Integer) v.getTag();
			
			// Clears every button's selection before marking the clicked one, so only one group
			// appears selected.
			for (View groupButton : groupButtons) {
				groupButton.setSelected(false);
			}
			
			v.setSelected(true);
			
			populateStickers();
		}
	};
	
	private void bindViews() {
		groupContainer			= rootView.findViewById(R.id.sticker_group_scroll_container_view);
		stickerContainer		= rootView.findViewById(R.id.sticker_scroll_container_view);
		
		stickerScrollView		= rootView.findViewById(R.id.sticker_scroll_view);
		opacitySeekBar			= rootView.findViewById(R.id.sticker_opacity_seek_bar);
		// VerticalSeekBar keeps this listener to itself and calls it directly from its own touch
		// handling.
		opacitySeekBar.setOnSeekBarChangeListener(this);
		opacityButton			= rootView.findViewById(R.id.sticker_opacity_button);
		// The toggle starts off, so the first tap turns it on and shows the seek bar.
		opacityButton.setSelected(false);
		opacityButton.setOnClickListener(this);
	}
	
	/**
	 * Clears first, then notifies the listener, then drops the singleton, so getInstance() returns
	 * null from here on.
	 */
	public void dismiss() {
		this.clear();
		
		if (stickerEventListener != null)
			stickerEventListener.onDismissed();
		
		instance = null;
	}
	
	public void setOnStickerEvent(OnStickerEventListener listener) {
		stickerEventListener = listener;
	}

	public void setOpacity(float opacity) {
		// Maps 0 to 1 onto progress; for example, 0.75 with a maximum of 100 gives 75. Because
		// VerticalSeekBar does not pass the listener to SeekBar, this call does not reach
		// onProgressChanged and leaves sticker alpha as it is.
		if (opacitySeekBar != null)
			opacitySeekBar.setProgress((int) (opacitySeekBar.getMax() * opacity));
	}
	
	/**
	 * Fills the group row first. It then copies the alpha of the first active child in container
	 * order into the seek bar, stopping at that one.
	 */
	private void syncOpacityFromSticker() {
		populateGroups();

		// Copy opacity from the current active sticker
		for (int i = 0; i < StickerManager.container.getChildCount(); i++) {
			View v = StickerManager.container.getChildAt(i);
			
			if (v instanceof StickerView) {
				StickerView sticker = (StickerView) v;
				
				if (sticker.isActive()) {
					opacitySeekBar.setProgress((int) (sticker.getStickerAlpha() * opacitySeekBar.getMax()));
					
					break;
				}
			}
		}
	}
	
	public void clear() {
		// Makes every sticker inactive and unresponsive, so touches pass through them, and stops
		// the container taking clicks.
		StickerManager.setAllActive(false);
		
		if (groupContainer != null)
			groupContainer.removeAllViews();
		
		if (stickerContainer != null)
			stickerContainer.removeAllViews();
		
		if (StickerManager.container != null)
			StickerManager.container.setClickable(false);
	}
	
	public void initialize(Activity context) {
		this.context = context;
		// getContext() returns the same Activity that create() passed to the constructor.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With attachToRoot set to true, the layout's views become children of this bar.
		rootView = inflater.inflate(R.layout.layout_bar_sticker, this, true);
		StickerManager.container.setClickable(true);
		
		StickerManager.setAllActive(true);
		
		bindViews();
		
		// Must come after bindViews, because it uses the containers and the seek bar.
		syncOpacityFromSticker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sticker_opacity_button:
			opacityButton.setSelected(!opacityButton.isSelected());
			
			if (opacityButton.isSelected()) {
				opacitySeekBar.setVisibility(View.VISIBLE);
				opacitySeekBar.setEnabled(true);
			} else {
				// INVISIBLE keeps the seek bar's space in the layout, and disabling it makes its
				// touch handler return false.
				opacitySeekBar.setVisibility(View.INVISIBLE);
				opacitySeekBar.setEnabled(false);
			}
			
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sticker_opacity_seek_bar:
			// Only the first active sticker changes; for example, progress 30 of 100 sets alpha
			// 0.3.
			for (int i = 0; i < StickerManager.container.getChildCount(); i++) {
				View v = StickerManager.container.getChildAt(i);
				
				if (v instanceof StickerView) {
					StickerView sticker = (StickerView) v;
					
					if (sticker.isActive()) {
						float fraction = (float) progress / seekBar.getMax();
						
						sticker.setAlpha(fraction);
						
						break;
					}
				}
			}
			
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
