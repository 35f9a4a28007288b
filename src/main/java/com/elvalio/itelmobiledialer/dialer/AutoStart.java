/*
 * Launches RootActivity as a new launcher task when the stored autostart choice is yes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int auto_start = R.id.auto_start_yes;
        try {
            SharedPreferences prefs = context.getSharedPreferences("MobileDialer",
                    Context.MODE_PRIVATE);
            // A missing key means no; a value stored under another type throws ClassCastException
            // and leaves the initial auto_start_yes, so the app starts.
            auto_start = prefs.getInt("autostart", R.id.auto_start_no);
        } catch (ClassCastException e) {

        }
        if (R.id.auto_start_yes == auto_start) {
            Intent dialing_intent = new Intent(context, RootActivity.class);
            dialing_intent.setAction(Intent.ACTION_MAIN);
            dialing_intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because a receiver's context is not an Activity.
            dialing_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialing_intent);
        }
    }
}
