package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The sound toggle (before API 9) stops the call's sound when checked and starts it again when unchecked. */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SoundCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setSoundStopped(isChecked);
    }
}
