package com.elvalio.itelmobiledialer.service;

/** Posted by DialerService.postTaskU, which nothing calls yet; its work is not shown by the code. */
final class TaskU implements Runnable {
    final DialerService service;

    TaskU(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
