/*
 * Click handler for the tips dialog's continue button: it calls onContinue on the dialog's
 * listener when one is set, then dismisses the dialog.
 */
package com.xm.widgets;

import android.view.View;

final class ContinueClickListener implements View.OnClickListener {
    private TipsDialog owner;

    ContinueClickListener(TipsDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.listener != null) {
            this.owner.listener.onContinue();
        }

        this.owner.dismiss();
    }
}
