package com.elvalio.itelmobiledialer.service;

/** Saves the access number the switch sent, unless one is saved already. */
final class PendingActionTask implements Runnable {
    final DialerService service;
    final String accessNumber;

    PendingActionTask(DialerService service, String accessNumber) {
        this.service = service;
        this.accessNumber = accessNumber;
    }

    @Override
    public void run() {
        service.saveAccessIfEmpty(accessNumber);
    }
}
