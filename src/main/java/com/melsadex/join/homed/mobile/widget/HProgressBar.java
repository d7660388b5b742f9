/*
 * Draws the normal SeekBar first, then paints white dots on it for each point set with setDots.
 * Each dot sits at its fraction of the padded track width, centred vertically.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The players' seek bar. It can mark points of the programme (setDots, each a fraction 0..1 of
 * the length) with dots on the track.
 */
public class HProgressBar extends SeekBar {

    private float[] dots;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HProgressBar(Context context) {
        this(context, null);
    }

    public HProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
    }

    public void setDots(float[] dots) {
        // The array is stored by reference; changing it later needs another setDots or invalidate
        // to show.
        this.dots = dots;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dots == null) return;
        int left = getPaddingLeft();
        // The track width excludes padding: width 240 with 20px padding on each side gives 200, so
        // 0.25 draws at x 70.
        int width = getWidth() - left - getPaddingRight();
        float cy = getHeight() / 2f;
        // Radius of 2dp, computed again on each draw.
        float radius = getResources().getDisplayMetrics().density * 2;
        for (float dot : dots) {
            // Values outside 0..1 are skipped, not clamped.
            if (dot < 0 || dot > 1) continue;
            canvas.drawCircle(left + width * dot, cy, radius, dotPaint);
        }
    }
}
