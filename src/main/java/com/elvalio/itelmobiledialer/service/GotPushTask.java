package com.elvalio.itelmobiledialer.service;

/** A push arrived: register again so the call or message waiting on the switch reaches us. */
final class GotPushTask implements Runnable {
    final DialerService service;

    GotPushTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.refreshRegistration();
    }
}
