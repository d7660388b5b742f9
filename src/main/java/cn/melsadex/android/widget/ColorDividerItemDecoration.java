package cn.melsadex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws coloured lines on the sides of each item of a RecyclerView, as getDivider says for the
 * item's position. Each line's width is taken from the item's space, so lines also space items
 * out. Widths and paddings are in dp.
 */
public abstract class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorDividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract Divider getDivider(RecyclerView parent, int position);

    private int px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Divider divider = getDivider(parent, position);
        outRect.set(divider.left.visible ? px(divider.left.width) : 0,
                divider.top.visible ? px(divider.top.width) : 0,
                divider.right.visible ? px(divider.right.width) : 0,
                divider.bottom.visible ? px(divider.bottom.width) : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Divider divider = getDivider(parent, position);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            SideLine line = divider.left;
            if (line.visible) {
                draw(c, line, left - px(line.width), top + px(line.startPadding), left, bottom - px(line.endPadding));
            }
            line = divider.right;
            if (line.visible) {
                draw(c, line, right, top + px(line.startPadding), right + px(line.width), bottom - px(line.endPadding));
            }
            line = divider.top;
            if (line.visible) {
                draw(c, line, left + px(line.startPadding), top - px(line.width), right - px(line.endPadding), top);
            }
            line = divider.bottom;
            if (line.visible) {
                draw(c, line, left + px(line.startPadding), bottom, right - px(line.endPadding), bottom + px(line.width));
            }
        }
    }

    private void draw(Canvas c, SideLine line, int left, int top, int right, int bottom) {
        paint.setColor(line.color);
        c.drawRect(left, top, right, bottom, paint);
    }

    /**
     * One side's line: shown or not, its colour, its width, and how far it stops short of the
     * item's two ends.
     */
    public static class SideLine {
        final boolean visible;
        final int color;
        final float width;
        final float startPadding;
        final float endPadding;

        SideLine(boolean visible, int color, float width, float startPadding, float endPadding) {
            this.visible = visible;
            this.color = color;
            this.width = width;
            this.startPadding = startPadding;
            this.endPadding = endPadding;
        }
    }

    /**
     * The four side lines of one item.
     */
    public static class Divider {
        final SideLine left, top, right, bottom;

        Divider(SideLine left, SideLine top, SideLine right, SideLine bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Builds a Divider; sides not set have no line.
     */
    public static class DividerBuilder {
        private SideLine left, top, right, bottom;

        public DividerBuilder setLeftSideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            left = new SideLine(visible, color, widthDp, startPaddingDp, endPaddingDp);
            return this;
        }

        public DividerBuilder setRightSideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            right = new SideLine(visible, color, widthDp, startPaddingDp, endPaddingDp);
            return this;
        }

        public DividerBuilder setBottomSideLine(boolean visible, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            bottom = new SideLine(visible, color, widthDp, startPaddingDp, endPaddingDp);
            return this;
        }

        public Divider create() {
            SideLine none = new SideLine(false, 0, 0, 0, 0);
            return new Divider(left != null ? left : none, top != null ? top : none,
                    right != null ? right : none, bottom != null ? bottom : none);
        }
    }
}
