/*
 * Draws a grey full circle as the track, then three arcs that start at 12 o'clock and run
 * clockwise, each on a ring two stroke widths inside the one before. Each setter stores its value
 * and calls invalidate so that onDraw repaints with it.
 */
package com.taltedex.droidzou.alarmcolck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Timer dial: the seconds (0..60) as a ring arc, the minute and hour sweeps as inner arcs.
 */
public class ClockView_GHZ extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private float maxCircleAngle;
    private float minCircleAngle;

    public ClockView_GHZ(Context context) {
        this(context, null);
    }

    public ClockView_GHZ(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxCircleAngle(float angle) {
        maxCircleAngle = angle;
        invalidate();
    }

    public void setMinCircleAngle(float angle) {
        minCircleAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twentieth of the shorter side, e.g. 10 px on a 200×300 view, and the
        // rect is inset by one full stroke so the outer ring stays inside the bounds.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(stroke);
        // dial
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(rect, paint);
        // seconds on the outer ring
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        // Six degrees per unit: progress 60 sweeps 360 degrees, 15 sweeps 90.
        canvas.drawArc(rect, -90, progress * 6, false, paint);
        // minute sweep
        rect.inset(stroke * 2, stroke * 2);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Taken directly as a sweep in degrees, unlike progress.
        canvas.drawArc(rect, -90, maxCircleAngle, false, paint);
        // hour sweep
        rect.inset(stroke * 2, stroke * 2);
        paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        canvas.drawArc(rect, -90, minCircleAngle, false, paint);
    }
}
