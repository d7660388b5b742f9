package com.melsadex.join.homed.qrcode.zbar;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Sets up the camera for scanning: a preview size that fits the screen, greyscale-readable
 * frames (NV21, whose first plane is the luminance that the decoder reads) and auto focus, which
 * the scan screen triggers again and again.
 */
public class CameraHelper {
    private final Context context;
    private int previewWidth;
    private int previewHeight;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * Picks the preview size once: of the camera's sizes, the one whose shape is closest to the
     * screen's, and of those the one closest to the screen in pixels. The camera's frames are
     * landscape and shown turned by 90 degrees, so the screen is measured long side first.
     */
    public void initCameraParameters(Camera camera) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
        int screenShort = Math.min(dm.widthPixels, dm.heightPixels);
        float screenRatio = (float) screenLong / screenShort;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes == null) {
            return;
        }
        float bestRatioDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs((float) size.width / size.height - screenRatio);
            long areaDiff = Math.abs((long) size.width * size.height - (long) screenLong * screenShort);
            if (ratioDiff < bestRatioDiff - 0.01f || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
                previewWidth = size.width;
                previewHeight = size.height;
            }
        }
    }

    /** Applies the chosen preview size, the frame format and auto focus; run on every open. */
    public void setDesiredParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (previewWidth > 0) {
            parameters.setPreviewSize(previewWidth, previewHeight);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
    }
}
