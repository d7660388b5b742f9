package cn.melsadex.android.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Lets a sideways-scrolling RecyclerView that sits inside a vertical list take the drags that move
 * it sideways: once a drag goes more across than down, the list around it stops intercepting.
 */
public class RecyclerViewHelper {

    public void attach(final RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float downX, downY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        downY = e.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
    }
}
