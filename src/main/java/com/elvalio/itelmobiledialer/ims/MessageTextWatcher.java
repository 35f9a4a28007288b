/*
 * Switches the compose bar between the send button and the file and sound buttons as the message
 * input changes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * With text typed the send button shows; with an empty input the file and sound buttons do.
 */
final class MessageTextWatcher implements TextWatcher {
    final SendMessageActivity activity;

    MessageTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty, so typing only spaces keeps send hidden.
        boolean empty = s.toString().trim().length() == 0;
        // Send and the two attachment buttons always take opposite visibility, so exactly one
        // group shows.
        activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.fileTransferButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        activity.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
