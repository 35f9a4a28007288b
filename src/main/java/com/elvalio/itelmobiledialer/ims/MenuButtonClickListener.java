package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the chat options (add, remove, leave, rename).
 */
final class MenuButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    MenuButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showOptionsLayout.setVisibility(activity.showOptionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
