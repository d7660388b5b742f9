// Stand-in for the VR renderer's pinch-zoom settings (com.lanrivel.vrlib.config), which no
// registry serves: it takes the calls; nothing is rendered.
package com.lanrivel.vrlib.config;

public class PinchConfig {
    public PinchConfig withMaximum() {
        return this;
    }

    public PinchConfig withMinimum() {
        return this;
    }

    public PinchConfig withDefault() {
        return this;
    }
}
