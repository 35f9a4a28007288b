package com.elvalio.itelmobiledialer.service;

/** Starts registration again off the caller's thread. */
final class RefreshThread extends Thread {
    final DialerService service;

    RefreshThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.refreshRegistration();
    }
}
