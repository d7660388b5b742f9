/*
 * Covers its area with a translucent black layer and erases a rectangle where the target view
 * sits. The rectangle is recomputed from window coordinates on every draw. Any tap consumes the
 * event, and release removes the overlay from its parent.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Guide overlay: dims the screen except a hole over the target view. A tap removes it.
 */
public class FrameLayoutWithHole extends FrameLayout {

    private final View target;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final int[] own = new int[2];

    public FrameLayoutWithHole(Context context, View target) {
        super(context);
        this.target = target;
        // A FrameLayout skips onDraw by default, so drawing has to be turned on.
        setWillNotDraw(false);
        // With a software layer, the CLEAR paint erases pixels in this view's own buffer and
        // leaves a see-through hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(160, 0, 0, 0));
        target.getLocationInWindow(location);
        getLocationInWindow(own);
        // The target's window position minus this view's window position gives the hole in local
        // coordinates.
        float left = location[0] - own[0];
        float top = location[1] - own[1];
        canvas.drawRect(new RectF(left, top, left + target.getWidth(), top + target.getHeight()), clearPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Every touch is consumed, so views under the overlay get none while it is shown.
        return true;
    }
}
