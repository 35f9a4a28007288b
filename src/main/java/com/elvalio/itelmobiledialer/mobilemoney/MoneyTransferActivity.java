package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Mobile-money screen: the transfer form, then the confirm page; the transfer log is reached from
 * the form. On open it connects and logs in to the money-transfer server, whose replies come back
 * as local broadcasts to MoneyTransferReceiver.
 */
public class MoneyTransferActivity extends FragmentActivity {
    static TransferSessionState session;
    static TransferDetails transferDetails = new TransferDetails();
    static AmountResult amountResult = new AmountResult();
    static boolean transactionInProgress;

    final Handler handler = new Handler();
    ArrayList countries = new ArrayList();
    ArrayAdapter countryAdapter;
    private MoneyTransferReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = TransferSessionState.getInstance(this);
        countryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        receiver = new MoneyTransferReceiver(this);
        IntentFilter filter = new IntentFilter("login_success_action");
        filter.addAction("counrty_list_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoneyTransferFormFragment()).commit();
        new ConnectTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** Asks for the country list and the state of the saved transactions. */
    void loadCountries(String[] transactionNumbers) {
        new CountryLoadTask(this, transactionNumbers).execute();
    }

    /** Shows the current countries in the form's country list. */
    void populateCountryList() {
        countryAdapter.notifyDataSetChanged();
    }

    /** Opens the confirm page over the form; Back returns to the form. */
    void showConfirmation() {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MoneyTransferConfirmFragment())
                .addToBackStack(null).commit();
    }

    /** An alert with the message; with closePage its OK also closes the confirm page. */
    static void showMessage(MoneyTransferActivity activity, String message, boolean closePage) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new MessageOkClickListener(activity, closePage)).show();
    }
}
