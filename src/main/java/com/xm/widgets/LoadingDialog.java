/*
 * Builds a centred loading dialog through the static create factory, which applies the
 * XM_ProgressDialog style and the loading layout and stores the result in a static holder.
 * Whenever a window focus change arrives, the icon of that holder starts spinning, and setMessage
 * fills the receiver's text view and returns the dialog so it can be chained after create.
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
public final class LoadingDialog extends Dialog {
    /**
     * Static holder that each create call replaces. The focus callback acts on this holder, not on
     * the receiver.
     */
    private static LoadingDialog instance = null;
    /**
     * Context given at construction; used to resolve resource ids by name.
     */
    private Context context = null;

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static LoadingDialog create(Context context) {
        instance = new LoadingDialog(context, ResourceUtil.getIdentifier(context, "style", "XM_ProgressDialog"));
        instance.setContentView(ResourceUtil.getIdentifier(context, "layout", "xm_layout_loading"));
        // Centres the window by writing gravity into its attributes at creation.
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
         if (instance == null) {
            return;
        }

        // Runs on every focus change, gained or lost, and starts a fresh animation each time; the
        // icon comes from the static holder, which is the last dialog created.
        ImageView iconView = (ImageView) instance.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_loading_iv"));
        // One full 0–360° turn about the icon's centre (0.5 of its own width and height), 1.5 s
        // per turn, repeated without end at constant speed.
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
     * Sets the text of this dialog and returns it for chaining, or null if no dialog was created. A
     * missing text view is skipped.
     */
    public final LoadingDialog setMessage(String strMessage) {
        if (instance == null) {
            return instance;
        }

        TextView tvMsg = (TextView) findViewById(ResourceUtil.getIdentifier(context, "id", "xm_loading_tv"));

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return this;
    }
}
