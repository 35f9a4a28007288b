package com.elvalio.stubs;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
public final class SmsServer implements Runnable {
    /** Delivered SMS: {from, to, text}. */
    public final List<String[]> delivered = new CopyOnWriteArrayList<String[]>();
    private final BigDecimal price;
    SwitchServer ledger; // whose users are charged (set by SwitchServer)
    public final DatagramSocket socket;

    public SmsServer(int port, String price) throws Exception {
        this.price = new BigDecimal(price);
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "sms-server");
        thread.setDaemon(true);
        thread.start();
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

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] answer = handle(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (Exception closed) {
            }
        }
    }

    public void close() {
        socket.close();
    }
}
