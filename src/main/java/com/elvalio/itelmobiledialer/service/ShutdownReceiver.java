package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The phone shuts down: unregister from the switch and stop the service. */
final class ShutdownReceiver extends BroadcastReceiver {
    final DialerService service;

    ShutdownReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.serviceHandler.post(new StopRegistrationTask(service));
    }
}
