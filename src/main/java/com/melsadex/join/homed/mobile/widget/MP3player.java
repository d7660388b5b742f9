package com.melsadex.join.homed.mobile.widget;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;

/**
 * The music player's data: ProgramLauncher takes the MusicPlayItem of a music programme along to
 * the player.
 */
public class MP3player {

    public static class MusicPlayObject {

        /**
         * One music programme: its id, name and programme type.
         */
        public static class MusicPlayItem {
            public final String id;
            public final String name;
            public final int type;

            public MusicPlayItem(ProgramListObject.ProgramListItem item) {
                this.id = item.getId();
                this.name = item.getName();
                this.type = item.getType();
            }

            public MusicPlayItem(RecommendData.RecommendInfo info) {
                this.id = info.getId();
                this.name = info.getName();
                this.type = info.getType();
            }
        }
    }
}
