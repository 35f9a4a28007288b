package com.elvalio.stubs;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the operator's mobile top-up server (the switch's host, StunInfo.mobileTopUpServerPort
 * that the switch names at registration, X-TopUp-Port). Credits the switch's users (number, password,
 * balance: SwitchServer hands them over) with the top-ups paid for them (e.g. at a shop) that wait
 * for the user's request. Exchange: one UTF-8 UDP datagram each way.
 *   app -> "TOPUP number password"
 *   server -> "OK balance" (the waiting top-ups are added to the balance), else "FAILED reason"
 *     (invalid login, nothing to top up, bad request).
 * Runs with the switch: java com.elvalio.stubs.SwitchServer (a user's paid top-up after the balance).
 */
public final class TopUpServer extends UdpServer {
    private final Map<String, BigDecimal> waiting = new HashMap<String, BigDecimal>();

    public TopUpServer(int port) throws Exception {
        super(port);
    }

    /** A top-up paid for the number; it waits for the number's request. */
    public synchronized void pay(String number, String amount) {
        waiting.merge(number, new BigDecimal(amount), BigDecimal::add);
    }

    synchronized String handle(String request) {
        String[] field = request.split(" ");
        if (field.length != 3 || !field[0].equals("TOPUP"))
            return "FAILED bad request";
        synchronized (ledger) {
            SwitchServer.User user = ledger.users.get(field[1]);
            if (user == null || !field[2].equals(user.password))
                return "FAILED invalid login";
            if (waiting.getOrDefault(field[1], BigDecimal.ZERO).signum() == 0)
                return "FAILED nothing to top up";
            user.balance = new BigDecimal(user.balance).add(waiting.remove(field[1])).toPlainString();
            return "OK " + user.balance;
        }
    }
}
