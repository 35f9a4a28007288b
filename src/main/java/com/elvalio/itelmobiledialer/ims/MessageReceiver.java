package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the history list on every message-intent broadcast (new messages, status, groups).
 */
final class MessageReceiver extends BroadcastReceiver {
    final ImsHistoryFragment fragment;

    MessageReceiver(ImsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
