/*
 * Starts PIN verification on the SMS signup screen. It marks a PIN as requested and shows the
 * signup-in-progress status. It then starts a fresh SignupFailureTimer stored on the activity and
 * sends a pin verification request to the service.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class PinActivateRunnable implements Runnable {
    final SignupActivityWithSMS activity;

    PinActivateRunnable(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.pinRequested = true;
        Log.d("Signup", "OnActivateRunnable");
        this.activity.showStatus(this.activity.getString(R.string.singup_in_progress));
        // Replaces the activity's timer reference; the timer reads this runnable's activity.
        this.activity.failureTimer = new SignupFailureTimer(this);
        this.activity.failureTimer.start();
        SignupActivityWithSMS.sendToService(this.activity, "requesttype", "pinverification");
    }
}
