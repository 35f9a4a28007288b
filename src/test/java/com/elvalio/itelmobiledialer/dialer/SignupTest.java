/*
 * Tests the two signup screens the service opens when it has no account and the switch provisions.
 * Without listed signup numbers, SignupActivity asks for a phone number and then takes the PIN
 * from an incoming SMS, which the test builds as a raw PDU. With a signup number,
 * SignupActivityWithSMS sends an SMS to it, and the switch returns the PIN. The tests check the
 * resulting account, the stored credentials, the invalid-PIN message and the failure after about
 * twenty seconds without an answer.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service with no account against a switch that provisions; returns the signup screen it opens. */
    private <T extends Activity> T signupScreen(SwitchServer server, Class<T> type) throws Exception {
        server.autoProvision = true;
        Switching.service();
        // peek leaves the intent in the queue, so it can be checked here and then removed when the
        // activity is built.
        Switching.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.signup_status)).getText().toString();
    }

    /** An SMS-DELIVER PDU with an alphanumeric sender and a GSM 7-bit text. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        // Sender length in semi-octets of its packed 7-bit form; for example, 5 characters are 35
        // bits, and (35 + 3) / 4 = 9.
        out.write((sender.length() * 7 + 3) / 4);
        out.write(0xD0);
        out.writeBytes(pack(sender));
        // The fixed bytes end with the text's character count, which comes before the packed text.
        out.writeBytes(new byte[] {0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length()});
        out.writeBytes(pack(text));
        return out.toByteArray();
    }

    private static byte[] pack(String text) {
        // Size is the character count × 7 bits rounded up to whole bytes; for example, 8
        // characters give 63 / 8 = 7 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < text.length(); i++, bit += 7) {
            // Each character starts at bit 7 × i; the byte cast drops whatever does not fit in the
            // current byte.
            packed[bit / 8] |= (byte) (text.charAt(i) << bit % 8);
            // A character spills into the next byte whenever its offset within the byte is above
            // 1. For example, at i = 1 (bit 7) one bit lands in packed[0] and the remaining six go
            // into packed[1] as char >> 1.
            if (bit % 8 > 1)
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> 8 - bit % 8);
        }
        return packed;
    }

    private SignupActivity requestPin(SwitchServer server, String phone) throws Exception {
        SignupActivity signup = signupScreen(server, SignupActivity.class);
        ((EditText) signup.findViewById(R.id.phone_number)).setText(phone);
        signup.findViewById(R.id.signup_button).performClick();
        // The PIN request counts as sent only once the screen shows the acknowledgement.
        Switching.waitFor(() -> status(signup).equals(app.getString(R.string.sms_acknowledged)));
        return signup;
    }

    private void receiveSms(String text) {
        // The sender string comes from the app's own signup token resource.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(app.getString(R.string.signup_sms_token), text)}));
    }

    @Test
    public void pinBySmsSignsUpAndTheNewAccountRegisters() throws Exception {
        SwitchServer server = Switching.start("", "", "op");
        SignupActivity signup = requestPin(server, "2002");
        receiveSms(server.pinFor("2002"));
        Switching.waitFor(() -> signup.isFinishing());
        // Finishing signup starts DialerService; the test then runs it and waits until the switch
        // sees 2002 registered and an account of the app's package type exists.
        assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Switching.service();
        Switching.waitFor(() -> server.isRegistered("2002")
                && Arrays.asList(AccountManager.get(app).getAccounts()).contains(new Account("2002", app.getPackageName())));
    }

    @Test
    public void wrongPinIsReportedAsInvalidPassword() throws Exception {
        SwitchServer server = Switching.start("", "", "op");
        SignupActivity signup = requestPin(server, "2002");
        receiveSms("bad");
        // pinRequested clears once the switch has answered; the two idle seconds let the delayed
        // status text and toast appear.
        Switching.waitFor(() -> !signup.pinRequested);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.invalid_password), status(signup));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.invalid_password)));
    }

    @Test
    public void signupSmsToASignupNumberBringsThePinFromTheSwitch() throws Exception {
        SwitchServer server = Switching.start("", "", "op");
        server.signupNumbers.add("5555");
        SignupActivityWithSMS signup = signupScreen(server, SignupActivityWithSMS.class);
        signup.findViewById(R.id.signup_button).performClick();
        // The button opens an SMS composer addressed to the listed signup number.
        assertEquals("smsto:5555", shadowOf(app).getNextStartedActivity().getData().toString());
        server.signupSms("3003");
        Switching.waitFor(() -> signup.isFinishing());
        // A successful signup stores the number as username and the switch's PIN as password.
        assertEquals("3003", Switching.prefs().getString("username", ""));
        assertEquals(server.pinFor("3003"), Switching.prefs().getString("password", ""));
    }

    @Test
    public void unansweredPinVerificationFailsAfterTwentySeconds() throws Exception {
        SwitchServer server = Switching.start("", "", "op");
        server.signupNumbers.add("5555");
        SignupActivityWithSMS signup = signupScreen(server, SignupActivityWithSMS.class);
        server.signupSms("3003");
        // Closing the switch leaves the PIN verification without any answer.
        server.close();
        Switching.waitFor(() -> signup.pinRequested);
        // At 18 seconds the request is still pending; 3 more seconds take it past 20, when the
        // status must read failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertTrue(signup.pinRequested);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.getString(R.string.signup_failed), status(signup));
    }
}
