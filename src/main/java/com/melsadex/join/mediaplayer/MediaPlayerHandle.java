package com.melsadex.join.mediaplayer;

/**
 * A player as its listeners are handed it, with the listeners of its playback events.
 */
public interface MediaPlayerHandle extends MediaPlayerControl {

    interface OnPreparedListener {
        void onPrepared(MediaPlayerHandle mp);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayerHandle mp);
    }

    interface OnErrorListener {
        /**
         * @return true when the error was handled
         */
        boolean onError(MediaPlayerHandle mp, int what, int extra);
    }
}
