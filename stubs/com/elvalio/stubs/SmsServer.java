package com.elvalio.stubs;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the operator's SMS server (SIPProvider.smsServerAddress: the switch's host and the
 * port the switch names at registration, X-Sms-Port). Keeps accounts (number, password, balance)
 * and the SMS it delivered. Exchange: one UTF-8 UDP datagram each way.
 *   app -> "SMS from password to\ntext" (to is the rest of the line, spaces included)
 *   server -> "DELIVERED n" (known sender, right password, balance >= price: the price is charged
 *     and the SMS recorded as the n-th), else "FAILED reason" (invalid login, no balance, bad request).
 * Run: java com.elvalio.stubs.SmsServer port price number:password:balance ...
 */
public final class SmsServer implements Runnable {
    /** Delivered SMS: {from, to, text}. */
    public final List<String[]> delivered = new CopyOnWriteArrayList<String[]>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
    private final BigDecimal price;
    public final DatagramSocket socket;

    public SmsServer(int port, String price) throws Exception {
        this.price = new BigDecimal(price);
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "sms-server");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addUser(String number, String password, String balance) {
        passwords.put(number, password);
        balances.put(number, new BigDecimal(balance));
    }

    public synchronized String balance(String number) {
        return balances.get(number).toPlainString();
    }

    synchronized String handle(String request) {
        int end = request.indexOf('\n');
        String[] head = request.substring(0, Math.max(end, 0)).split(" ", 4);
        if (head.length != 4 || !head[0].equals("SMS"))
            return "FAILED bad request";
        if (!head[2].equals(passwords.get(head[1])))
            return "FAILED invalid login";
        if (balances.get(head[1]).compareTo(price) < 0)
            return "FAILED no balance";
        balances.put(head[1], balances.get(head[1]).subtract(price));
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

    public static void main(String[] args) throws Exception {
        SmsServer server = new SmsServer(Integer.parseInt(args[0]), args[1]);
        for (int i = 2; i < args.length; i++) {
            String[] user = args[i].split(":");
            server.addUser(user[0], user[1], user[2]);
        }
        Thread.currentThread().join();
    }
}
