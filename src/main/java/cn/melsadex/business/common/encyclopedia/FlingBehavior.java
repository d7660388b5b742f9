package cn.melsadex.business.common.encyclopedia;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * App bar behavior that lines up the fling direction with the direction of the last nested scroll.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {
    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean scrollingDown;

    /**
     * dy > 0 means the content is being scrolled toward its end.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, float velocityX, float velocityY, boolean consumed) {
        // If we're swiping up and just scrolled 'down' (transition up) or if we're swiping 'down'
        // and just scrolled 'up' (transition down), we'll want to reverse the direction
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            velocityY = velocityY * -1;
        }
        // Only consume the fling when the list is past its first few items
        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            View firstChild = recyclerView.getChildAt(0);

            int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // This replaces the incoming consumed flag; it is true only when the value is above 3.
            consumed = childAdapterPosition > 3;
        }

        // Passes on the velocity, which may have been reversed above.
        return super.onNestedFling(coordinatorLayout, abl, target, velocityX, velocityY, consumed);
    }
}
