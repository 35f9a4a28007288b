package com.elvalio.itelmobiledialer.service;

/** DialerService.backgroundTask2; nothing posts it and its work is not shown by the code. */
final class BackgroundTask2 implements Runnable {
    final DialerService service;

    BackgroundTask2(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
