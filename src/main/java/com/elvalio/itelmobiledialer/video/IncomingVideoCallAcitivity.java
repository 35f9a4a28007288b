/*
 * A local receiver on the dialer's broadcast action is registered in onCreate and removed in
 * onDestroy, and it closes the screen on call_finish or stop_dialogue. A button tap sends a
 * from_call command on the dialer GUI action and then finishes the activity. Accepting also passes
 * this activity's extras on to VideoCallFrameActivity.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Incoming video call: shows the caller and lets the user answer, which goes on in
 * VideoCallFrameActivity with the offered codec_type, or decline. It closes when the call ends.
 */
public class IncomingVideoCallAcitivity extends Activity {
    /**
     * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("call_finish") != null || intent.getStringExtra("stop_dialogue") != null) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.incoming_video_call);
        // These flags let the ringing screen show over the lock screen, wake the display and keep
        // it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String number = getIntent().getStringExtra("number");
        // When the number has no contact, both text views show the number.
        String name = ContactUtils.getContactName(this, number);
        ((TextView) findViewById(R.id.nametview)).setText(name != null ? name : number);
        ((TextView) findViewById(R.id.numtview)).setText(number);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    public void onClick(View view) {
        Intent command = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Any view other than the accept button counts as a reject.
        if (view.getId() == R.id.accept_button) {
            command.putExtra("from_call", "accept");
            // from_dialer, number and codec_type go on to the call screen
            startActivity(new Intent(this, VideoCallFrameActivity.class).putExtras(getIntent()));
        } else {
            command.putExtra("from_call", "reject");
        }
        // The command goes through LocalBroadcastManager, so only receivers in this process get
        // it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(command);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate, so the receiver is not called after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        super.onDestroy();
    }
}
