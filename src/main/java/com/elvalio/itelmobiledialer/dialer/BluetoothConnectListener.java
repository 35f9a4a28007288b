package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.List;

/**
 * When the headset proxy connects, exactly one connected headset starts Bluetooth audio. Any other
 * count opens the system Bluetooth settings.
 */
final class BluetoothConnectListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothConnectListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        // 1 is BluetoothProfile.HEADSET.
        if (profile == 1) {
            this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
            Log.d("Mkhan", "Enters in is checked");
            List<BluetoothDevice> mDevices = this.activity.bluetoothHeadset.getConnectedDevices();
            // The device list was already fetched, so closing the proxy here does not change
            // mDevices.
            this.activity.bluetoothAdapter.closeProfileProxy(1, this.activity.bluetoothHeadset);
            Log.d("Mkhan", "Connected headset count : " + mDevices.size());
            this.activity.mode = mDevices.size();
            Log.d("Mkhan", "Connected headset count var: " + this.activity.mode);
            // Zero devices, or two or more, take the settings path below. Toast duration 0 is
            // LENGTH_SHORT.
            if (this.activity.mode == 1) {
                Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), 0).show();
                this.activity.sendDialerBroadcast("from_call", "start_bluetooth");
                return;
            }
            this.activity.bluetoothRestorePending = true;
            new Intent();
            Intent intentBluetooth = new Intent();
            // Opens the system Bluetooth settings screen so the user can connect a headset.
            intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
            this.activity.startActivity(intentBluetooth);
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == 1) {
            this.activity.bluetoothHeadset = null;
        }
    }
}
