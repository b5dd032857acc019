/*
 * A SeekBar turned a quarter turn so it runs bottom to top. Measuring and sizing swap width and
 * height, and onDraw rotates the canvas before the base class paints a horizontal bar. Touch
 * handling works out progress from the Y position itself and calls the listener kept by
 * setOnSeekBarChangeListener directly, but only on DOWN, MOVE and UP.
 */
package com.dalmero.apps.instasquare.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener progressListener;
	private int lastProgress = 0;
	
	public synchronized int getMaximum() {
		return getMax();
	}
	public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
	
	public VerticalSeekBar(Context context) {
        super(context);
    }

	public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(final Canvas c) {
	    // Rotating by -90° moves the drawing above the view; translating by -getHeight() along the
	    // rotated axis brings it back into view.
	    c.rotate(-90);
	    c.translate(-getHeight(), 0);
	    
	    super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
	    // Measures with the axes swapped, then swaps the result back, so the base class sees a
	    // horizontal bar.
	    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
	    super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (!isEnabled()) {
	        return false;
	    }
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	// progressListener must be set before any touch, since it is called without a null
	    	// check.
	    	progressListener.onStartTrackingTouch(this);
	        setPressed(true);
	        setSelected(true);
	        break;
	        
	    case MotionEvent.ACTION_MOVE:
	        super.onTouchEvent(event);
	        
	        // Calculate the new progress from the touch position, inverted so the top is the maximum
	        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
			if (progress < 0)
				progress = 0;
			if (progress > getMax())
				progress = getMax();
			setProgress(progress);
			// The listener is called only when the value actually changes.
			if (progress != lastProgress) {
				lastProgress = progress;
				progressListener.onProgressChanged(this, progress, true);	
			}
			
			// Runs the swapped size logic again so the thumb is placed for the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
	        
	        setPressed(true);
	        setSelected(true);
			break;
	        
		case MotionEvent.ACTION_UP:
			progressListener.onStopTrackingTouch(this);
			setPressed(false);
			setSelected(false);
			break;
			
	    case MotionEvent.ACTION_CANCEL:
	        super.onTouchEvent(event);
	        setPressed(false);
	        setSelected(false);
	        break;
	    }
	    return true;
	}

	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		progressListener = l;
	}
	
	public synchronized void setProgressAndThumb(int progress) {
		// getMax() - (getMax() - progress) equals progress.
		setProgress(getMax() - (getMax() - progress));
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
