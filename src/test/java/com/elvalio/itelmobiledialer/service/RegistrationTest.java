/*
 * Launches the app against a stub switch for user 1001 and checks what the home screen shows. With
 * the right password it shows registration, balance 12.50, the operator's name and host, the
 * registered status and the active icon. With a wrong password it shows the invalid-login status,
 * and neither the switch nor SIPProvider counts 1001 as registered.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Reads a view in the root's current child activity; operator_name, by contrast, is read from
     * the root itself.
     */
    private static String text(RootActivity root, int id) {
        return ((TextView) root.getLocalActivityManager().getCurrentActivity().findViewById(id)).getText().toString();
    }

    @Test
    public void startRegistersAndShowsBalance() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        server.setBalance("1001", "12.50");
        // Operator code op maps to a name and host pair, shown joined by a space.
        server.operators.put("op", new String[] {"Op Tel", "optel.example"});
        RootActivity root = Host.launch(RootActivity.class);
        Switching.service();
        // The balance view holds the balance_colon label followed by the value, e.g. the label
        // then "12.50".
        Switching.waitFor(() -> text(root, R.id.balance).equals(root.getString(R.string.balance_colon) + "12.50"));
        assertTrue(server.isRegistered("1001"));
        assertEquals("Op Tel optel.example", ((TextView) root.findViewById(R.id.operator_name)).getText().toString());
        assertEquals(root.getString(R.string.registered), text(root, R.id.display_status));
        assertEquals(R.drawable.active, shadowOf(root.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void wrongPasswordShowsInvalidLogin() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        Switching.prefs().edit().putString("password", "wrong").commit();
        RootActivity root = Host.launch(RootActivity.class);
        Switching.service();
        Switching.waitFor(() -> text(root, R.id.display_status).equals(root.getString(R.string.invalid_login)));
        assertFalse(server.isRegistered("1001"));
        assertFalse(SIPProvider.registered);
    }
}
