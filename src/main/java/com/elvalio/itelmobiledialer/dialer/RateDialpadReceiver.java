/*
 * Passes two kinds of dialpad broadcast to RateActivity: a status string goes to showStatus, and a
 * registration flag goes to setStatusIcon.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Dialpad broadcasts for RateActivity: registration status text and icon.
final class RateDialpadReceiver extends BroadcastReceiver {
    final RateActivity activity;

    RateDialpadReceiver(RateActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // Only one extra is handled per broadcast, and status text is checked first, so an intent
        // carrying both updates only the text.
        if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_display_status")) {
            this.activity.showStatus(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_display_status"));
        } else if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_registration_image")) {
            // The false default applies only if the extra is present but not a boolean, because
            // hasExtra has already confirmed it exists.
            this.activity.setStatusIcon(intent.getBooleanExtra("com.elvalio.itelmobiledialer.message.update_registration_image", false));
        }
    }
}
