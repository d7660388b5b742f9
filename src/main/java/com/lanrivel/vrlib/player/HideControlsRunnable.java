/*
 * Hides the controls by calling ctlHide on the owning task's controller; HideControlsTask posts it
 * to the UI thread.
 */
package com.lanrivel.vrlib.player;

final class HideControlsRunnable implements Runnable {
    final HideControlsTask task;

    HideControlsRunnable(HideControlsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.controller.ctlHide();
    }
}
