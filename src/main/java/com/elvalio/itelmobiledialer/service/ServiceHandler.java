package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;

/** Handler on DialerService's background thread; runs the tasks the service posts to it. */
final class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
        super(looper);
    }
}
