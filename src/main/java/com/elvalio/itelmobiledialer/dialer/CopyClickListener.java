/*
 * Copies the dialpad number into the system clipboard as a plain-text clip labelled "number". It
 * reaches the dialpad through the owning long-click listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

// Tooltip "copy": puts the dialpad number on the clipboard and closes the tooltip.
final class CopyClickListener implements View.OnClickListener {
    final TooltipLongClickListener owner;

    CopyClickListener(TooltipLongClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        // The owning listener holds the dialpad activity, so the number field and the tooltip
        // window come from there.
        ITelMobileDialerGUI gui = this.owner.gui;
        ((ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("number", gui.numberField.getText()));
        // The tooltip is dismissed after copying. tooltipWindow must already be set by the time
        // this click can happen.
        gui.tooltipWindow.dismiss();
    }
}
