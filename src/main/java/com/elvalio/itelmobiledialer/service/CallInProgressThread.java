package com.elvalio.itelmobiledialer.service;

/** A call is already up, so no new one is placed: the dial pad shows "call progressing". */
final class CallInProgressThread extends Thread {
    final DialerService service;

    CallInProgressThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.updateDisplayStatus(service.getStatusText(8));
    }
}
