/*
 * Passes the tapped view and the owning activity to SendMessageActivity's static togglePanel,
 * which does the opening or closing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens or closes the voice recorder panel.
 */
final class SoundButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SoundButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.togglePanel(activity, v);
    }
}
