package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the long-pressed message: closing the popup makes SendMessageActivity.onDismiss open
 * the contact picker, and the picked contact gets a chat with the message as draft.
 */
final class ForwardClickListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    ForwardClickListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
