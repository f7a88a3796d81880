package com.mivovel.butterflyphotoframes.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the editor's photo: one finger drags it, two fingers pinch-zoom it.
 */
public class PhotoSortrView extends View {

    private Bitmap bitmap;
    // where loadImage placed the photo's centre, and its scale there
    private float startX, startY, startScale;
    /**
     * centerX and centerY are where the photo's centre sits in view pixels, and scale is its zoom.
     * onDraw draws around that point.
     */
    private float centerX, centerY, scale;
    private float lastX, lastY, lastSpan;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the bitmap fitted and centred in width x height. */
    public void loadImage(Context context, Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        startX = width / 2f;
        startY = height / 2f;
        // Fits the whole photo: a 200x100 photo in a 400x400 view gets min(2, 4) = 2, so it fills
        // the width. With no bitmap the scale is 1.
        startScale = bitmap == null ? 1 : Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Also drops any earlier drag or zoom.
        onCenterKeyPressed();
    }

    public void unloadImages() {
        bitmap = null;
        invalidate();
    }

    /** Puts the photo back where loadImage placed it. */
    public void onCenterKeyPressed() {
        centerX = startX;
        centerY = startY;
        scale = startScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.scale(scale, scale);
        // Drawing at minus half the size centres the bitmap on the translated origin, so scaling
        // grows it around its centre.
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pointer going up no longer counts, so the photo does not jump when a finger lifts.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // At least one pointer is always left. POINTER_UP only comes with two or more, so count is
        // never zero here.
        x /= count;
        y /= count;
        // Each finger's distance from the centroid is summed; only the ratio between two events is
        // used.
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }

        // Only MOVE changes the photo. Downs and ups just reset the reference point, so adding or
        // lifting a finger causes no jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            centerX += x - lastX;
            centerY += y - lastY;
            if (count > 1 && lastSpan > 0) {
                // zooms around the point between the fingers
                float factor = span / lastSpan;
                scale *= factor;
                centerX = x + (centerX - x) * factor;
                centerY = y + (centerY - y) * factor;
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        // A single finger stores 0, so the first two-finger move only sets a span to compare
        // against.
        lastSpan = count > 1 ? span : 0;
        return true;
    }
}
