/*
 * Holds a value in 0..max, draws it with its wrapped neighbours above and below, and changes it by
 * taps or drags. Every change goes through setCurrent, which wraps the value, repaints, tells the
 * TimeChangeListener the direction and pushes the two-digit text to the TextListener. Lifting the
 * finger also reports the value as selected, with status 0.
 */
package com.taltedex.droidzou.alarmcolck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A number wheel showing 00..max. A tap on the top half goes down one, on the bottom half up
 * one; a vertical drag moves one step per row height (finger up = up). Values wrap around.
 */
public class TimerSettingTimeView extends View {

    public interface TimeChangeListener {
        void onTimeSelected(int currentTime, int status);

        void onTimeChanged(int currentTime, int status);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private int max = 59;
    private int current;
    private TimeChangeListener changeListener;
    private TextListener timeCallBack;
    private float lastY;
    private boolean dragged;

    public TimerSettingTimeView(Context context) {
        this(context, null);
    }

    public TimerSettingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One row is 40 dp, so 120 px at density 3; it sets the drag step, the text sizes and the
        // measured size.
        rowHeight = 40 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        // Lowering max below the current value clamps the value to max, which also notifies the
        // listeners.
        if (current > max) {
            setCurrent(max);
        }
        invalidate();
    }

    public void setChangeListener(TimeChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Reports the two-digit value at once and on every change, through all three methods.
     */
    public void setTimeCallBack(TextListener callBack) {
        timeCallBack = callBack;
        report();
    }

    private void setCurrent(int value) {
        int old = current;
        // The double modulo wraps negatives too: with max 59, -1 becomes 59 and 60 becomes 0.
        current = (value % (max + 1) + max + 1) % (max + 1);
        invalidate();
        if (changeListener != null) {
            // Direction is judged from the unwrapped request: 1 when it is above the old value,
            // otherwise -1.
            changeListener.onTimeChanged(current, value > old ? 1 : -1);
        }
        report();
    }

    private void report() {
        if (timeCallBack != null) {
            String text = String.format("%02d", current);
            timeCallBack.onTextAdded(text);
            timeCallBack.onTextRemoved(text);
            timeCallBack.onTextReset(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each full row of travel since lastY fires one step and moves lastY by one row,
                // so a 2.5-row drag fires two steps and keeps the half row for the next move.
                while (Math.abs(event.getY() - lastY) >= rowHeight) {
                    int step = event.getY() < lastY ? 1 : -1;
                    lastY -= step * rowHeight;
                    dragged = true;
                    setCurrent(current + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only when no step fired during the gesture.
                if (!dragged) {
                    setCurrent(current + (event.getY() < getHeight() / 2f ? -1 : 1));
                }
                if (changeListener != null) {
                    changeListener.onTimeSelected(current, 0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two rows of width and three rows of height: the current value plus one
        // neighbour on each side.
        setMeasuredDimension(resolveSize((int) (rowHeight * 2), widthMeasureSpec),
                resolveSize((int) (rowHeight * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        paint.setTextSize(rowHeight * 0.5f);
        paint.setColor(Color.GRAY);
        // (current + max) % (max + 1) is the previous value: with max 59, current 0 shows 59 above
        // it.
        canvas.drawText(String.format("%02d", (current + max) % (max + 1)), x, y - rowHeight * 0.8f, paint);
        canvas.drawText(String.format("%02d", (current + 1) % (max + 1)), x, y + rowHeight * 1.2f, paint);
        paint.setTextSize(rowHeight * 0.8f);
        paint.setColor(Color.BLACK);
        canvas.drawText(String.format("%02d", current), x, y + rowHeight * 0.3f, paint);
    }
}
