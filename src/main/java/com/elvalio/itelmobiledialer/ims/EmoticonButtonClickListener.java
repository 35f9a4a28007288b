/*
 * Passes the emoticon button's tap, with the button view itself, to
 * SendMessageActivity.togglePanel, the same call the share button uses.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens or closes the emoticon panel.
 */
final class EmoticonButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.togglePanel(activity, v);
    }
}
