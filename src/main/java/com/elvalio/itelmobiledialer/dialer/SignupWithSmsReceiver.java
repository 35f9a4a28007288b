/*
 * Handles signup status broadcasts for the SMS signup screen, ignoring other actions. The
 * requesttype extra picks the step. success stops progress, sets success, clears the PIN request,
 * marks the user signed up and closes the screen. sms_ack goes to the activity. pin_received posts
 * a PinActivateRunnable on the activity's handler and stops progress, and failed clears both
 * flags.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class SignupWithSmsReceiver extends BroadcastReceiver {
    final SignupActivityWithSMS activity;

    SignupWithSmsReceiver(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a null action just fails to match.
        if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String request = bundle.getString("requesttype");
                if (request.equalsIgnoreCase("success")) {
                    this.activity.stopProgress();
                    Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                    this.activity.signupSuccess = true;
                    this.activity.pinRequested = false;
                    this.activity.markSignedUp();
                    this.activity.finish();
                } else if (request.equalsIgnoreCase("sms_ack")) {
                    SignupActivityWithSMS.onSmsAcknowledged(this.activity);
                } else if (request.equalsIgnoreCase("pin_received")) {
                    // Runs later on the activity's handler and starts a new failure timer there.
                    this.activity.handler.post(new PinActivateRunnable(this.activity));
                    this.activity.stopProgress();
                } else if (request.equalsIgnoreCase("failed")) {
                    this.activity.pinRequested = false;
                    this.activity.signupSuccess = false;
                }
            }
        }
    }
}
