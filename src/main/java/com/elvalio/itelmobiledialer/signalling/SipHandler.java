package com.elvalio.itelmobiledialer.signalling;

/**
 * Takes the requests of one SIP method (and the responses to the requests of that method) from
 * SIPProvider's receive loop; SIPProvider.handlers maps methods (MESSAGE, NOTIFY, INVITE ...) to them.
 */
interface SipHandler {
    void onRequest(SipMessage request);

    void onResponse(SipMessage response);
}
