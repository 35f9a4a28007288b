/*
 * Reacts to the headset profile proxy becoming available for a call screen activity. On connect it
 * stores the proxy on the activity, reads the list of connected headsets, closes the proxy and
 * records the count on the activity. With exactly one headset it shows a toast and broadcasts a
 * start request for headset audio. Otherwise it marks a pending restore on the activity and opens
 * the system Bluetooth settings screen. A headset profile disconnect clears the stored proxy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.List;

final class BluetoothConnectListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothConnectListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
            Log.d("Mkhan", "Enters in is checked");
            List<BluetoothDevice> devices = this.activity.bluetoothHeadset.getConnectedDevices();
            // The device list was already fetched, so closing the proxy here does not change
            // devices.
            this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
            Log.d("Mkhan", "Connected headset count : " + devices.size());
            this.activity.headsetCount = devices.size();
            Log.d("Mkhan", "Connected headset count var: " + this.activity.headsetCount);
            // Zero devices, or two or more, take the settings path below.
            if (this.activity.headsetCount == 1) {
                Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                // Only the one-headset case reaches this broadcast; the return that follows keeps
                // the settings screen from opening.
                this.activity.sendDialerBroadcast("from_call", "start_bluetooth");
                return;
            }
            // Set only on this path; with one headset the flag keeps whatever value it had.
            this.activity.bluetoothRestorePending = true;
            Intent intentBluetooth = new Intent();
            intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            this.activity.startActivity(intentBluetooth);
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        // Other profiles are ignored, so their disconnects never clear the headset proxy.
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = null;
        }
    }
}
