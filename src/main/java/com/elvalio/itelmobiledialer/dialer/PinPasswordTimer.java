/*
 * Counts down 20 seconds in 2-second ticks while a PIN received by SMS is verified. On each tick,
 * while a PIN is still marked as requested, it sends the verification request to the service
 * again. Once that flag is cleared, it cancels the activity's stored timer. Without a signup
 * success it then shows an invalid password message and resets the screen's PIN and SMS wait
 * state. The same failure steps run when the countdown ends.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class PinPasswordTimer extends CountDownTimer {
    final PinWaitRunnable owner;

    PinPasswordTimer(PinWaitRunnable owner) {
        // 20000 ms in all with a 2000 ms interval, about ten ticks.
        super(20000, 2000);
        this.owner = owner;
    }

    public final void onTick(long millisUntilFinished) {
        if (this.owner.activity.pinRequested) {
            SignupActivity.sendToService(this.owner.activity, "requesttype", "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
            return;
        }
        // Cancels the timer stored on the activity, so further ticks stop only when that reference
        // is this timer.
        this.owner.activity.pinPasswordTimer.cancel();
        if (!this.owner.activity.signupSuccess) {
            Toast.makeText(this.owner.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
            SignupActivity.onPinRejected(this.owner.activity);
            SignupActivity.cancelSmsWait(this.owner.activity);
            this.owner.activity.signupSuccess = false;
        }
    }

    public final void onFinish() {
        if (!this.owner.activity.signupSuccess) {
            Toast.makeText(this.owner.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
            SignupActivity.onPinRejected(this.owner.activity);
            SignupActivity.cancelSmsWait(this.owner.activity);
            this.owner.activity.signupSuccess = false;
        }
    }
}
