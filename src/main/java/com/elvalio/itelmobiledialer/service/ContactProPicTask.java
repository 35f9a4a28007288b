package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;

/** Downloads a contact's profile picture after its hash changed, then stores the hash. */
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
        ProfileImageHelper.downloadPicture(service, number, picHash);
    }
}
