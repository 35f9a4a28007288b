package com.elvalio.itelmobiledialer.dialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.ServiceBinder;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

// Binds to the running DialerService only to send one top-up request, then unbinds.
final class TopUpConnection implements ServiceConnection {
    final MorePageActivity activity;

    TopUpConnection(MorePageActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ((ServiceBinder) binder).getService().sendTopUpRequest();
        Toast.makeText(this.activity, R.string.top_up_requested, Toast.LENGTH_LONG).show();
        this.activity.unbindService(this);
    }

    public final void onServiceDisconnected(ComponentName name) {
    }
}
