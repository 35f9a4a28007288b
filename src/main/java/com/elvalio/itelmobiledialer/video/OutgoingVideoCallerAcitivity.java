/*
 * A local receiver on the dialer's broadcast action, registered in onCreate and removed in
 * onDestroy, drives the screen. It shows each display_status, switches to the call screen on
 * video_accept, and finishes on call_finish or stop_dialogue. The single button sends a reject
 * command on the dialer GUI action and closes the screen.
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

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Outgoing video call while the peer is alerted: shows the callee and the dialer's status, and an
 * end button. When the dialer reports video_accept "1" the call goes on in VideoCallFrameActivity
 * with SIPProvider's video codec; it closes when the call ends.
 */
public class OutgoingVideoCallerAcitivity extends Activity {
    /**
     * Set in onCreate before the receiver is registered, so the receiver never sees it null.
     */
    TextView statusView;

    private final BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without display_status leaves the current text as it is.
            String status = intent.getStringExtra("display_status");
            if (status != null) {
                statusView.setText(status);
            }
            // Comparing from the constant side makes a missing extra count as not accepted.
            // Because putExtra comes after putExtras, the codec replaces any codec_type from the
            // launching intent; for example, codec 264 becomes the string "264".
            if ("1".equals(intent.getStringExtra("video_accept"))) {
                startActivity(new Intent(OutgoingVideoCallerAcitivity.this, VideoCallFrameActivity.class)
                        .putExtras(getIntent()).putExtra("codec_type", "" + SIPProvider.getVideoCodec()));
                finish();
            }
            // This check runs even after an accept, and calling finish twice in one broadcast does
            // no harm.
            if (intent.getStringExtra("call_finish") != null || intent.getStringExtra("stop_dialogue") != null) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.outgoing_video_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusView = (TextView) findViewById(R.id.statustview);
        String number = getIntent().getStringExtra("number");
        String name = ContactUtils.getContactName(this, number);
        ((TextView) findViewById(R.id.nametview)).setText(name != null ? name : number);
        ((TextView) findViewById(R.id.numtview)).setText(number);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    /**
     * The only button ends the call, so it always sends reject, even while the peer is still being
     * alerted.
     */
    public void onClick(View view) {
        Intent command = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        command.putExtra("from_call", "reject");
        LocalBroadcastManager.getInstance(this).sendBroadcast(command);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        super.onDestroy();
    }
}
