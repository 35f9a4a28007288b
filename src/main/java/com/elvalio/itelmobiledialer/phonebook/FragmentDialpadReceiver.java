package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives DialerService's dialpad updates ("com.elvalio.dialer.dialpad_intent_filter") while
 * ShowDetailsFragment is shown, and ignores them.
 */
final class FragmentDialpadReceiver extends BroadcastReceiver {
    final ShowDetailsFragment fragment;

    FragmentDialpadReceiver(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
