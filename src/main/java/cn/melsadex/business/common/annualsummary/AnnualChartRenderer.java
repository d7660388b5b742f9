/*
 * Draws the annual summary chart with OpenGL ES 1.x, clearing to a background color and then
 * drawing the registered SummaryDrawable objects in list order every frame. onSurfaceChanged sets
 * an orthographic world with y from 1 at the top to -1 at the bottom. updateRects then carves left
 * and right drawing rectangles out of that world from the margins and layout mode, and reports the
 * right one's pixel size to the callback. Mutators and onDrawFrame synchronize on the renderer
 * because drawables, margins and mode are shared with the GL thread.
 */
package cn.melsadex.business.common.annualsummary;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnnualChartRenderer implements GLSurfaceView.Renderer {
    private int backgroundColor;
    // left, top, right, bottom，为可视区域宽高的比例
    private RectF margins = new RectF();
    private RendererCallback callback;
    private Vector<SummaryDrawable> drawables;

    // 1: 单区域（左区域位于可视区域之外），2: 左右两个区域
    private int layoutMode = 1;
    private int viewWidth;
    private int viewHeight;
    /**
     * Top is 1 and bottom is -1, so height() here is negative (-2); the margin and pixel math
     * depends on that sign.
     */
    private RectF worldRect = new RectF();
    private RectF leftRect;
    private RectF rightRect;

    public AnnualChartRenderer(RendererCallback callback) {
        super();
        this.callback = callback;
        this.drawables = new Vector<>();
        this.leftRect = new RectF();
        this.rightRect = new RectF();
    }

    /**
     * Example, 1080x720 surface with all margins 0.1: the world spans x -1.5..1.5, rightRect
     * becomes x -1.2..1.2 and y 0.8..-0.8, and the reported size is 2.4*1080/3 = 864 by
     * -1.6*720/-2 = 576 pixels.
     */
    private void updateRects() {
        if (worldRect.width() == 0 || worldRect.height() == 0) {
            return;
        }
        switch (layoutMode) {
        case 1:
            rightRect.set(worldRect);
            rightRect.left += worldRect.width() * margins.left;
            rightRect.right -= worldRect.width() * margins.right;
            // Height is negative, so this moves top down and the next line moves bottom up,
            // shrinking the rectangle inward.
            rightRect.top += worldRect.height() * margins.top;
            rightRect.bottom -= worldRect.height() * margins.bottom;
            leftRect.set(rightRect);
            // The left rectangle keeps the same size and sits directly left of the right one, e.g.
            // x -3.6..-1.2, mostly outside the visible world.
            leftRect.offset(-rightRect.width(), 0);
            break;
        case 2:
            rightRect.set(worldRect);
            rightRect.left += worldRect.width() * margins.left;
            rightRect.right -= worldRect.width() * margins.right;
            rightRect.top += worldRect.height() * margins.top;
            rightRect.bottom -= worldRect.height() * margins.bottom;
            leftRect.set(rightRect);
            float middleX = (leftRect.left + leftRect.right) / 2.0F;
            leftRect.right = middleX;
            rightRect.left = middleX;
            break;
        default:
            return;
        }
        int pixelWidth = (int) (rightRect.width() * viewWidth / worldRect.width());
        int pixelHeight = (int) (rightRect.height() * viewHeight / worldRect.height());
        callback.onPixelSizeChanged(pixelWidth, pixelHeight);
    }

    public RectF getRect(int rectId) {
        if (rectId == 1) {
            return leftRect;
        } else if (rectId == 2) {
            return rightRect;
        }
        return null;
    }

    synchronized public void setMargins(float left, float top, float right, float bottom) {
        margins.left = left;
        margins.top = top;
        margins.right = right;
        margins.bottom = bottom;
        updateRects();
    }

    /**
     * Converts pixels to world units in place; the double minus adds the negative height, so pixel
     * y 0 maps to 1 and viewHeight maps to -1. Before onSurfaceChanged the view size is zero and
     * the result is NaN.
     */
    public void screenToWorld(PointF point) {
        point.x = worldRect.left + worldRect.width() * point.x / viewWidth;
        point.y = worldRect.top - -worldRect.height() * point.y / viewHeight;
    }

    /**
     * Removing first means re-adding moves the drawable to the end of the draw order instead of
     * drawing it twice.
     */
    synchronized public void addDrawable(SummaryDrawable drawable) {
        removeDrawable(drawable);
        drawables.add(drawable);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    synchronized public void removeDrawable(SummaryDrawable drawable) {
        while (drawables.remove(drawable)) {
        }
    }

    synchronized public void setLayoutMode(int mode) {
        switch (mode) {
        case 1:
            layoutMode = mode;
            break;
        case 2:
            layoutMode = mode;
            break;
        default:
            return;
        }
        updateRects();
    }

    @Override
    synchronized public void onDrawFrame(GL10 gl) {
        // The lock is reentrant, so the callback may add or remove drawables here before they are
        // drawn.
        callback.onFrameStart();
        gl.glClearColor(Color.red(backgroundColor) / 255.0F, Color.green(backgroundColor) / 255.0F, Color.blue(backgroundColor) / 255.0F,
                        Color.alpha(backgroundColor) / 255.0F);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        for (int i = 0; i < drawables.size(); i++) {
            drawables.get(i).draw(gl);
        }
    }

    @Override
    synchronized public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        float ratio = width / (float) height;
        worldRect.top = 1.0F;
        worldRect.bottom = -1.0F;
        worldRect.left = -ratio;
        worldRect.right = ratio;
        updateRects();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, worldRect.left, worldRect.right, worldRect.bottom, worldRect.top);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        callback.onSurfaceReady();
    }

    public interface RendererCallback {
        void onFrameStart();

        void onSurfaceReady();

        void onPixelSizeChanged(int width, int height);
    }
}
