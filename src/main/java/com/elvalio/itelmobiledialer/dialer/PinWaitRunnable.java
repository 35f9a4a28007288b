package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Starts PIN verification for SignupActivity once the PIN is known: marks it requested, starts
 * PinPasswordTimer and sends the first pinverification request.
 */
final class PinWaitRunnable implements Runnable {
    final SignupActivity activity;

    PinWaitRunnable(SignupActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.pinRequested = true;
        this.activity.showStatus(this.activity.getString(R.string.singup_in_progress));
        this.activity.pinPasswordTimer = new PinPasswordTimer(this);
        this.activity.pinPasswordTimer.start();
        SignupActivity.sendToService(this.activity, "requesttype", "pinverification");
    }
}
