/*
 * Forwards the share button's tap, with the button view, to SendMessageActivity.togglePanel, the
 * same static call the emoticon button makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens or closes the share-options panel.
 */
final class FileTransferButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    FileTransferButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.togglePanel(activity, v);
    }
}
