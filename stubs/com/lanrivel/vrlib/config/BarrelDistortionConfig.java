// Stand-in for the VR renderer's lens-distortion settings (com.lanrivel.vrlib.config), which no
// registry serves: it takes the calls; nothing is rendered.
package com.lanrivel.vrlib.config;

public class BarrelDistortionConfig {
    public BarrelDistortionConfig withDefaultScale() {
        return this;
    }

    public BarrelDistortionConfig withDefaultEnabled() {
        return this;
    }
}
