package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * First step of DialerService.onCreate: connects the service to the SIP provider and its StunInfo
 * (one object that the provider fills in, so the service's copy is never stale or null).
 */
final class ServiceInitializer {
    final DialerService service;

    ServiceInitializer(DialerService service) {
        this.service = service;
    }

    void initialize() {
        service.sipProvider = SIPProvider.getInstance(service);
        service.stunInfo = SIPProvider.getStunInfo();
        DialerService.initialized = true;
    }
}
