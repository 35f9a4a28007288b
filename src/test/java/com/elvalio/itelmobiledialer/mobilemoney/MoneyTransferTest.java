/*
 * Runs the money-transfer activity against a MoneyServer on a loopback port, with its agent,
 * countries and balance set in setUp. The app finds that server through the MobileDialer
 * preferences. Opening the screen connects and loads the country list. Tests then fill the form,
 * pass the confirm and password steps, and read the outcome from alerts, toasts, the server's
 * balance and the transactions table. await drives the main looper while background tasks talk to
 * the server, and tearDown resets the static session before closing the server.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.database.TransactionRecord;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.MoneyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The money-transfer screen against the MoneyServer stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MoneyServer server;
    private ActivityController<MoneyTransferActivity> controller;
    /**
     * The receiver number typed into the form. savedStatus looks up "555", and one test clears
     * this before opening to send a transfer with no receiver.
     */
    private String receiver = "555";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from server.socket for the
        // preferences.
        server = new MoneyServer(0);
        // No processing delay, so results come back with the transfer answer. The timeout test
        // raises it.
        server.processingMillis = 0;
        // Alice starts with 100 USD. A confirmed transfer whose total is 15.00 leaves her with
        // 85.00.
        server.addAgent("alice", "secret", 100, "USD");
        server.addCountry(880, "Bangladesh", 1.5, 5, 500, 1000);
        server.addCountry(91, "India", 1, 5, 1000, 20);
        // The app reads the switch address, port and credentials from these keys.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("switch_ip", "127.0.0.1")
                .putString("switch_port", "" + server.socket.getLocalPort()).putString("username", "alice")
                .putString("password", "secret").commit();
        // the session, the database and the pages' dialogs are statics that outlive a test
        ReflectionHelpers.setStaticField(TransferSessionState.class, "instance", null);
        ReflectionHelpers.setStaticField(ImsManager.class, "instance", null);
        TransferSessionState.progressDialog = null;
        MoneyTransferConfirmFragment.progressDialog = null;
        MoneyTransferActivity.transferDetails.clear();
        MoneyTransferActivity.amountResult = new AmountResult();
        MoneyTransferActivity.transactionInProgress = false;
    }

    @After
    public void tearDown() throws Exception {
        if (MoneyTransferActivity.session != null)
            MoneyTransferActivity.session.reset();
        server.close();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to ten seconds. Before each check it idles the main looper so results
        // posted by background tasks get delivered, and it sleeps 10 ms between tries. A condition
        // that throws fails the test at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
        }
        throw new AssertionError("timed out");
    }

    private MoneyTransferActivity open() throws Exception {
        controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        MoneyTransferActivity activity = controller.get();
        // progressDialog is read only once the country count is 2, thanks to the short-circuit &&.
        // It must exist by then.
        await(() -> activity.countryAdapter.getCount() == 2 && !TransferSessionState.progressDialog.isShowing());
        return activity;
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or the latest one is dismissed, so an old alert
        // never matches a new expectation.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private void fill(MoneyTransferActivity a, int country, String amount) {
        ((Spinner) a.findViewById(R.id.country_list)).setSelection(country);
        ((EditText) a.findViewById(R.id.transaction_type_input)).setText("cash");
        ((EditText) a.findViewById(R.id.account_type_input)).setText("savings");
        ((EditText) a.findViewById(R.id.transaction_number_input)).setText(receiver);
        ((EditText) a.findViewById(R.id.amount_input)).setText(amount);
        // Every field is filled and the country picked by spinner position before next is pressed.
        a.findViewById(R.id.next_button).performClick();
    }

    /** Job 2 up to the confirm page, which shows the server's figures. */
    private MoneyTransferActivity confirmPage() throws Exception {
        MoneyTransferActivity a = open();
        fill(a, 0, "10");
        // For 10 to Bangladesh the confirm page shows a total of 15.00, and its label names the
        // agent's currency, USD.
        await(() -> a.findViewById(R.id.confirm_button) != null);
        assertEquals("Bangladesh", ((TextView) a.findViewById(R.id.country_name)).getText().toString());
        assertEquals("15.00", ((TextView) a.findViewById(R.id.total_cost)).getText().toString());
        assertEquals("Amount (USD)", ((TextView) a.findViewById(R.id.amount_label)).getText().toString());
        return a;
    }

    private static void submitPassword(String password) {
        // The password dialog is the latest dialog. A wrong password leaves it open with an error,
        // so it can be filled again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.confirmation_password)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    private int savedStatus() {
        // Returns the stored status for receiver 555, or -1 while no row exists.
        Cursor c = ImsManager.getInstance(app).getReadableDatabase().rawQuery("SELECT status FROM transactions WHERE number = '555'", null);
        int status = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return status;
    }

    @Test
    public void connectLogsInAndSavedNumbersLoadCountries() throws Exception {
        // A transaction for 555 is saved before connecting, and the countries must still load
        // normally.
        ImsManager.getInstance(app).saveTransaction(new TransactionRecord(9, "555", "10", 1, System.currentTimeMillis()));
        MoneyTransferActivity a = open();
        assertEquals("Bangladesh", ((Spinner) a.findViewById(R.id.country_list)).getItemAtPosition(0).toString());
        assertEquals(2, a.countries.size());
    }

    @Test
    public void lostConnectionShowsConnectionClosed() throws Exception {
        // wrong password: the server closes the link
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        // A refused login ends in the connection-closed toast with the progress dialog closed. A
        // failed connect shows the same text as an alert instead.
        await(() -> app.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast())
                && !TransferSessionState.progressDialog.isShowing());
        // no server at all: ConnectTask cannot connect
        server.close();
        Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        await(() -> app.getString(R.string.connection_closed_alert).equals(alertText()));
    }

    @Test
    public void amountErrorCodesShowTheirMessages() throws Exception {
        MoneyTransferActivity a = open();
        // Each case holds a country position, the typed amount and the message expected for it.
        Object[][] cases = {{0, "2", R.string.amount_is_too_low}, {0, "x", R.string.invalid_amount},
                {0, "100", R.string.low_balance}, {1, "30", R.string.agent_low_balance}};
        for (Object[] c : cases) {
            fill(a, (Integer) c[0], (String) c[1]);
            String expected = app.getString((Integer) c[2]);
            await(() -> expected.equals(alertText()));
            // Dismissing the alert makes alertText return null, so the next case cannot match a
            // leftover alert.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // No case may reach the confirm page.
        assertEquals(null, a.findViewById(R.id.confirm_button));
    }

    @Test
    public void confirmedTransferIsShownAndStored() throws Exception {
        MoneyTransferActivity a = confirmPage();
        a.findViewById(R.id.confirm_button).performClick();
        // A wrong password shows its error inside the same dialog.
        submitPassword("nope");
        assertEquals(app.getString(R.string.password_is_not_correct),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_message_holder)).getText().toString());
        submitPassword("secret");
        // The flag is already up once the right password is taken, before the server has answered.
        assertTrue(MoneyTransferActivity.transactionInProgress);
        // status 2 is saved, the later status 1 updates it and ends the wait
        await(() -> "Transfer 1 done, balance 85.00".equals(alertText()));
        // The row for 555 ends with status 1, the server took 15 from 100, and the flag is cleared
        // again.
        assertEquals(1, savedStatus());
        assertEquals(85.0, server.balance("alice"), 0.001);
        assertFalse(MoneyTransferActivity.transactionInProgress);
    }

    @Test
    public void transferWithoutReceiverOrConnectionEndsWithAMessage() throws Exception {
        // An empty receiver still reaches the confirm page. The server refuses the transfer, and
        // the balance stays at 100.
        receiver = "";
        MoneyTransferActivity a = open();
        fill(a, 0, "10");
        await(() -> a.findViewById(R.id.confirm_button) != null);
        a.findViewById(R.id.confirm_button).performClick();
        submitPassword("secret");
        await(() -> "Transfer refused: no receiver number".equals(alertText()));
        assertEquals(100.0, server.balance("alice"), 0.001);
        // the link is gone and the server away when the transfer is sent
        server.close();
        // The confirm fragment sits in android.R.id.content. showProgress runs first so the
        // failing task has a progress dialog to close.
        MoneyTransferConfirmFragment confirm = (MoneyTransferConfirmFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        MoneyTransferConfirmFragment.showProgress(confirm, "");
        new TransferTask(confirm).execute();
        await(() -> app.getString(R.string.connection_closed_alert).equals(alertText()) && !MoneyTransferConfirmFragment.progressDialog.isShowing());
    }

    @Test
    public void noResultInAMinuteTimesOutAndStatusComesWithNextLogin() throws Exception {
        // Three seconds of processing keep the final result back, so the transfer is first saved
        // with status 2.
        server.processingMillis = 3000;
        MoneyTransferActivity a = confirmPage();
        a.findViewById(R.id.confirm_button).performClick();
        submitPassword("secret");
        await(() -> savedStatus() == 2);
        // Advancing the main looper by 60 seconds must show the processing message and clear the
        // in-progress flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(app.getString(R.string.your_transaction_is_processing_check_status_later), alertText());
        assertFalse(MoneyTransferActivity.transactionInProgress);
        // Once the server has finished, the screen is destroyed and opened again. The new login
        // must update the stored row to status 1.
        await(() -> server.balance("alice") == 85.0);
        controller.destroy();
        open();
        await(() -> savedStatus() == 1);
    }

    @Test
    public void logShowsTransfersByDayWithStatusAndAmount() throws Exception {
        // Two transfers today, with statuses 1 and 0, and one from two days earlier with status 2.
        long now = System.currentTimeMillis();
        ImsManager ims = ImsManager.getInstance(app);
        ims.saveTransaction(new TransactionRecord(1, "555", "10", 1, now));
        ims.saveTransaction(new TransactionRecord(2, "556", "20", 0, now - 1000));
        ims.saveTransaction(new TransactionRecord(3, "557", "30", 2, now - 2 * 86400000L));
        MoneyTransferActivity a = open();
        a.findViewById(R.id.log_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Five items: a day header at 0, today's two transfers at 1 and 2, a header at 3 and the
        // older transfer at 4. View type 1 marks the headers.
        assertEquals(5, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(3));
        // icons is indexed by position minus one. Its 0 at index 2 lines up with the header at
        // position 3, which the loop skips.
        int[] icons = {R.drawable.ic_mtu_success, R.drawable.ic_mtu_failure, 0, R.drawable.ic_mtu_pending};
        for (int position : new int[]{1, 2, 4}) {
            View row = adapter.getView(position, null, list);
            assertEquals(icons[position - 1], shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
            String amount = position == 1 ? "10" : position == 2 ? "20" : "30";
            assertEquals("Amount: " + amount, ((TextView) row.findViewById(R.id.pcl_duration)).getText().toString());
        }
    }
}
