/*
 * Shows that a push message restarts registration. With an empty password the service handles STUN
 * without registering; with the password restored, a C2DM receive broadcast starts the service
 * again, and running that start command registers user 1001.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.stubs.SwitchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushStartWakesRegistration() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        Switching.prefs().edit().putString("password", "").commit();
        ServiceController<DialerService> controller = Switching.service();
        // Waiting for stunProcessed puts the not-registered check after the first attempt.
        Switching.waitFor(() -> controller.get().stunProcessed);
        assertFalse(server.isRegistered("1001"));

        Application app = RuntimeEnvironment.getApplication();
        Switching.prefs().edit().putString("password", "secret").commit();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        ShadowLooper.idleMainLooper();
        // Runs the start that the broadcast queued, with the intent it carried.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Switching.waitFor(() -> server.isRegistered("1001"));
    }
}
