package com.elvalio.itelmobiledialer.service;

/**
 * Downloads a contact's profile picture after its hash changed. The picture server is part of the
 * later switch work; nothing is downloaded yet.
 */
final class ContactProPicTask implements Runnable {
    final DialerService service;
    final String number;
    final String picHash;

    ContactProPicTask(DialerService service, String number, String picHash) {
        this.service = service;
        this.number = number;
        this.picHash = picHash;
    }

    @Override
    public void run() {
    }
}
