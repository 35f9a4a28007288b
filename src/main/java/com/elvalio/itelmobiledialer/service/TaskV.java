package com.elvalio.itelmobiledialer.service;

/** Posted by DialerService.postTaskV(number), which nothing calls yet; its work is not shown by the code. */
final class TaskV implements Runnable {
    final DialerService service;
    final String number;

    TaskV(DialerService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public void run() {
    }
}
