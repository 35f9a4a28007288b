package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * The one session with the money-transfer server: its connection and the data of the server's
 * replies, which MoneyTransferReceiver reads when a reply's broadcast arrives.
 */
final class TransferSessionState {
    static final int REQUEST_VERSION = 1;
    static final int REQUEST_TYPE = 1;
    static ProgressDialog progressDialog;
    private static TransferSessionState instance;

    final Context context;
    private ConnectionHolder connection;
    ArrayList countries;
    CurrencyInfo currencyInfo;
    AmountResult amountResult;
    TransferResult transferResult;

    private TransferSessionState(Context context) {
        this.context = context;
    }

    static synchronized TransferSessionState getInstance(Context context) {
        if (instance == null)
            instance = new TransferSessionState(context.getApplicationContext());
        return instance;
    }

    boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** Blocks; called from background tasks. */
    void connect() {
        connection = new ConnectionHolder(context);
        connection.open();
    }

    ConnectionHolder getConnection() {
        return connection;
    }

    /** Drops the link, so the next request connects afresh. */
    void reset() {
        if (connection != null)
            connection.close();
        connection = null;
    }
}
