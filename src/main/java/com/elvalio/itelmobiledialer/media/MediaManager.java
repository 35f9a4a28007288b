package com.elvalio.itelmobiledialer.media;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Owner of the call's RTP audio for DialerService. Sending and playing audio is a later issue; for
 * now it only keeps whether media is enabled.
 */
public final class MediaManager {
    final DialerService service;
    boolean enabled = true;

    public MediaManager(DialerService service) {
        this.service = service;
    }

    /** Stops the call's audio; no audio is running yet. */
    public void stop() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
