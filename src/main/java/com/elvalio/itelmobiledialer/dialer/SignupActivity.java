/*
 * Signs up by phone number: the number is stored under "phone" in the "MobileDialer" preferences,
 * and a signup request is broadcast locally to the dialer service. One SignupSmsReceiver instance
 * listens on the local "signupintent" action for the activity's whole life. After the first signup
 * tap, the same instance also listens to the system for incoming SMS. The static helpers take the
 * activity as an argument and update the status text, re-enable the button after a rejected PIN,
 * or restart DialerService. onDestroy undoes both registrations.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Signup by PIN: the phone number is stored as "phone" and a signup request goes to DialerService;
 * the PIN comes back by SMS from the signup sender or from the service, and is then verified.
 */
public class SignupActivity extends Activity {

    SharedPreferences preferences;
    boolean pinRequested = false;
    boolean signupSuccess = false;
    PinPasswordTimer pinPasswordTimer;
    /**
     * True only while the receiver is registered with the system for SMS; it prevents a double
     * registration and an unregister of a receiver that isn't registered, which throws
     * IllegalArgumentException.
     */
    private boolean smsWaiting = false;
    /**
     * The same object is registered with two different dispatchers: LocalBroadcastManager and the
     * activity's context.
     */
    private final SignupSmsReceiver receiver = new SignupSmsReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_layout);
        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        ((EditText) findViewById(R.id.phone_number)).setText(preferences.getString("phone", ""));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
    }

    @Override
    protected void onDestroy() {
        cancelSmsWait(this);
        if (pinPasswordTimer != null) {
            pinPasswordTimer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onSignup(View view) {
        String phone = ((EditText) findViewById(R.id.phone_number)).getText().toString().trim();
        // The text is trimmed first, so a blank or whitespace-only entry does nothing and the
        // button stays enabled.
        if (phone.length() == 0) {
            return;
        }
        // The request intent carries no number, so the number reaches the service only through
        // this stored preference, written synchronously before the broadcast.
        preferences.edit().putString("phone", phone).commit();
        if (!smsWaiting) {
            // Only the first tap registers; a retry after onPinRejected keeps using the existing
            // SMS registration.
            registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            smsWaiting = true;
        }
        findViewById(R.id.signup_button).setEnabled(false);
        findViewById(R.id.signup_progress).setVisibility(View.VISIBLE);
        showStatus(getString(R.string.waiting_for_pin));
        sendToService(this, "requesttype", "signup");
    }

    final void showStatus(String status) {
        ((TextView) findViewById(R.id.signup_status)).setText(status);
    }

    final void stopProgress() {
        findViewById(R.id.signup_progress).setVisibility(View.GONE);
    }

    /**
     * Sends one string extra on the "dialerguiintent" action; LocalBroadcastManager delivers it
     * only within this app's process.
     */
    static void sendToService(SignupActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    // Stops listening for the PIN SMS.
    static void cancelSmsWait(SignupActivity activity) {
        if (activity.smsWaiting) {
            activity.smsWaiting = false;
            activity.unregisterReceiver(activity.receiver);
        }
    }

    static void onPinRejected(SignupActivity activity) {
        // Hides the progress, shows the invalid-PIN text and re-enables the button for another
        // try, while SMS listening stays on.
        activity.stopProgress();
        activity.showStatus(activity.getString(R.string.invalid_password));
        activity.findViewById(R.id.signup_button).setEnabled(true);
    }

    // The service stored the new password; it is restarted so that it registers with it.
    static void onSignupSucceeded(SignupActivity activity) {
        Intent service = new Intent(activity, DialerService.class);
        activity.stopService(service);
        activity.startService(service);
    }

    static void onSmsAcknowledged(SignupActivity activity) {
        activity.showStatus(activity.getString(R.string.sms_acknowledged));
    }
}
