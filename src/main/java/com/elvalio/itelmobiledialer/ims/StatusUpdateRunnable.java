/*
 * Carries one status string, fixed at construction, onto the dialer_status view when run; since it
 * changes a view, it is meant to run on the activity's UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Shows the dialer's registration status text in the chat's title bar.
 */
final class StatusUpdateRunnable implements Runnable {
    final SendMessageActivity activity;
    final String status;

    StatusUpdateRunnable(SendMessageActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.dialer_status)).setText(status);
    }
}
