package com.elvalio.itelmobiledialer.service;

/** Saves the access number the switch sent, unless one is saved already. */
final class PendingActionTask implements Runnable {
    final DialerService service;
    final String intentAction;

    PendingActionTask(DialerService service, String intentAction) {
        this.service = service;
        this.intentAction = intentAction;
    }

    @Override
    public void run() {
        service.saveAccessIfEmpty(intentAction);
    }
}
