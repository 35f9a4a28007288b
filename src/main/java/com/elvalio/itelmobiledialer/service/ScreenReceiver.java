package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Screen off arms the pause alarm (registration is paused three minutes later); screen on
 * cancels it and registers again if not registered. The pause stops the service, whose onDestroy
 * unregisters this receiver, so after it only reopening the app registers again.
 */
final class ScreenReceiver extends BroadcastReceiver {
    final DialerService service;

    ScreenReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.schedulePauseRegistration();
        } else {
            if (service.alarmManager != null)
                service.alarmManager.cancel(service.pauseIntent);
            if (!SIPProvider.registered)
                service.refreshRegistration();
        }
    }
}
