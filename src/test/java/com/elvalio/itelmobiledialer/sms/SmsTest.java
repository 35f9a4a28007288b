/*
 * Sends SMS through a stub SMS server that the switch names. register, also used by PhoneBookTest,
 * starts the switch with the given servers, sets balance 0.15, launches the app and waits for SIP
 * registration. startSms broadcasts the startsms command locally and returns the activity it
 * started, if any. send builds that activity from the intent, types the text and presses send. The
 * tests check a delivery that leaves 0.05, a second send refused for lack of balance, and the
 * prompt shown when there is no SMS server.
 */
package com.elvalio.itelmobiledialer.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SmsServer;
import com.elvalio.stubs.TopUpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** SMS from the details pane's startsms command through the switch's SMS server. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SmsServer sms;

    @After
    public void tearDown() {
        // sms stays null in the test without an SMS server.
        if (sms != null)
            sms.close();
    }

    /** Registers user 1001 (balance 0.15) with a switch that names these SMS and top-up servers. */
    public static ServiceController<DialerService> register(SmsServer sms, TopUpServer topUp) throws Exception {
        // Either server may be null; the balance is set on the switch for user 1001.
        Switching.start("1001", "secret", "op", sms, topUp).setBalance("1001", "0.15");
        Host.launch(RootActivity.class);
        ServiceController<DialerService> service = Switching.service();
        Switching.waitFor(() -> SIPProvider.registered);
        return service;
    }

    private Intent startSms(String number) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("startsms", number));
        ShadowLooper.idleMainLooper();
        // Returns null when the command started no activity, as the test without an SMS server
        // expects.
        return shadowOf(app).getNextStartedActivity();
    }

    private void send(Intent open, String text) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // text is set.
        NewSMSActivity activity = Robolectric.buildActivity(NewSMSActivity.class, open).setup().get();
        ((EditText) activity.findViewById(R.id.sms_text)).setText(text);
        activity.findViewById(R.id.sms_send).performClick();
    }

    @Test
    public void smsServerDeliversWhileBalanceLasts() throws Exception {
        sms = new SmsServer(0, "0.10");
        register(sms, null);
        Intent open = startSms("555 0101");
        assertEquals(NewSMSActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("555 0101", open.getStringExtra("to1"));

        send(open, "hello");
        String delivered = app.getString(R.string.sms_delivered, "555 0101");
        Switching.waitFor(() -> delivered.equals(ShadowToast.getTextOfLatestToast()));
        // Each delivery is recorded as {sender, recipient, text}.
        assertArrayEquals(new String[]{"1001", "555 0101", "hello"}, sms.delivered.get(0));
        // 0.15 less the 0.10 charged leaves 0.05, which is too little for the next message.
        assertEquals("0.05", sms.balance("1001"));

        send(open, "again");
        String failed = app.getString(R.string.sms_failed, "555 0101", "no balance");
        Switching.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The refused send adds nothing, so the one earlier delivery is still the only one.
        assertEquals(1, sms.delivered.size());
    }

    @Test
    public void noSmsServerShowsPrompt() throws Exception {
        register(null, null);
        assertNull(startSms("555 0101"));
        assertEquals(app.getString(R.string.sms_missing_prompt), ShadowToast.getTextOfLatestToast());
    }
}
