package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** The Bluetooth toggle moves the call audio to or from a Bluetooth headset. */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    BluetoothCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setBluetoothOn(isChecked);
    }
}
