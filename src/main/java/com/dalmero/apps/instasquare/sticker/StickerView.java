/*
 * Shows one sticker bitmap from the app's assets, inset by padding. While active it also draws a
 * frame, a bottom-right control and a top-left delete control. A touch down chooses a mode by
 * where it lands: the top-left corner deletes, the bottom-right scales and rotates, and anywhere
 * else moves. Position is carried across events in startX/startY, while scale and rotation use the
 * View's own properties. Opacity is kept in its own field and applied only when painting the
 * bitmap. getStickerBitmap paints the bitmap alone at the laid-out size.
 */
package com.dalmero.apps.instasquare.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalmero.apps.instasquare.MainApplication;
import com.dalmero.apps.instasquare.R;

import java.io.IOException;
import java.io.InputStream;

public class StickerView extends RelativeLayout implements View.OnTouchListener {
	private Bitmap bitmap;
	private Bitmap rotateButtonBitmap;
	private Bitmap deleteButtonBitmap;
	private boolean active = true;
	private float scale = 1;
	private boolean responsive = true;

	/**
	 * Sizes follow a 480-pixel-wide reference. For example, width 1080 gives padding 56 and
	 * control size min(100, 112) = 100.
	 */
	private int padding = MainApplication.screenWidth * 25 / 480;
	private int controlSize = Math.min(100, MainApplication.screenWidth * 50 / 480);

	/**
	 * These give the wanted layout size, padding on both sides included.
	 */
	public int contentWidth;
	public int contentHeight;

	public boolean isActive() { return active; }

	private float alpha = 1;
	public float getStickerAlpha() { return alpha; }
	public Bitmap getStickerBitmap() {
		// Needs a non-zero laid-out size, since Bitmap.createBitmap rejects zero dimensions.
		Bitmap b = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);

	    Paint paint = new Paint();
	    paint.setAlpha((int) (alpha * 255));
	    
	    float newWidth = this.getWidth();
	    float newHeight = this.getHeight();

	    // If the laid-out aspect differs from the content aspect, the sticker is resized and null
	    // is returned. The compare is exact on floats.
	    if (newWidth / contentWidth != newHeight / contentHeight) {
	    	fitToScreen();
	    	b = null;
	    } else {
		    if (this.bitmap != null)
		    	c.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), new RectF(padding, padding, newWidth - padding, newHeight - padding), paint);
	    }
	    
	    return b;
	}
	
	private int touchMode = 0; // 0: move, 1: zoom & rotate, 2: delete
	
	private float lastX = 0;
	private float lastY = 0;
	
	private float startX = 0;
	private float startY = 0;
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setAlpha((int) (alpha * 255));
		
		float newWidth = this.getWidth();
		float newHeight = this.getHeight();
		
		// On an aspect mismatch this frame is skipped; the new layout params lead to another
		// layout and draw.
		if (newWidth / contentWidth != newHeight / contentHeight) {
		    fitToScreen();
		    return;
		}
		
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(padding, padding, newWidth - padding, newHeight - padding), paint);
		}
		
		// The frame and controls are drawn opaque whatever the sticker's alpha is.
		paint.setAlpha(255);
		
	    if (active) {
	    	paint.setColor(0xFF4C4C4C);
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeWidth(2);
	    	
	    	canvas.drawRoundRect(new RectF(padding, padding, newWidth - padding, newHeight - padding), 5, 5, paint);
	    	
	    	// Control sizes are divided by scale so they keep about controlSize pixels on screen;
	    	// for example, 100 at scale 0.5 spans 200 view units.
	    	canvas.drawBitmap(rotateButtonBitmap, new Rect(0, 0, rotateButtonBitmap.getWidth(), rotateButtonBitmap.getHeight()),
	    					new RectF(newWidth - controlSize / scale, newHeight - controlSize / scale, newWidth, newHeight), paint);
			canvas.drawBitmap(deleteButtonBitmap, new Rect(0, 0, deleteButtonBitmap.getWidth(), deleteButtonBitmap.getHeight()),
					new RectF(0, 0, controlSize / scale, controlSize / scale), paint);
	    }
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Calls the inherited handler, not this class's onTouchEvent override.
		return super.onTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false lets the touch reach views underneath.
		if (!responsive)
			return false;
		
		float x = e.getX();
		float y = e.getY();
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			StickerManager.deactivateAll();
			
			// The hit areas match the control rectangles drawn in onDraw.
			if (e.getX() < controlSize / scale && e.getY() < controlSize / scale)
				touchMode = 2;
			else if (e.getX() > this.getWidth() - controlSize / scale && e.getY() > this.getHeight() - controlSize / scale)
				touchMode = 1;
			else
				touchMode = 0;
			
			// Starts from the current position, so translate builds on where the sticker already
			// is.
			startX = this.getX();
			startY = this.getY();
			
			lastX = x;
			lastY = y;
			
			// When an inactive sticker is picked, the bar's seek bar takes this sticker's opacity.
			if (!active && StickerBar.getInstance() != null)
				StickerBar.getInstance().setOpacity(alpha);
			
			// Also brings this sticker to the front of the container.
			setActive(true);
			
			break;
		case MotionEvent.ACTION_CANCEL:
			if (touchMode == 1) {
				scaleAndRotate(x, y);
			} else {
				translate(x, y);
			}
			
			// Applied once here: the code below would apply it again.
			return true;
		}
		
		// This runs for every action but CANCEL, including DOWN, where x equals lastX, so the move
		// is zero.
		if (touchMode == 0) {
			translate(x, y);
		} else if (touchMode == 1) {
			scaleAndRotate(x, y);
		} else if (touchMode == 2) {
			// Because DOWN also reaches here, a touch down on the delete corner removes the
			// sticker at once.
			if (e.getX() < controlSize / scale && e.getY() < controlSize / scale) {
				StickerManager.container.removeView(this);
			}
		}
		
		return true;
	}
	
	private void translate(float x, float y) {
		// x and y are in the view's scaled, rotated frame. Multiplying by scale and rotating by
		// the view's rotation gives parent movement; for example, at 90° a local dx of 10 adds 10
		// to startY.
		float dx = (x - lastX) * scale;
		float dy = (y - lastY) * scale;

		float mx = (float) Math.cos(this.getRotation() * Math.PI / 180);
		float my = (float) Math.sin(this.getRotation() * Math.PI / 180);
		
		startX += (mx * dx - my * dy);
		startY += (my * dx + mx * dy);
		
		this.setX(startX);
		this.setY(startY);
	}
	
	private void fitToScreen() {
		// Shrinks the content to fit the laid-out size, keeping aspect. For example, 600x400 in
		// 300x300 gives ratio 0.5 and 300x200. The new params drop CENTER_IN_PARENT.
		float ratio = Math.min((float) this.getWidth() / contentWidth, (float) this.getHeight() / contentHeight);
		
		contentWidth *= ratio;
		contentHeight *= ratio;
		
		this.setLayoutParams(new LayoutParams(contentWidth, contentHeight));
	}

	private void scaleAndRotate(float x, float y) {
		float centerx = contentWidth / 2;
		float centery = contentHeight / 2;
		
		float o1 = (float) Math.sqrt((lastX - centerx) * (lastX - centerx) + (lastY - centery) * (lastY - centery));
		float o2 = (float) Math.sqrt((x - centerx) * (x - centerx) + (y - centery) * (y - centery));
		
		// Avoids dividing by zero when the previous point is exactly at the centre.
		if (o1 == 0)
			return;
		
		// Distance ratio times the current scale, clamped to 0.01 to 1.1. For example, o1 100, o2
		// 120 and scale 0.5 give 0.6.
		scale = o2 * this.getScaleX() / o1;
		scale = Math.min(1.1f, Math.max(scale, 0.01f));

		this.setScaleX(scale);
		this.setScaleY(scale);
		
		double alpha = Math.atan2(lastY - centery, lastX - centerx);
		double gamma = Math.atan2(y - centery, x - centerx);
		
		// The rotation added is the change, in degrees, of the touch angle about the view's
		// centre, the pivot it turns around.
		float rot = (float) ((gamma - alpha) * 180 / Math.PI);

		this.setRotation(rot + this.getRotation());
		
		invalidate();
	}
	
	/**
	 * Turning touch handling off also makes the sticker inactive.
	 */
	public void setResponsive(boolean responsive) {
		this.responsive = responsive;
		
		if (!responsive)
			setActive(false);
	}
	
	public void setActive(boolean active) {
		this.active = active;
		
		// Needs container to be set and this view to be one of its children.
		if (this.active)
			StickerManager.container.bringChildToFront(this);
		
		this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}

	@Override
	public void setAlpha(float alpha) {
		// Only the painted bitmap uses this value; the View's own alpha is left unchanged.
		this.alpha = alpha;
		
		this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	
	public StickerView(Context context, String imageName) {
		super(context);

		try (InputStream in = context.getAssets().open(imageName)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			bitmap = null;
			e.printStackTrace();
		}

		rotateButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		deleteButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);

		float imageWidth = bitmap.getWidth();
		float imageHeight = bitmap.getHeight();
		
		// Fits the image into a square screenWidth wide. For example, 500x250 on width 1080 gives
		// ratio 2.16, so 1080x540, plus 112 of padding.
		float ratio = Math.min(MainApplication.screenWidth / imageWidth, MainApplication.screenWidth / imageHeight);

		contentWidth = (int) (ratio * imageWidth) + padding * 2;
		contentHeight = (int) (ratio * imageHeight) + padding * 2;
		
		LayoutParams layoutParams = new LayoutParams(contentWidth, contentHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(layoutParams);

		// A new sticker starts at half size.
		scale = .5f;
		this.setWillNotDraw(false);

		// Before layout these both return 0.
		startX = this.getLeft();
		startY = this.getTop();

		this.setScaleX(scale);
		this.setScaleY(scale);
	}
}
