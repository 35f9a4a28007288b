package com.elvalio.itelmobiledialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.stubs.SmsServer;
import com.elvalio.stubs.SwitchServer;
import com.elvalio.stubs.TopUpServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts the switch stand-in on a loopback port with one user (none for an empty
 * number), writes the account and the switch address into the prefs and builds DialerService
 * (Robolectric's startService only records the intent).
 */
public final class Switching {
    private static SwitchServer server;

    private Switching() {
    }

    public static SwitchServer start(String number, String password, String opCode) throws Exception {
        return start(number, password, opCode, null, null);
    }

    /** The same, with a switch that names these SMS and top-up servers (null: none). */
    public static SwitchServer start(String number, String password, String opCode, SmsServer sms, TopUpServer topUp)
            throws Exception {
        if (server != null)
            server.close();
        server = new SwitchServer(sms, topUp);
        int port = server.start();
        if (number.length() > 0)
            server.addUser(number, password, opCode);
        prefs().edit().putString("switch_ip", "127.0.0.1").putString("switch_port", String.valueOf(port))
                .putString("username", number).putString("password", password).putString("op_code", opCode).commit();
        // statics left by earlier tests in this JVM
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ImsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        SIPProvider.registered = SIPProvider.presenceEnabled = false;
        DialerService.serviceActive = false;
        ITelMobileDialerGUI.statusText = "";
        return server;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    public static ServiceController<DialerService> service() {
        return Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
    }

    /** Idles the main looper until the condition holds, for up to 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
        }
        throw new AssertionError("timed out");
    }
}
