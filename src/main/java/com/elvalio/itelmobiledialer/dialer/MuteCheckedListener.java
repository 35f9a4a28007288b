package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The mute toggle mutes or unmutes the microphone through the dialer. */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    MuteCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setMute(isChecked);
    }
}
