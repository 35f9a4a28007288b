package com.elvalio.itelmobiledialer.service;

/** Last step of DialerService.onCreate, on its own thread: adds the account to the phone. */
final class StartupTask implements Runnable {
    final DialerService service;

    StartupTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.addAccount();
    }
}
