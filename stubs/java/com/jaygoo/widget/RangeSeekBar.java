// Replacement for the RangeSeekBar library (not served): a bar from 18 to 99 with two thumbs;
// a touch moves the nearer thumb and reports the range to the listener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    /**
     * A fixed range here; the library takes its bounds from XML attributes or setRange, which this
     * stub lacks.
     */
    private static final float MIN = 18, MAX = 99;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left = MIN, right = MAX;
    private boolean movingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(64);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float leftValue, float rightValue) {
        left = Math.max(MIN, Math.min(leftValue, rightValue));
        right = Math.min(MAX, Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    private float toX(float value) {
        return getPaddingLeft() + 16 + (getWidth() - getPaddingLeft() - getPaddingRight() - 32) * (value - MIN) / (MAX - MIN);
    }

    private float toValue(float x) {
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 32);
        return Math.round(Math.max(MIN, Math.min(MAX, MIN + (x - getPaddingLeft() - 16) / width * (MAX - MIN))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(6);
        canvas.drawLine(toX(MIN), y, toX(MAX), y, paint);
        paint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        canvas.drawLine(toX(left), y, toX(right), y, paint);
        canvas.drawCircle(toX(left), y, 14, paint);
        canvas.drawCircle(toX(right), y, 14, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movingLeft = Math.abs(value - left) < Math.abs(value - right);
                if (listener != null) listener.onStartTrackingTouch(this, movingLeft);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onStopTrackingTouch(this, movingLeft);
                return true;
        }
        if (movingLeft) left = Math.min(value, right); else right = Math.max(value, left);
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, true);
        return true;
    }
}
