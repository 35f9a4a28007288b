/*
 * A Thread, so makeCall blocks this thread instead of the caller's; each call needs a new
 * instance, since a Thread starts only once.
 */
package com.elvalio.itelmobiledialer.service;

/** Places the VoIP call through the switch. */
final class OutgoingCallTask extends Thread {
    final DialerService service;
    final String number;

    OutgoingCallTask(DialerService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public void run() {
        service.sipProvider.makeCall(number);
    }
}
