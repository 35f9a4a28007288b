package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push that says a call or message waits on the switch, and starts DialerService
 * with extra "got_push" (value "start" when the push is what brings the service up).
 */
public class GCMMessageReceiver extends BroadcastReceiver {
    static boolean startedByPush = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, DialerService.class);
        if (intent.getExtras() != null)
            start.putExtras(intent.getExtras());
        start.putExtra("got_push", DialerService.instance == null ? "start" : "");
        context.startService(start);
    }

    /** A service brought up by a push stops again when its call ends (DialerService.endCall). */
    static void handlePushIntent(Intent intent) {
        if ("start".equals(intent.getStringExtra("got_push")))
            startedByPush = true;
    }
}
