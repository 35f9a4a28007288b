package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The requests to the money-transfer server: one line each, tab-separated, starting with the
 * request name, version, type and the account (prefs "MobileDialer" username/password), which the
 * server checks on every request. The replies are read by ConnectionHolder.
 */
final class ServerRequest {

    /** Login; the reply carries the country list. */
    static void login(ConnectionHolder connection, int version, int type) {
        connection.write(head(connection, "LOGIN", version, type));
    }

    /** Country list and the status of the transfers to the given saved transaction numbers. */
    static void requestCountries(ConnectionHolder connection, String[] transactionNumbers, int version, int type) {
        connection.write(head(connection, "COUNTRIES", version, type) + "\t" + TextUtils.join("\t", transactionNumbers));
    }

    /** Amount check of the entered transfer. */
    static void checkAmount(ConnectionHolder connection, TransferDetails details) {
        connection.write(head(connection, "AMOUNT", TransferSessionState.REQUEST_VERSION, TransferSessionState.REQUEST_TYPE) + fields(details));
    }

    /** The transfer itself. */
    static void transfer(ConnectionHolder connection, TransferDetails details) {
        connection.write(head(connection, "TRANSFER", TransferSessionState.REQUEST_VERSION, TransferSessionState.REQUEST_TYPE) + fields(details));
    }

    private static String head(ConnectionHolder connection, String name, int version, int type) {
        SharedPreferences prefs = connection.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        return name + "\t" + version + "\t" + type + "\t" + prefs.getString("username", "") + "\t" + prefs.getString("password", "");
    }

    private static String fields(TransferDetails d) {
        return "\t" + d.countryCode + "\t" + d.transactionType + "\t" + d.accountType + "\t" + d.transactionNumber + "\t" + d.amount + "\t" + d.notificationNumber;
    }
}
