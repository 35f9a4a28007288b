package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.ImsMessage;

/**
 * Sends chat messages to the switch. The SIP MESSAGE exchange is not written yet, so nothing
 * leaves the phone and stored messages keep their pending status.
 */
public final class MessageSender {
    public void send(ImsMessage message) {
    }
}
