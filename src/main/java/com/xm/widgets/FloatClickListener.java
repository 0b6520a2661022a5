/*
 * Opens the user center screen when the float ball is tapped, using SYRIVIO.mActivity as the
 * launching context.
 */
package com.xm.widgets;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.xm.bean.UserSession;
import com.xm.sdk.SYRIVIO;
import com.xm.view.XMUsercenterActivity;

final class FloatClickListener implements View.OnClickListener {
    private FloatWindowController owner;

    FloatClickListener(FloatWindowController controller) {
        this.owner = controller;
    }

    @Override
    public final void onClick(View view) {
        // A release after a drag sets moved, so drags don't open the screen; an empty or null
        // token also blocks it, so only a session with a token opens it.
        if (!this.owner.moved && !TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            Intent intent = new Intent(SYRIVIO.mActivity, XMUsercenterActivity.class);
            SYRIVIO.mActivity.startActivity(intent);
        }

    }
}
