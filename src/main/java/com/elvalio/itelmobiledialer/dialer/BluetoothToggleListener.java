/*
 * Handles the headset profile proxy for a call screen's Bluetooth toggle. It stores the proxy,
 * reads the connected headsets, closes the proxy and records the count on the activity. Exactly
 * one headset shows a toast and broadcasts a start request for headset audio. Zero, or more than
 * one, shows a no-device toast, broadcasts a stop request and unchecks the Bluetooth button. A
 * headset profile disconnect clears the stored proxy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.List;

final class BluetoothToggleListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
            Log.d("Mkhan", "Enters");
            List<BluetoothDevice> devices = this.activity.bluetoothHeadset.getConnectedDevices();
            // The device list was already fetched, so closing the proxy here does not change
            // devices.
            this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
            Log.d("Mkhan", "Connected headset count : " + devices.size());
            this.activity.headsetCount = devices.size();
            if (this.activity.headsetCount == 1) {
                Toast.makeText(this.activity, R.string.bluetooth_on, Toast.LENGTH_LONG).show();
                this.activity.sendDialerBroadcast("from_call", "start_bluetooth");
                return;
            }
            // Zero headsets and two or more both reach this branch.
            Toast.makeText(this.activity, R.string.no_connected_device, Toast.LENGTH_LONG).show();
            this.activity.sendDialerBroadcast("from_call", "stop_bluetooth");
            // Unchecking keeps the button in step with the stop broadcast sent just before.
            this.activity.bluetoothButton.setChecked(false);
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = null;
        }
    }
}
