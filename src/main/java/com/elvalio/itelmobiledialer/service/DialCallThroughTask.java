package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

/** Starts the carrier call (ACTION_CALL) of a call-through call. */
final class DialCallThroughTask implements Runnable {
    final DialerService service;
    final Intent intent;

    DialCallThroughTask(DialerService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        service.startActivity(intent);
    }
}
