package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Registered on the phone's contacts. What the service should do when they change is not shown by
 * the code, so a change is only received.
 */
final class ContactsObserver extends ContentObserver {
    final DialerService service;

    ContactsObserver(DialerService service) {
        super(new Handler());
        this.service = service;
    }
}
