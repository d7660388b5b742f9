// Stand-in for in.srain.cube.views.ptr.PtrHTFrameLayout, a pull-to-refresh layout from an
// unpublished extension of ultra-ptr: the served PtrClassicFrameLayout (a pull with its header)
// that lets a horizontal pager or scroll view inside it take sideways drags.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PtrHTFrameLayout extends PtrClassicFrameLayout {

    private View viewPager;
    private View horizontalScrollView;
    private float downX, downY;
    /** The drag began on a horizontal view and moved sideways: the pull is not started. */
    private boolean horizontalDrag;
    private boolean touchOnHorizontalView;

    public PtrHTFrameLayout(Context context) {
        super(context);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(View viewPager) {
        this.viewPager = viewPager;
    }

    public void setHorizontalScrollView(View scrollView) {
        this.horizontalScrollView = scrollView;
    }

    public void setSupportHorizontalScroll(boolean support) {
        disableWhenHorizontalMove(support);
    }

    private static boolean contains(View view, float rawX, float rawY) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) rawX, (int) rawY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                horizontalDrag = false;
                touchOnHorizontalView = contains(viewPager, e.getRawX(), e.getRawY())
                        || contains(horizontalScrollView, e.getRawX(), e.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchOnHorizontalView && !horizontalDrag
                        && Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
                    horizontalDrag = true;
                }
                break;
        }
        if (horizontalDrag) {
            return dispatchTouchEventSupper(e);
        }
        return super.dispatchTouchEvent(e);
    }
}
