package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

/**
 * Background step of DialerService.onCreate: it opens the message database off the main thread so
 * the first query does not.
 */
final class InitTask extends AsyncTask<Void, Void, Void> {
    final DialerService service;

    InitTask(DialerService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        service.imsManager.getWritableDatabase();
        return null;
    }
}
