// Stand-in for the VR renderer (com.lanrivel.vrlib.EvoVRLibrary), which no registry serves. It
// renders nothing: it keeps the modes that the project sets and switches, and hands the video
// player a surface (a SurfaceTexture's) as soon as it is built, so that playing goes on.
package com.lanrivel.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.lanrivel.vrlib.config.BarrelDistortionConfig;
import com.lanrivel.vrlib.config.PinchConfig;
import com.lanrivel.vrlib.player.IBaseUiController;

public class EvoVRLibrary {
    private int displayMode;
    private int interactiveMode;
    private int projectionMode;
    private boolean antiDistortionEnabled;
    private IBaseUiController controller;
    private Surface surface;

    private EvoVRLibrary(Builder builder) {
        this.displayMode = builder.displayMode;
        this.interactiveMode = builder.interactiveMode;
        this.projectionMode = builder.projectionMode;
        if (builder.surfaceReadyCallback != null) {
            surface = new Surface(new SurfaceTexture(0));
            builder.surfaceReadyCallback.onSurfaceReady(surface);
        }
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    public void BindController(IBaseUiController controller) {
        this.controller = controller;
    }

    public boolean isAntiDistortionEnabled() {
        return antiDistortionEnabled;
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        this.antiDistortionEnabled = enabled;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        displayMode = mode;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public void switchProjectionMode(Activity activity, int mode) {
        projectionMode = mode;
    }

    public void notifyPlayerChanged() {
    }

    public void onOrientationChanged(Activity activity) {
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onDestroy() {
        controller = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int code);
    }

    public static class Builder {
        private int displayMode;
        private int interactiveMode;
        private int projectionMode;
        private IOnSurfaceReadyCallback surfaceReadyCallback;

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder projectionMode(int mode) {
            projectionMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            return this;
        }

        public Builder pinchConfig(PinchConfig config) {
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            return this;
        }

        public Builder directorFactory(Evo360DirectorFactory factory) {
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            return this;
        }

        public EvoVRLibrary build(GLSurfaceView glSurfaceView) {
            return new EvoVRLibrary(this);
        }
    }
}
