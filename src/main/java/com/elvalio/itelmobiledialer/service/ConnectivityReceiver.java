package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ImageFileFactory;

/**
 * Network changes: with a network the registration is started again; without one the dial pad
 * shows the app as unregistered.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    final DialerService service;

    ConnectivityReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // the sticky broadcast delivered on registration is not a change
        if (isInitialStickyBroadcast())
            return;
        if (ImageFileFactory.isNetworkAvailable(context)) {
            service.refreshRegistration();
        } else {
            SIPProvider.registered = false;
            service.updateRegistrationImage(false);
            service.updateDisplayStatus(service.getStatusText(2));
        }
    }
}
