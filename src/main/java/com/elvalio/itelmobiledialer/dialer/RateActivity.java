/*
 * Rate screen. A local receiver, registered from onCreate until onDestroy, forwards status
 * updates, which are posted as runnables through a handler. The first values come from
 * ITelMobileDialerGUI.statusText and SIPProvider.registered.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Rate screen: the registration status line and icon, kept live from the dialpad broadcasts, as on
 * the about screen.
 */
public class RateActivity extends Activity {

    /**
     * Assigned in onCreate. showStatus and setStatusIcon post through it, so it must exist before
     * either is called.
     */
    private Handler handler;
    private final BroadcastReceiver dialpadReceiver = new RateDialpadReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        // Created before the receiver is registered and before the first showStatus, because both
        // paths post through it.
        handler = new Handler();
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        // The last known status text and registration flag are shown right away, since earlier
        // broadcasts are not replayed.
        showStatus(ITelMobileDialerGUI.statusText);
        setStatusIcon(SIPProvider.registered);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    public final void showStatus(String str) {
        // The text is handed to a posted runnable instead of being set here, so the view update
        // runs later on the handler's thread.
        handler.post(new RateInfoRunnable(this, str));
    }

    public final void setStatusIcon(boolean registered) {
        // The registered flag is mapped to the active or inactive drawable before posting.
        handler.post(new RateStatusRunnable(this, registered ? R.drawable.active : R.drawable.inactive));
    }
}
