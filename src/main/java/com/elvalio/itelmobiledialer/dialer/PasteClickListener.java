/*
 * Replaces the dialpad number with the first clipboard item. It reaches the dialpad through the
 * owning long-click listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

// Tooltip "paste": replaces the dialpad number with the clipboard text and closes the tooltip.
final class PasteClickListener implements View.OnClickListener {
    final TooltipLongClickListener owner;

    PasteClickListener(TooltipLongClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        ITelMobileDialerGUI gui = this.owner.gui;
        ClipData clip = ((ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // With no clip or an empty clip the number stays unchanged, but the tooltip still closes
        // below.
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns non-text items, such as a URI, into text before they go into
            // the field.
            gui.numberField.setText(clip.getItemAt(0).coerceToText(gui));
        }
        gui.tooltipWindow.dismiss();
    }
}
