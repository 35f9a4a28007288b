package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * One reply line of the money-transfer server, run on the main thread: it fills the session's
 * fields and then sends the broadcast MoneyTransferReceiver handles, synchronously, so the next
 * line cannot overwrite the fields first. Lines (tab-separated):
 * LOGIN|COUNTRIES code:name ...; AMOUNT code message totalCost smsCost currency;
 * TRANSFER id status message.
 */
final class ServerReply implements Runnable {
    final Context context;
    final String[] fields;

    ServerReply(Context context, String[] fields) {
        this.context = context;
        this.fields = fields;
    }

    @Override
    public final void run() {
        TransferSessionState session = TransferSessionState.getInstance(context);
        String action;
        if (fields[0].equals("AMOUNT")) {
            session.amountResult = new AmountResult();
            session.amountResult.code = fields[1];
            session.amountResult.message = fields[2];
            session.amountResult.totalCost = fields[3];
            session.amountResult.smsCost = fields[4];
            session.currencyInfo = new CurrencyInfo();
            session.currencyInfo.currency = fields[5];
            action = "amount_action";
        } else if (fields[0].equals("TRANSFER")) {
            session.transferResult = new TransferResult();
            session.transferResult.id = fields[1];
            session.transferResult.status = fields[2];
            session.transferResult.message = fields[3];
            action = "money_transfer_action";
        } else {
            session.countries = new ArrayList();
            for (int i = 1; i < fields.length; i++) {
                int colon = fields[i].indexOf(':');
                session.countries.add(new Country(Integer.parseInt(fields[i].substring(0, colon)), fields[i].substring(colon + 1)));
            }
            action = fields[0].equals("LOGIN") ? "login_success_action" : "counrty_list_action";
        }
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action));
    }
}
