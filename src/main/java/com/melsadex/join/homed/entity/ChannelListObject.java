/*
 * Carries a channel list as public fields with no logic; each item gives just an id and a name.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** Channels (id and name). */
public class ChannelListObject extends BaseResponse {
    public List<ChannelListItem> list;

    public static class ChannelListItem {
        public String chnl_id;
        public String chnl_name;
    }
}
