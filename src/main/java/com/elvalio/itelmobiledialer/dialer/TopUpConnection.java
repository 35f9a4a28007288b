package com.elvalio.itelmobiledialer.dialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.ServiceBinder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.TopUpRequest;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Binds to the running DialerService to send one top-up request (only when registered, as the
 * request needs the switch's data). Runs first on its own thread for the request, then on the UI
 * thread to show the top-up server's answer.
 */
final class TopUpConnection implements ServiceConnection, Runnable {
    final MorePageActivity activity;
    DialerService service;
    String answer;

    TopUpConnection(MorePageActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.unbindService(this);
        if (!SIPProvider.registered) {
            Toast.makeText(this.activity, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
            return;
        }
        this.service = ((ServiceBinder) binder).getService();
        Toast.makeText(this.activity, R.string.top_up_requested, Toast.LENGTH_LONG).show();
        new Thread(this).start();
    }

    public final void onServiceDisconnected(ComponentName name) {
    }

    public final void run() {
        if (this.answer == null) {
            this.service.sendTopUpRequest();
            this.answer = TopUpRequest.answer;
            this.activity.runOnUiThread(this);
            return;
        }
        String[] reply = this.answer.split(" ", 2);
        if (reply[0].equals("OK"))
            this.service.requestBalanceUpdate(); // the dial pad shows the switch's new balance
        Toast.makeText(this.activity, this.activity.getString(reply[0].equals("OK") ? R.string.top_up_done
                : R.string.top_up_failed, reply.length > 1 ? reply[1] : ""), Toast.LENGTH_LONG).show();
    }
}
