package com.elvalio.itelmobiledialer.util;

/**
 * State of the VoIP call as SIPProvider tracks it: READY (no call, so the call screens close when
 * they come back to the front), CALLING (our INVITE is out), RINGING (an INVITE came in and waits
 * for accept) and CONNECTED (answered, media flows).
 */
public enum CallState {
    READY, CALLING, RINGING, CONNECTED
}
