package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;

/** Downloads the user's own profile picture after its hash changed. */
final class ProPicTask implements Runnable {
    final DialerService service;

    ProPicTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ProfileImageHelper.downloadPicture(service, null, null);
    }
}
