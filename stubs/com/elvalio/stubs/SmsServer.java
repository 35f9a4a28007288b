package com.elvalio.stubs;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the operator's SMS server (SIPProvider.smsServerAddress: the switch's host and the
 * port the switch names at registration, X-Sms-Port). Charges the switch's users (number, password,
 * balance: SwitchServer hands them over) and keeps the SMS it delivered. Exchange: one UTF-8 UDP
 * datagram each way.
 *   app -> "SMS from password to\ntext" (to is the rest of the line, spaces included)
 *   server -> "DELIVERED n" (known sender, right password, balance >= price: the price is charged
 *     and the SMS recorded as the n-th), else "FAILED reason" (invalid login, no balance, bad request).
 * Runs with the switch: java com.elvalio.stubs.SwitchServer (the SMS price first).
 */
public final class SmsServer extends UdpServer {
    /** Delivered SMS: {from, to, text}. */
    public final List<String[]> delivered = new CopyOnWriteArrayList<String[]>();
    private final BigDecimal price;

    public SmsServer(int port, String price) throws Exception {
        super(port);
        this.price = new BigDecimal(price);
    }

    /** The balance of the switch's user. */
    public String balance(String number) {
        synchronized (ledger) {
            return ledger.users.get(number).balance;
        }
    }

    synchronized String handle(String request) {
        int end = request.indexOf('\n');
        String[] head = request.substring(0, Math.max(end, 0)).split(" ", 4);
        if (head.length != 4 || !head[0].equals("SMS"))
            return "FAILED bad request";
        synchronized (ledger) {
            SwitchServer.User user = ledger.users.get(head[1]);
            if (user == null || !head[2].equals(user.password))
                return "FAILED invalid login";
            if (new BigDecimal(user.balance).compareTo(price) < 0)
                return "FAILED no balance";
            user.balance = new BigDecimal(user.balance).subtract(price).toPlainString();
        }
        delivered.add(new String[]{head[1], head[3], request.substring(end + 1)});
        return "DELIVERED " + delivered.size();
    }
}
