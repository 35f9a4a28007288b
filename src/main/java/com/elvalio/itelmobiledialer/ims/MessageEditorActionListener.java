/*
 * Sends the typed message through SendMessageActivity.sendMessage when the keyboard reports its
 * send action.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send action sends the typed message.
 */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    MessageEditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false so the editor handles them as usual.
        if (actionId != EditorInfo.IME_ACTION_SEND)
            return false;
        SendMessageActivity.sendMessage(activity);
        return true;
    }
}
