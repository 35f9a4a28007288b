package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives DialerService's dialpad updates ("com.elvalio.dialer.dialpad_intent_filter") while
 * ShowDetailsActivity is shown, and ignores them.
 */
final class DialpadReceiver extends BroadcastReceiver {
    final ShowDetailsActivity activity;

    DialpadReceiver(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
