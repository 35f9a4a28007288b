/*
 * Watches a signup waiting for PIN verification for up to 20 seconds, ticking every 2 seconds.
 * While the activity still has a PIN requested, each tick sends the verification request to the
 * service again. Once that flag is cleared, it cancels the activity's stored timer. Unless signup
 * succeeded, it then shows a failure message, reports the failure to the activity and stops the
 * progress display. The same failure steps run when the countdown ends.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class SignupFailureTimer extends CountDownTimer {
    final PinActivateRunnable owner;

    SignupFailureTimer(PinActivateRunnable owner) {
        // 20000 ms total and a 2000 ms interval give about ten resend attempts.
        super(20000, 2000);
        this.owner = owner;
    }

    public final void onTick(long millisUntilFinished) {
        if (this.owner.activity.pinRequested) {
            SignupActivityWithSMS.sendToService(this.owner.activity, "requesttype", "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
            return;
        }
        this.owner.activity.failureTimer.cancel();
        if (!this.owner.activity.signupSuccess) {
            Toast.makeText(this.owner.activity, R.string.signup_failed, Toast.LENGTH_LONG).show();
            SignupActivityWithSMS.onSignupFailed(this.owner.activity);
            this.owner.activity.stopProgress();
            this.owner.activity.signupSuccess = false;
        }
    }

    public final void onFinish() {
        if (!this.owner.activity.signupSuccess) {
            Toast.makeText(this.owner.activity, R.string.signup_failed, Toast.LENGTH_LONG).show();
            SignupActivityWithSMS.onSignupFailed(this.owner.activity);
            this.owner.activity.stopProgress();
            this.owner.activity.signupSuccess = false;
        }
    }
}
