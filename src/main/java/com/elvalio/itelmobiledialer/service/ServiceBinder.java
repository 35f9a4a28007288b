package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

/** Binder that DialerService.onBind returns; it gives bound screens the running service. */
public final class ServiceBinder extends Binder {
    final DialerService service;

    ServiceBinder(DialerService service) {
        this.service = service;
    }

    public DialerService getService() {
        return service;
    }
}
