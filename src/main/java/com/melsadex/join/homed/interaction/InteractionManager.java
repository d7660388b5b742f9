package com.melsadex.join.homed.interaction;

import cn.melsadex.android.bus.BusProvider;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.event.MessageEvent;

/**
 * The interactions (votes, quizzes) that the push server starts during a program (push code
 * 20012): the one in progress is kept and posted on the bus as a MessageEvent with code 20012 and
 * the text "interactionId|relationId", for the screen that shows it.
 */
public class InteractionManager {
    public static final int CODE_INTERACTION = 20012;
    private static InteractionManager instance;

    public int interactionId;
    public int relationId;

    public static synchronized InteractionManager getInstance() {
        if (instance == null) instance = new InteractionManager();
        return instance;
    }

    public void handleInteraction(int interactionId, int relationId) {
        this.interactionId = interactionId;
        this.relationId = relationId;
        BusProvider.getInstance().post(new MessageEvent(CODE_INTERACTION, "" + AppConfig.userId, interactionId + "|" + relationId));
    }
}
