package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Shows whether the dialer is registered (active or inactive icon) in the chat's title bar.
 */
final class ActiveIconRunnable implements Runnable {
    final SendMessageActivity activity;
    final int drawableId;

    ActiveIconRunnable(SendMessageActivity activity, int drawableId) {
        this.activity = activity;
        this.drawableId = drawableId;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.active_state)).setImageResource(drawableId);
    }
}
