/*
 * Holds one number; whoever posts or runs it picks the thread, and run passes the number straight
 * to the SIP provider's presence query.
 */
package com.elvalio.itelmobiledialer.service;

/** Asks the switch for a contact's presence. */
final class PresenceQueryTask implements Runnable {
    final DialerService service;
    final String number;

    PresenceQueryTask(DialerService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public void run() {
        service.sipProvider.queryPresence(number);
    }
}
