package com.elvalio.itelmobiledialer.util;

/**
 * State of the VoIP call as SIPProvider tracks it. READY means no call is going on, so the call
 * screens close when they come back to the front in that state; the call's other states come with
 * the SIP exchange (a later issue).
 */
public enum CallState {
    READY
}
