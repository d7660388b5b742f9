/*
 * Supplies directors to the VR library and ignores the index it is given, so every director it
 * builds starts with a pitch of 90.0.
 */
package com.lanrivel.vrlib.player;

import com.lanrivel.vrlib.Evo360Director;
import com.lanrivel.vrlib.Evo360DirectorFactory;

final class PitchedDirectorFactory extends Evo360DirectorFactory {
    final EvoVrVideoView videoView;

    PitchedDirectorFactory(EvoVrVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public Evo360Director createDirector(int index) {
        return Evo360Director.builder().setPitch(90.0F).build();
    }
}
