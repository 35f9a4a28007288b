package com.elvalio.itelmobiledialer.service;

/** DialerService.backgroundTask3; nothing posts it and its work is not shown by the code. */
final class BackgroundTask3 implements Runnable {
    final DialerService service;

    BackgroundTask3(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
