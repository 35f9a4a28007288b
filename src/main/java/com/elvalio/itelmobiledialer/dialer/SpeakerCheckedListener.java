package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The speaker toggle turns the loudspeaker on or off through the dialer. */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SpeakerCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setSpeaker(isChecked);
    }
}
