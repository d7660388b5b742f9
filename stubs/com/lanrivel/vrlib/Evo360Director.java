// Stand-in for the VR renderer's camera director (com.lanrivel.vrlib), which no registry serves:
// a plain holder of the view angles that the project sets; nothing is rendered.
package com.lanrivel.vrlib;

public class Evo360Director {
    private final float pitch;

    private Evo360Director(Builder builder) {
        this.pitch = builder.pitch;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float pitch;

        public Builder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Evo360Director build() {
            return new Evo360Director(this);
        }
    }
}
