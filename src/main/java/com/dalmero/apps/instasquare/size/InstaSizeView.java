package com.dalmero.apps.instasquare.size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.size.background.Background;

/**
 * The square canvas: a background (a Drawable, or a Bitmap scaled to cover the view) and over it
 * the picture with its own transform and an optional drop shadow. While enabled, one finger drags
 * the picture and two fingers scale and rotate it.
 *
 * The transform is kept relative to the view size, so it survives layout changes: zoom 1 is the
 * unrotated picture fitted whole in the view, offsets are fractions of the view size measured
 * from its centre, rotation is in degrees (positive is clockwise on screen), and the flips mirror
 * the picture in its own frame before it is rotated.
 *
 * Two bitmaps are held: the kept bitmap (the last saved state, which effects start from) and the
 * shown bitmap (the kept one or an effect result not yet saved). Neither is ever recycled here:
 * both may also be held by the activity or handed out through getBitmap.
 */
public class InstaSizeView extends View {

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_PINCH = 2;

    private Bitmap keptBitmap;
    private Bitmap shownBitmap;

    private Drawable backgroundDrawable;
    private Bitmap backgroundBitmap;
    private float hueValue = 0;

    private float zoom = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float rotation = 0f;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;
    private int shadowSize = 0;

    private final Matrix pictureMatrix = new Matrix();
    private final Matrix backgroundMatrix = new Matrix();
    private final Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Counts effect requests; a result is shown only if no newer request, clear, restore or new
     * bitmap came after it.
     */
    private int effectRequest = 0;

    private int touchMode = TOUCH_NONE;
    private int activePointerId = -1;
    private float lastX, lastY;
    private float lastDistance, lastAngle, lastMidX, lastMidY;

    public InstaSizeView(Context context) {
        super(context);
        init();
    }

    public InstaSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0x80000000);
    }

    /**
     * Shows a new picture fitted whole in the square and centred, with no rotation or flips. It
     * becomes both the kept and the shown bitmap. The shadow setting stays.
     */
    public void setPictureImageBitmap(Bitmap bitmap) {
        effectRequest++;
        keptBitmap = bitmap;
        shownBitmap = bitmap;
        resetTransform();
        invalidate();
    }

    /**
     * Draws the drawable stretched over the whole square, replacing any background.
     */
    public void setSquareBackground(Drawable drawable) {
        backgroundDrawable = drawable;
        backgroundBitmap = null;
        backgroundPaint.setColorFilter(null);
        invalidate();
    }

    /**
     * Draws the bitmap scaled to cover the square and centred, replacing any background. A null
     * bitmap keeps the current background.
     */
    public void setSquareBackground(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        backgroundBitmap = bitmap;
        backgroundDrawable = null;
        backgroundPaint.setColorFilter(null);
        invalidate();
    }

    /**
     * Returns the picture to its fitted, centred state without shadow, rotation or flips, over a
     * plain white square (the "Inclined White" option relies on it), then calls cb (null allowed).
     * The shown bitmap stays.
     */
    public void reset(VoidCallback cb) {
        resetTransform();
        shadowSize = 0;
        setSquareBackground(new ColorDrawable(Color.WHITE));
        if (cb != null) {
            cb.call();
        }
    }

    /**
     * Shadow offset in pixels, down and to the right of the picture; 0 or less draws none.
     */
    public void setShadow(int size) {
        shadowSize = size;
        invalidate();
    }

    /**
     * Sets the absolute rotation in degrees, clockwise on screen.
     */
    public void setRotateDegree(float degrees) {
        rotation = degrees;
        invalidate();
    }

    /**
     * Multiplies the current scale, about the picture's centre.
     */
    public void zoomBy(float factor) {
        zoom *= factor;
        invalidate();
    }

    /**
     * Square fit: the whole picture, as currently rotated, fits in the square, centred. Rotation,
     * flips and shadow stay.
     */
    public void centerPicture() {
        offsetX = 0f;
        offsetY = 0f;
        zoom = fitZoom(false);
        invalidate();
    }

    /**
     * Fill: the picture, as currently rotated, covers the whole square, centred. Rotation, flips
     * and shadow stay.
     */
    public void fillPicture() {
        offsetX = 0f;
        offsetY = 0f;
        zoom = fitZoom(true);
        invalidate();
    }

    /**
     * Turns the picture by a quarter relative to its current rotation: 90 turns it left
     * (counter-clockwise), -90 right.
     */
    public void rotateBy(int degrees) {
        rotation = normalizeDegrees(rotation - degrees);
        invalidate();
    }

    /**
     * Mirrors the picture as seen on screen about its centre: 180 flips it horizontally, 0
     * vertically. Each call toggles; other values are ignored.
     */
    public void flip(int direction) {
        if (direction == 180) {
            flipHorizontal = !flipHorizontal;
        } else if (direction == 0) {
            flipVertical = !flipVertical;
        } else {
            return;
        }
        // A mirror on screen reverses the sense of the rotation already applied.
        rotation = normalizeDegrees(-rotation);
        invalidate();
    }

    /**
     * Runs the filter on the kept bitmap through BitmapEffectTask, shows the result and then calls
     * cb (null allowed). Nothing runs without a picture.
     */
    public void showEffect(Adjustment.FilterType type, VoidCallback cb) {
        runEffect(type, null, cb);
    }

    /**
     * Runs the background effect (a vignette in a ColorBackground's colour) on the kept bitmap
     * through BitmapEffectTask, shows the result and then calls cb (null allowed).
     */
    public void showEffect(Background background, VoidCallback cb) {
        runEffect(null, background, cb);
    }

    /**
     * The filter when type is given, else the background effect; see showEffect.
     */
    private void runEffect(Adjustment.FilterType type, Background background, final VoidCallback cb) {
        final Bitmap source = keptBitmap;
        if (source == null) {
            return;
        }
        final int request = ++effectRequest;
        BitmapCallback callback = new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                deliverEffect(request, source, bitmap, cb);
            }
        };
        if (type != null) {
            BitmapEffectTask.execute(getContext(), source, type, callback);
        } else {
            BitmapEffectTask.execute(getContext(), source, background, callback);
        }
    }

    /**
     * Keeps the shown bitmap as the new kept bitmap, so later effects start from it.
     */
    public void saveCurrent() {
        if (shownBitmap != null) {
            keptBitmap = shownBitmap;
        }
    }

    /**
     * Shows the kept bitmap again, dropping an unsaved or pending effect.
     */
    public void restoreBitmap() {
        effectRequest++;
        shownBitmap = keptBitmap;
        invalidate();
    }

    /**
     * Replaces the kept bitmap and shows it. With refit the picture is fitted anew as in
     * setPictureImageBitmap; otherwise the current transform stays.
     */
    public void setBitmap(Bitmap bitmap, boolean refit) {
        effectRequest++;
        keptBitmap = bitmap;
        shownBitmap = bitmap;
        if (refit) {
            resetTransform();
        }
        invalidate();
    }

    /**
     * The shown picture, or null when there is none.
     */
    public Bitmap getBitmap() {
        return shownBitmap;
    }

    /**
     * Drops the picture (without recycling it) and any pending effect; the background stays.
     */
    public void clear() {
        effectRequest++;
        keptBitmap = null;
        shownBitmap = null;
        invalidate();
    }

    /**
     * Hue rotation in degrees used by the next applyColorFilter.
     */
    public void setHueValue(float degrees) {
        hueValue = degrees;
    }

    /**
     * Tints the current background with the hue set by setHueValue.
     */
    public void applyColorFilter() {
        ColorFilter filter = HueColorFilter.createHueFilter(hueValue);
        if (backgroundDrawable != null) {
            backgroundDrawable.setColorFilter(filter);
        } else {
            backgroundPaint.setColorFilter(filter);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        drawSquareBackground(canvas, width, height);

        Bitmap picture = shownBitmap;
        if (picture == null || picture.isRecycled() || picture.getWidth() <= 0 || picture.getHeight() <= 0) {
            return;
        }
        buildPictureMatrix(picture, width, height);

        if (shadowSize > 0) {
            canvas.save();
            canvas.translate(shadowSize, shadowSize);
            canvas.concat(pictureMatrix);
            canvas.drawRect(0, 0, picture.getWidth(), picture.getHeight(), shadowPaint);
            canvas.restore();
        }
        canvas.drawBitmap(picture, pictureMatrix, picturePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled (sticker mode): touches go on to the layer that wants them.
        if (!isEnabled()) {
            return false;
        }
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startPinch(event, -1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_DRAG) {
                    int index = event.findPointerIndex(activePointerId);
                    if (index < 0) {
                        break;
                    }
                    float x = event.getX(index);
                    float y = event.getY(index);
                    offsetX += (x - lastX) / width;
                    offsetY += (y - lastY) / height;
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (touchMode == TOUCH_PINCH && event.getPointerCount() >= 2) {
                    float dx = event.getX(1) - event.getX(0);
                    float dy = event.getY(1) - event.getY(0);
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;

                    if (lastDistance > 0 && distance > 0) {
                        zoom *= distance / lastDistance;
                    }
                    rotation = normalizeDegrees(rotation + normalizeDelta(angle - lastAngle));
                    offsetX += (midX - lastMidX) / width;
                    offsetY += (midY - lastMidY) / height;

                    lastDistance = distance;
                    lastAngle = angle;
                    lastMidX = midX;
                    lastMidY = midY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int lifted = event.getActionIndex();
                if (event.getPointerCount() - 1 >= 2) {
                    startPinch(event, lifted);
                } else {
                    startDrag(event, lifted == 0 ? 1 : 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                activePointerId = -1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows an effect result on the UI thread, unless the picture changed or a newer request,
     * restore or clear came after it; only a shown result calls cb.
     */
    private void deliverEffect(int request, Bitmap source, Bitmap result, VoidCallback cb) {
        if (request != effectRequest || keptBitmap == null || keptBitmap != source) {
            return;
        }
        shownBitmap = result != null ? result : keptBitmap;
        invalidate();
        if (cb != null) {
            cb.call();
        }
    }

    private void resetTransform() {
        zoom = 1f;
        offsetX = 0f;
        offsetY = 0f;
        rotation = 0f;
        flipHorizontal = false;
        flipVertical = false;
    }

    /**
     * Zoom, relative to the unrotated whole fit, at which the rotated picture fits whole in the
     * view (cover false) or covers it (cover true). Before layout a square view is assumed.
     */
    private float fitZoom(boolean cover) {
        Bitmap picture = shownBitmap;
        if (picture == null || picture.getWidth() <= 0 || picture.getHeight() <= 0) {
            return 1f;
        }
        float viewW = getWidth();
        float viewH = getHeight();
        if (viewW <= 0 || viewH <= 0) {
            viewW = 1f;
            viewH = 1f;
        }
        float w = picture.getWidth();
        float h = picture.getHeight();
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        // Snap the rounding noise of quarter turns, e.g. cos 90° = 6e-17.
        if (cos < 1e-6f) cos = 0f;
        if (sin < 1e-6f) sin = 0f;

        float base = Math.min(viewW / w, viewH / h);
        float scale;
        if (cover) {
            // The view's corners, turned back into the picture's frame, lie inside the picture.
            scale = Math.max((viewW * cos + viewH * sin) / w, (viewW * sin + viewH * cos) / h);
        } else {
            // The rotated picture's bounding box lies inside the view.
            scale = Math.min(viewW / (w * cos + h * sin), viewH / (w * sin + h * cos));
        }
        return scale / base;
    }

    /**
     * Picture coordinates to view coordinates: centre on the origin, flip, scale, rotate, then move
     * to the view centre plus the offset.
     */
    private void buildPictureMatrix(Bitmap picture, int width, int height) {
        float w = picture.getWidth();
        float h = picture.getHeight();
        float scale = Math.min(width / w, height / h) * zoom;
        pictureMatrix.reset();
        pictureMatrix.postTranslate(-w / 2f, -h / 2f);
        pictureMatrix.postScale(flipHorizontal ? -1f : 1f, flipVertical ? -1f : 1f);
        pictureMatrix.postScale(scale, scale);
        pictureMatrix.postRotate(rotation);
        pictureMatrix.postTranslate(width / 2f + offsetX * width, height / 2f + offsetY * height);
    }

    private void drawSquareBackground(Canvas canvas, int width, int height) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, width, height);
            backgroundDrawable.draw(canvas);
        } else if (backgroundBitmap != null && !backgroundBitmap.isRecycled()
                && backgroundBitmap.getWidth() > 0 && backgroundBitmap.getHeight() > 0) {
            float bw = backgroundBitmap.getWidth();
            float bh = backgroundBitmap.getHeight();
            // Centre crop: scale to cover, the overflow is clipped.
            float scale = Math.max(width / bw, height / bh);
            backgroundMatrix.reset();
            backgroundMatrix.postScale(scale, scale);
            backgroundMatrix.postTranslate((width - bw * scale) / 2f, (height - bh * scale) / 2f);
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            canvas.drawBitmap(backgroundBitmap, backgroundMatrix, backgroundPaint);
            canvas.restore();
        }
    }

    private void startDrag(MotionEvent event, int index) {
        touchMode = TOUCH_DRAG;
        activePointerId = event.getPointerId(index);
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    /**
     * Starts a pinch on the first two pointers, skipping the one at index skip (-1 for none).
     */
    private void startPinch(MotionEvent event, int skip) {
        int first = -1;
        int second = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
                break;
            }
        }
        if (first < 0 || second < 0) {
            return;
        }
        touchMode = TOUCH_PINCH;
        activePointerId = -1;
        float dx = event.getX(second) - event.getX(first);
        float dy = event.getY(second) - event.getY(first);
        lastDistance = (float) Math.sqrt(dx * dx + dy * dy);
        lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        lastMidX = (event.getX(first) + event.getX(second)) / 2f;
        lastMidY = (event.getY(first) + event.getY(second)) / 2f;
    }

    /**
     * Degrees into [0, 360).
     */
    private static float normalizeDegrees(float degrees) {
        float d = degrees % 360f;
        return d < 0 ? d + 360f : d;
    }

    /**
     * An angle change into (-180, 180], so crossing the atan2 seam does not spin the picture.
     */
    private static float normalizeDelta(float delta) {
        while (delta > 180f) delta -= 360f;
        while (delta <= -180f) delta += 360f;
        return delta;
    }
}
