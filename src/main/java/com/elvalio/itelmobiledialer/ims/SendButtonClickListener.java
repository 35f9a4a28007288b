/*
 * Hands each tap to SendMessageActivity's static sendMessage with the activity given at
 * construction; the tapped view is ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed message.
 */
final class SendButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.sendMessage(activity);
    }
}
