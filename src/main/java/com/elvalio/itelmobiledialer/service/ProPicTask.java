package com.elvalio.itelmobiledialer.service;

/**
 * Downloads the user's own profile picture after its hash changed. The picture server is part of
 * the later switch work; nothing is downloaded yet.
 */
final class ProPicTask implements Runnable {
    final DialerService service;

    ProPicTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
    }
}
