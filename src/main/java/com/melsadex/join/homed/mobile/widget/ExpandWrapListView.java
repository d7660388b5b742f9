/*
 * Watches vertical finger movement in onTouchEvent and calls the listener only when the direction
 * flips. Before the event reaches the normal ListView handling, it is compared with the last
 * reported Y. ACTION_DOWN resets the state for each gesture.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List that tells its OnMoveDirectionChangedListener when the finger starts moving the other way:
 * onMoveUp when the finger moves up (the list scrolls on), onMoveDown when it moves down.
 */
public class ExpandWrapListView extends ListView {

    public interface OnMoveDirectionChangedListener {
        void onMoveUp();

        void onMoveDown();
    }

    private OnMoveDirectionChangedListener directionListener;
    private float lastY;
    /**
     * 0 when nothing has been reported since the finger went down, -1 for up and 1 for down.
     */
    private int direction;
    private final int touchSlop;

    public ExpandWrapListView(Context context) {
        this(context, null);
    }

    public ExpandWrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnMoveDirectionChangedListener(OnMoveDirectionChangedListener listener) {
        this.directionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // With direction reset to 0, the first move past the slop in a gesture always
                // notifies.
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // lastY moves only after a step past the slop, so small moves add up: with slop 8,
                // moves of 5 and 5 give dy 10 and report.
                if (Math.abs(dy) > touchSlop) {
                    int now = dy < 0 ? -1 : 1;
                    // Repeated steps in the same direction do not notify again.
                    if (now != direction && directionListener != null) {
                        if (now < 0) directionListener.onMoveUp();
                        else directionListener.onMoveDown();
                    }
                    direction = now;
                    lastY = ev.getY();
                }
                break;
        }
        // Scrolling still works because every event is passed on to ListView.
        return super.onTouchEvent(ev);
    }
}
