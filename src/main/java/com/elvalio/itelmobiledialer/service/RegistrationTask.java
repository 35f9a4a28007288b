package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Starts registration with the switch from the saved settings: shows "registering", points the
 * SIP provider at switch_ip/switch_port and registers the saved account. One run at a time.
 */
final class RegistrationTask implements Runnable {
    final DialerService service;

    RegistrationTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (DialerService.lock) {
            if (DialerService.busy || !DialerService.registrationEnabled)
                return;
            DialerService.busy = true;
        }
        try {
            SIPProvider sip = service.sipProvider;
            service.updateDisplayStatus(service.getStatusText(1));
            sip.setSwitch(service.getSwitchIp(), service.getSwitchPort());
            sip.setRegistrationState(1);
            sip.register(service.getUsername(), service.getPassword());
            DialerService.serviceActive = true;
        } finally {
            DialerService.busy = false;
        }
    }
}
