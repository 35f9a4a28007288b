package com.elvalio.itelmobiledialer.service;

/** Pauses registration and stops the service (the three-minute screen-off alarm, shutdown). */
final class StopRegistrationTask implements Runnable {
    final DialerService service;

    StopRegistrationTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.pauseRegistration();
    }
}
