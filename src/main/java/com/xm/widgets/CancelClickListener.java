/*
 * Click handler for the tips dialog's cancel button; each click dismisses the owning TipsDialog,
 * whose constructor attaches this handler.
 */
package com.xm.widgets;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private TipsDialog owner;

    CancelClickListener(TipsDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.listener != null) {
            TipsDialog.Listener listener = this.owner.listener;
        }

        this.owner.dismiss();
    }
}
