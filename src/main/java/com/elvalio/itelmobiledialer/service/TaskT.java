package com.elvalio.itelmobiledialer.service;

/** Posted by DialerService.postTaskT, which nothing calls yet; its work is not shown by the code. */
final class TaskT implements Runnable {
    final DialerService service;

    TaskT(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
