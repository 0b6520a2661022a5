/*
 * A two-button prompt dialog: the constructor inflates the tips layout, looks up the title,
 * content and both buttons by resource name, makes the dialog non-cancelable and wires
 * ContinueClickListener and CancelClickListener to the buttons. Callers set a Listener and the
 * texts; the click listeners read the package-visible listener field at click time, so it may be
 * set or changed after construction. Either button dismisses the dialog.
 */
package com.xm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xm.util.ResourceUtil;

/**
 * 显示提示的对话框
 *
 */
public final class TipsDialog extends Dialog {
    /**
     * Package-visible so the click listeners can read it; null is allowed and skips the continue
     * callback.
     */
    Listener listener;
    private Button cancelButton;
    private Button continueButton;
    private Context context;
    private TextView contentView;
    private TextView titleView;

    public TipsDialog(Context context) {
        // The theme is looked up by name before any view exists; the layout is then inflated with
        // no parent and set as the content.
        super(context, ResourceUtil.getIdentifier(context, "style", "XM_Tips_Dialog"));
         this.context = context;
        View view = getLayoutInflater().inflate(ResourceUtil.getIdentifier(this.context, "layout", "xm_layout_tip_dialog"), null);
        continueButton = (Button) view.findViewById(ResourceUtil.getIdentifier(this.context, "id", "xm_tips_continue_bt"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getIdentifier(this.context, "id", "xm_tips_cancel_bt"));
        contentView = (TextView) view.findViewById(ResourceUtil.getIdentifier(this.context, "id", "xm_tips_content_tv"));
        titleView = (TextView) view.findViewById(ResourceUtil.getIdentifier(this.context, "id", "xm_layout_tips_titile"));
        // Neither an outside touch nor the back key closes the dialog, so the buttons are how the
        // user leaves it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.setContentView(view);
        continueButton.setOnClickListener(new ContinueClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Repeats the constructor's view lookup and content setup without binding clicks;
     * bindListeners covers that part.
     */
    private void initViews() {
        View view = getLayoutInflater().inflate(ResourceUtil.getIdentifier(context, "layout", "xm_layout_tip_dialog"), null);
        continueButton = (Button) view.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_tips_continue_bt"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_tips_cancel_bt"));
        contentView = (TextView) view.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_tips_content_tv"));
        titleView = (TextView) view.findViewById(ResourceUtil.getIdentifier(context, "id", "xm_layout_tips_titile"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.setContentView(view);
    }

    private void bindListeners() {
        continueButton.setOnClickListener(new ContinueClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setContent(String content) {
        contentView.setText(content);
    }

    public final void setContinueText(String text) {
        continueButton.setText(text);
    }

    private void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public final void setTitle(String text) {
        titleView.setText(text);
    }

    private void setContinueVisibility(int visibility) {
        continueButton.setVisibility(visibility);
    }

    private void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    private static void noop() {
    }

    /**
     * Callback for the two buttons; ContinueClickListener invokes onContinue before the dialog is
     * dismissed.
     */
    public interface Listener {
        void onContinue();

        void onCancel();
    }
}
