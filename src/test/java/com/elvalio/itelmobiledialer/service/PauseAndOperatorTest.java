/*
 * Checks how the dialer service reacts to the screen, the operator code and the network, each test
 * against a stub switch for user 1001 with password secret and operator op. The first test shows
 * that screen off schedules an alarm three minutes ahead and screen on cancels it. Handing the
 * alarm's intent to the service unregisters, finishes the root activity and stops the service, and
 * launching the app again starts and registers it anew. The others cover a one-letter operator
 * code bringing up a dialog, and no active network showing a toast without registering.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PauseAndOperatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOffPausesRegistrationAfterThreeMinutesAndLaunchingTheAppRegistersAgain() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        RootActivity root = Host.launch(RootActivity.class);
        ServiceController<DialerService> controller = Switching.service();
        Switching.waitFor(() -> server.isRegistered("1001"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Taken before the broadcast, so the trigger must fall between this time plus 180000 ms
        // (three minutes) and the time after the broadcast plus 180000.
        long screenOff = SystemClock.elapsedRealtime();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        long trigger = alarms.getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(trigger >= screenOff + 180000 && trigger <= SystemClock.elapsedRealtime() + 180000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Hands the alarm's saved intent straight to onStartCommand in place of the alarm firing.
        controller.get().onStartCommand(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
        Switching.waitFor(() -> root.isFinishing());
        assertFalse(server.isRegistered("1001"));
        assertEquals(app.getString(R.string.unregistered), ITelMobileDialerGUI.statusText);
        Switching.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());

        // The old service is destroyed and the started list cleared, so the service checked next
        // is the one the new launch starts.
        controller.destroy();
        shadowOf(app).clearStartedServices();
        Host.launch(RootActivity.class);
        assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Switching.service();
        Switching.waitFor(() -> server.isRegistered("1001"));
    }

    @Test
    public void shortOperatorCodeIsAskedForThenRegistrationFollows() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        // A one-letter code, which must bring up the dialog asking for it.
        Switching.prefs().edit().putString("op_code", "o").commit();
        Host.launch(RootActivity.class);
        // Cleared so the service found after OK is one started by the dialog, not by the launch.
        shadowOf(app).clearStartedServices();
        Switching.service();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("op");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("op", Switching.prefs().getString("op_code", ""));
        assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Nothing registers until the new start command runs through Switching.service.
        assertFalse(server.isRegistered("1001"));
        Switching.service();
        Switching.waitFor(() -> server.isRegistered("1001"));
    }

    @Test
    public void withoutNetworkNetworkUnavailableIsShown() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        // A null active network means the connectivity manager reports no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.launch(RootActivity.class);
        Switching.service();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.network_unavailable)));
        // Gives any registration attempt 300 ms before checking that none succeeded.
        Thread.sleep(300);
        assertFalse(server.isRegistered("1001"));
    }
}
