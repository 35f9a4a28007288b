/*
 * Applies one dialpad broadcast to the views of ITelMobileDialerGUI. Text extras are set directly
 * on the views. Rate and duration changes, including the reset, are posted through the activity's
 * handler as a RateDurationRunnable.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dialpad broadcasts from DialerService for ITelMobileDialerGUI. "rate_duration" carries
 * "rate,duration"; a value without a comma is the rate alone. "update_video": DialerService has set
 * VideoSupport.enabled.
 */
final class DialpadUpdateReceiver extends BroadcastReceiver {
    final ITelMobileDialerGUI gui;

    DialpadUpdateReceiver(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    public final void onReceive(Context context, Intent intent) {
        String key = "com.elvalio.itelmobiledialer.message.";
        // This is an else-if chain, so only the first extra found in this order is applied, even
        // if the intent carries several.
        if (intent.hasExtra(key + "update_info")) {
            this.gui.infoView.setText(intent.getStringExtra(key + "update_info"));
        } else if (intent.hasExtra(key + "update_display_status")) {
            // The static copy is updated first so that screens opened later, such as RateActivity
            // in onCreate, start with the latest status.
            ITelMobileDialerGUI.statusText = intent.getStringExtra(key + "update_display_status");
            this.gui.statusView.setText(ITelMobileDialerGUI.statusText);
        } else if (intent.hasExtra(key + "update_registration_image")) {
            this.gui.setRegistrationImage(intent.getBooleanExtra(key + "update_registration_image", false));
        } else if (intent.hasExtra(key + "update_number")) {
            this.gui.numberField.setText(intent.getStringExtra(key + "update_number"));
        } else if (intent.hasExtra(key + "update_balance")) {
            this.gui.balanceView.setText(intent.getStringExtra(key + "update_balance"));
        } else if (intent.hasExtra(key + "update_video")) {
            this.gui.showVideoButton();
        } else if (intent.hasExtra(key + "reset_text")) {
            this.gui.infoView.setText("");
            // Empty rate and duration strings clear both lines along with the info text.
            this.gui.handler.post(new RateDurationRunnable(this.gui, "", ""));
        } else if (intent.hasExtra("rate_duration")) {
            String value = intent.getStringExtra("rate_duration");
            // The split happens at the first comma only. For example, "0.05,3:20" gives rate
            // "0.05" and duration "3:20", "0.05" gives rate "0.05" and an empty duration, and
            // "a,b,c" gives "a" and "b,c".
            int comma = value.indexOf(',');
            this.gui.handler.post(comma < 0 ? new RateDurationRunnable(this.gui, value, "")
                    : new RateDurationRunnable(this.gui, value.substring(0, comma), value.substring(comma + 1)));
        }
    }
}
