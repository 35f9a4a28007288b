/*
 * Signs up by SMS: the button opens the messaging app addressed to the first configured signup
 * number with a prefilled body, then shows a waiting state. Replies arrive only through the local
 * "signupintent" broadcast, which SignupWithSmsReceiver handles from onCreate to onDestroy. The
 * static helpers and markSignedUp show status, re-enable the button after a failure, or restart
 * DialerService. If a failure timer was set, it is cancelled on destroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Signup by SMS: the user sends the signup SMS to the first of the server's signup numbers; the
 * server's acknowledgement and PIN arrive from DialerService, and the PIN is then verified.
 */
public class SignupActivityWithSMS extends Activity {

    boolean pinRequested = false;
    boolean signupSuccess = false;
    SignupFailureTimer failureTimer;
    /**
     * Created together with the activity on the main thread, so posted work runs on the UI thread.
     */
    final Handler handler = new Handler();
    private final SignupWithSmsReceiver receiver = new SignupWithSmsReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_with_sms_layout);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
    }

    @Override
    protected void onDestroy() {
        if (failureTimer != null) {
            failureTimer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onSignup(View view) {
        // signupNumbers needs at least one entry, or get(0) throws IndexOutOfBoundsException;
        // String.valueOf accepts any element type.
        String number = String.valueOf(SIPProvider.getConfig().signupNumbers.get(0));
        // ACTION_SENDTO only opens the messaging app; the user still has to send the SMS, yet the
        // screen switches to waiting right away.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        sms.putExtra("sms_body", getString(R.string.signup_sms_text));
        startActivity(sms);
        findViewById(R.id.signup_button).setEnabled(false);
        findViewById(R.id.signup_progress).setVisibility(View.VISIBLE);
        showStatus(getString(R.string.waiting_for_pin));
    }

    final void showStatus(String status) {
        ((TextView) findViewById(R.id.signup_status)).setText(status);
    }

    final void stopProgress() {
        findViewById(R.id.signup_progress).setVisibility(View.GONE);
    }

    // The service stored the new password; it is restarted so that it registers with it.
    final void markSignedUp() {
        Intent service = new Intent(this, DialerService.class);
        stopService(service);
        startService(service);
    }

    /**
     * Puts one string extra on the "dialerguiintent" action, delivered only within this app's
     * process.
     */
    static void sendToService(SignupActivityWithSMS activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    static void onSignupFailed(SignupActivityWithSMS activity) {
        // Re-enables the button so the user can send the signup SMS again.
        activity.showStatus(activity.getString(R.string.signup_failed));
        activity.findViewById(R.id.signup_button).setEnabled(true);
    }

    static void onSmsAcknowledged(SignupActivityWithSMS activity) {
        activity.showStatus(activity.getString(R.string.sms_acknowledged));
    }
}
