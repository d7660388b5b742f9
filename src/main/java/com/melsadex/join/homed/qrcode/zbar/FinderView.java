package com.melsadex.join.homed.qrcode.zbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.AppConfig;

/**
 * The scan frame over the camera preview: a square in the middle, the rest dimmed, its corners
 * marked in the theme colour and a line sweeping down it. Only what is in the frame is decoded
 * (getScanRect).
 */
public class FinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final long FRAME_DELAY_MILLIS = 20;
    /** Pixels that the sweeping line moves per frame. */
    private static final int LINE_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final int themeColor;
    private final float density;
    private int lineTop;

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeColor = context.getResources().getColor(AppConfig.themeColor);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The frame: a square of 2/3 of the view's shorter side, in the view's middle. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        frame.set(left, top, left + side, top + side);
        lineTop = frame.top;
    }

    /**
     * The frame in the pixels of a preview picture of this size that fills the view, as the user
     * sees it (already turned upright).
     */
    public Rect getScanRect(int previewWidth, int previewHeight) {
        return new Rect(frame.left * previewWidth / getWidth(), frame.top * previewHeight / getHeight(),
                frame.right * previewWidth / getWidth(), frame.bottom * previewHeight / getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(themeColor);
        int length = (int) (16 * density);
        int thickness = (int) (3 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - length, frame.right, frame.bottom, paint);

        canvas.drawRect(frame.left + thickness, lineTop, frame.right - thickness, lineTop + density * 2, paint);
        lineTop += LINE_STEP;
        if (lineTop >= frame.bottom) {
            lineTop = frame.top;
        }
        postInvalidateDelayed(FRAME_DELAY_MILLIS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
