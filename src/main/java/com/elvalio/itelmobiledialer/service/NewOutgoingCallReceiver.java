package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A carrier call is going out. Until the phone is idle again (TelephonyListener) the app does not
 * place calls of its own.
 */
final class NewOutgoingCallReceiver extends BroadcastReceiver {
    final DialerService service;

    NewOutgoingCallReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DialerService.canDial = false;
    }
}
