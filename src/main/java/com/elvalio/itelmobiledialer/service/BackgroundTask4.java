package com.elvalio.itelmobiledialer.service;

/** DialerService.backgroundTask4; nothing posts it and its work is not shown by the code. */
final class BackgroundTask4 implements Runnable {
    final DialerService service;

    BackgroundTask4(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
