/*
 * Drives the signup screen from two kinds of broadcast. An incoming SMS whose sender matches a
 * configured string has its body saved as a temporary PIN in preferences. The receiver then posts
 * a PinWaitRunnable and stops waiting for an SMS. A signup intent carries a requesttype: success
 * ends the wait, marks signup done and closes the screen. sms_ack and pin_received move the flow
 * forward, and failed clears the PIN request and success flags.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class SignupSmsReceiver extends BroadcastReceiver {
    final SignupActivity activity;

    SignupSmsReceiver(SignupActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Only the first PDU is decoded, so the body and sender come from that part alone.
                SmsMessage currentSMS = SmsMessage.createFromPdu((byte[]) pdus[0]);
                String message = currentSMS.getMessageBody();
                String number = currentSMS.getOriginatingAddress();

                // The sender is compared, ignoring case, with a string resource; other senders are
                // ignored.
                if (number.equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token))) {
                    Toast.makeText(this.activity, number + ":" + message, Toast.LENGTH_LONG).show();
                    // commit writes synchronously, so the PIN is stored before the posted runnable
                    // can run.
                    this.activity.preferences.edit().putString("TEMP_PIN", message).commit();
                    // Posted to a new Handler on the receiving thread, so it runs after onReceive
                    // returns.
                    new Handler().post(new PinWaitRunnable(this.activity));
                    SignupActivity.cancelSmsWait(this.activity);
                }
            }
        } else if (intent.getAction().equals("com.elvalio.itelmobiledialer.signupintent")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String request = bundle.getString("requesttype");
                // Request types match ignoring case; unknown values are ignored.
                if (request.equalsIgnoreCase("success")) {
                    SignupActivity.cancelSmsWait(this.activity);
                    SignupActivity.onSignupSucceeded(this.activity);
                    Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                    this.activity.signupSuccess = true;
                    this.activity.stopProgress();
                    this.activity.finish();
                } else if (request.equalsIgnoreCase("sms_ack")) {
                    SignupActivity.onSmsAcknowledged(this.activity);
                } else if (request.equalsIgnoreCase("pin_received")) {
                    // Same step as a matching SMS, but no PIN is stored here.
                    new Handler().post(new PinWaitRunnable(this.activity));
                    SignupActivity.cancelSmsWait(this.activity);
                } else if (request.equalsIgnoreCase("failed")) {
                    this.activity.pinRequested = false;
                    this.activity.signupSuccess = false;
                }
            }
        }
    }
}
