/*
 * A timer task that fires on the timer's background thread and hands the hide work to the UI
 * thread, where Android view changes must happen.
 */
package com.lanrivel.vrlib.player;

import android.app.Activity;

import java.util.TimerTask;

final class HideControlsTask extends TimerTask {
    final BaseUiController controller;

    HideControlsTask(BaseUiController controller) {
        this.controller = controller;
    }

    /**
     * controller.context must be an Activity, or the cast throws ClassCastException when the timer
     * fires.
     */
    @Override
    public void run() {
        ((Activity) controller.context).runOnUiThread(new HideControlsRunnable(this));
    }
}
