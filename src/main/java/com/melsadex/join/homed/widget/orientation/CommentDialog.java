package com.melsadex.join.homed.widget.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that tells its OrientationCallback when the device turns to another of
 * the four orientations. The players register it with the SensorManager while they are shown.
 */
public class CommentDialog implements SensorEventListener {

    private static final int UNDETERMINED = -1;
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 90;
    private static final int REVERSE_PORTRAIT = 180;
    private static final int REVERSE_LANDSCAPE = 270;

    private final OrientationCallback callback;
    private int orientation = UNDETERMINED - 1;

    public CommentDialog(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onAcceleration(event.values[0], event.values[1], event.values[2]);
    }

    void onAcceleration(float x, float y, float z) {
        int now = orientationOf(x, y, z);
        if (now == orientation) return;
        orientation = now;
        switch (now) {
            case PORTRAIT:
                callback.onPortrait();
                break;
            case LANDSCAPE:
                callback.onLandscape();
                break;
            case REVERSE_PORTRAIT:
                callback.onReversePortrait();
                break;
            case REVERSE_LANDSCAPE:
                callback.onReverseLandscape();
                break;
            default:
                callback.onUndetermined();
                break;
        }
    }

    /**
     * The orientation from the gravity in the screen plane; none while the device lies nearly flat
     * or is between two orientations (within 15 degrees of a diagonal).
     */
    static int orientationOf(float x, float y, float z) {
        float planeSquared = x * x + y * y;
        if (planeSquared * 4 < z * z) return UNDETERMINED;
        // 0 when the top of the device points up, 90 when its left side points up.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(x, y)));
        if (angle < 0) angle += 360;
        int nearest = ((angle + 45) / 90 % 4) * 90;
        int off = Math.abs(angle - nearest);
        if (off > 180) off = 360 - off;
        if (off > 30) return UNDETERMINED;
        return nearest;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
