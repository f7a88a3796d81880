/*
 * Wraps a bitmap in a RelativeLayout that is the given width x height plus padding on every side,
 * so the selection border and corner handles drawn in dispatchDraw sit in the padding around the
 * image. A touch down clicks and then selects the view. Each move shifts the view by the
 * screen-space distance the finger travelled since the last event, kept in lastX and lastY.
 * Selection is the view's own selected flag, which deselect clears.
 */
package com.mivovel.butterflyphotoframes.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker on the editing area: touching it selects it, which shows a border with handles, and
 * dragging moves it.
 */
public class StickerView extends RelativeLayout {

    /**
     * Each handle is a square of this size centred on a border corner, and half of it, 8, is the
     * padding on each side.
     */
    private static final int HANDLE_SIZE = 16;

    private final Paint paint = new Paint();
    private float lastX, lastY;

    public StickerView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        setWillNotDraw(false);
        setPadding(HANDLE_SIZE / 2, HANDLE_SIZE / 2, HANDLE_SIZE / 2, HANDLE_SIZE / 2);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        addView(imageView, new LayoutParams(width, height));
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    /** Hides the border and handles, so that the saved image has none. */
    public void deselect() {
        setSelected(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the click closes the pickers and clears every sticker's selection first
                performClick();
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would throw off view-relative coordinates. Example: a down at 10,10 and a move
                // to 40,30 shift the sticker by 30,20.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                break;
        }
        // Stored after every event, including the down, so the first move is measured from where
        // the finger landed.
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isSelected()) {
            // The border runs through the middle of the padding: 8 in from the left and top, and 8
            // in from the right and bottom edges.
            float left = HANDLE_SIZE / 2f, top = HANDLE_SIZE / 2f;
            float right = getWidth() - left, bottom = getHeight() - top;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            for (float x : new float[]{left, right}) {
                for (float y : new float[]{top, bottom}) {
                    // Subtracting and adding left or top (8) around a corner makes a 16-pixel
                    // square, for example 0..16 on both axes for the top-left handle.
                    canvas.drawRect(x - left, y - top, x + left, y + top, paint);
                }
            }
        }
    }
}
