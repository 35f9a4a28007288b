package com.elvalio.itelmobiledialer.service;

/** DialerService.backgroundTask1; nothing posts it and its work is not shown by the code. */
final class BackgroundTask1 implements Runnable {
    final DialerService service;

    BackgroundTask1(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
