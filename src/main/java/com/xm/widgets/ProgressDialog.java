/*
 * Same spinning-icon dialog as LoadingDialog with its own layout and view ids, but its factory and
 * message setter are private and static, and both the instance and the context live in static
 * fields. Each constructor call overwrites the shared context, and create resolves its style and
 * layout through that static field.
 */
package com.xm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm.util.ResourceUtil;

/**
 * 表示处理进度的对话框
 *
 */
public final class ProgressDialog extends Dialog {
    private static ProgressDialog instance = null;
    /**
     * Shared by all instances; each constructor replaces it, and every resource lookup in the
     * class reads it.
     */
    private static Context context = null;
    private ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private ProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the new dialog in instance before configuring it, so onWindowFocusChanged and
     * setMessage act on the latest one.
     */
    private static ProgressDialog create(Context context) {
        instance = new ProgressDialog(context, ResourceUtil.getIdentifier(ProgressDialog.context, "style", "XM_ProgressDialog"));
        instance.setContentView(ResourceUtil.getIdentifier(ProgressDialog.context, "layout", "xm_layout_loading_dialog"));
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
         if (instance == null) {
            return;
        }

        // Spins the icon of the static instance, which is the last dialog created, restarting the
        // animation on each focus change.
        ImageView iconView = (ImageView) instance.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_loading_dialog_iv"));
        RotateAnimation rotateAnimation = new RotateAnimation(0f,
                360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        iconView.startAnimation(rotateAnimation);
    }

    /**
     * Returns null before any create call; otherwise sets the text when the view exists and
     * returns the static instance.
     */
    private static ProgressDialog setMessage(String strMessage) {
        if (instance == null) {
            return instance;
        }

        TextView tvMsg = (TextView) instance.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_loading_dialog_tv"));

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return instance;
    }
}
