package com.melsadex.join.homed.mobile.remote;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;

/**
 * The remote's touch pad: a swipe on the pad sends the arrow key of its direction (the longer of
 * its sideways and up-down moves decides), a tap sends OK. Back, home and menu are keys below it.
 */
public class GestureControlFragment extends RemotePadFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.misc_remote_gesture;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                sendKey(KEY_OK);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    sendKey(dx > 0 ? KEY_RIGHT : KEY_LEFT);
                } else {
                    sendKey(dy > 0 ? KEY_DOWN : KEY_UP);
                }
                return true;
            }
        });
        root.findViewById(R.id.misc_remote_gesture_pad).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return root;
    }
}
