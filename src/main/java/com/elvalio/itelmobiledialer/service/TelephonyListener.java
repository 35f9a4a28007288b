package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the phone's own (carrier) calls. When the phone is idle again, a call-through call is
 * over and the app may dial again.
 */
final class TelephonyListener extends PhoneStateListener {
    final DialerService service;

    TelephonyListener(DialerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            DialerService.callThroughActive = false;
            DialerService.canDial = true;
        }
    }
}
