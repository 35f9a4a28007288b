/*
 * Copy action of the message options popup: it puts the static SendMessageActivity.composeText on
 * the primary clip, labelled "message", and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the long-pressed message (SendMessageActivity.composeText) to the clipboard.
 */
final class CopyClickListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    CopyClickListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever composeText holds at the moment of the tap.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.composeText));
        popup.dismiss();
    }
}
