/*
 * Per-frame step of the float ball's dock animation: each animated integer becomes the ball
 * window's x offset, and the window manager relayouts the ball at once, so later touch math reads
 * the docked x.
 */
package com.xm.widgets;

import android.animation.ValueAnimator;
import android.view.WindowManager;

final class DockAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private FloatWindowController owner;

    DockAnimatorListener(FloatWindowController controller) {
        this.owner = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        WindowManager.LayoutParams params = this.owner.floatParams;
        int newX = (Integer) animation.getAnimatedValue();
        params.x = newX;
        owner.windowManager.updateViewLayout(owner.floatView, owner.floatParams);
    }
}
