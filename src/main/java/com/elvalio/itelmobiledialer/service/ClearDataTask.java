/*
 * Runs on its own thread and deletes only the direct entries of the cache directory, so a
 * subdirectory that is not empty stays.
 */
package com.elvalio.itelmobiledialer.service;

import java.io.File;

/** Deletes the service's temporary files (its cache directory). */
final class ClearDataTask extends Thread {
    final DialerService service;

    ClearDataTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        File[] files = service.getCacheDir().listFiles();
        // listFiles gives null when the directory cannot be read.
        if (files != null)
            for (File file : files)
                file.delete();
    }
}
