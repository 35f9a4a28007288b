/*
 * Updates the call screen from broadcast extras, checked in order: duration, then status, then the
 * finish and stop keys. The duration and status branches always return once entered, so an intent
 * with a duration never has its status read. Duration text drives the timer view. Status text
 * drives the status view, the end call button, the quality bar and the speaker state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.media.MediaRoute;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class CallStatusReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    CallStatusReceiver(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        String duration = intent.getStringExtra("display_duration");
        if (duration != null) {
            // Only a changed duration text is counted in durationUpdates.
            if (!duration.equals(this.activity.timerView.getText().toString())) {
                this.activity.timerView.setText(duration);
                // durationUpdates only grows here, so this branch runs on a single update unless
                // durationUpdates is reset.
                if (this.activity.durationUpdates == 5) {
                    // Runs when the count is 5 before the increment below: it refreshes link
                    // quality and shows the end call button.
                    this.activity.updateLinkQuality();
                    this.activity.showEndCallButton();
                }
                this.activity.durationUpdates++;
                return;
            }
            return;
        }
        String update = intent.getStringExtra("display_status");
        if (update != null) {
            this.activity.statusView.setText(update);
            // Comparisons ignore case and use the app's localized strings, so the sender's text
            // must match these resources.
            if (update.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
                this.activity.showEndCallButton();
            } else if (update.equalsIgnoreCase(this.activity.getString(R.string.call_end))) {
                this.activity.hideQualityBar();
            }
            // A second test of the connected text: besides the button shown above, it starts the
            // connected media route, shows the quality bar and reapplies the saved speaker state.
            if (update.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
                MediaRoute.onCallConnected();
                this.activity.qualityBar.setVisibility(View.VISIBLE);
                this.activity.setSpeaker(CallFrameGUIActivity.speakerOn);
            }
            // While the call is progressing only the speaker state is reapplied; any other status
            // just sets the text.
            if (update.equalsIgnoreCase(this.activity.getString(R.string.call_progressing))) {
                this.activity.setSpeaker(CallFrameGUIActivity.speakerOn);
                return;
            }
            return;
        }
        // Finish and stop extras are checked independently, so an intent with both hides the
        // quality bar twice.
        String callFinish = intent.getStringExtra("call_finish");
        if (callFinish != null) {
            this.activity.hideQualityBar();
        }
        String stopDialogue = intent.getStringExtra("stop_dialogue");
        if (stopDialogue != null) {
            this.activity.hideQualityBar();
        }
    }
}
