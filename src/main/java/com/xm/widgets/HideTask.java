/*
 * Timer task scheduled by the float controller after a release; when it runs it posts message 0 to
 * the controller's handler.
 */
package com.xm.widgets;

import java.util.TimerTask;

final class HideTask extends TimerTask {
    private FloatWindowController owner;

    HideTask(FloatWindowController controller) {
        this.owner = controller;
    }

    @Override
    public final void run() {
        owner.handler.sendEmptyMessage(0);
    }
}
