package com.elvalio.stubs;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the operator's mobile top-up server (the switch's host, StunInfo.mobileTopUpServerPort
 * that the switch names at registration, X-TopUp-Port). Keeps accounts (number, password, balance)
 * and the top-ups paid for them (e.g. at a shop) that wait for the user's request. Exchange: one
 * UTF-8 UDP datagram each way.
 *   app -> "TOPUP number password"
 *   server -> "OK balance" (the waiting top-ups are added to the balance), else "FAILED reason"
 *     (invalid login, nothing to top up, bad request).
 * Run: java com.elvalio.stubs.TopUpServer port number:password:balance:waiting ...
 */
public final class TopUpServer implements Runnable {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
    private final Map<String, BigDecimal> waiting = new HashMap<String, BigDecimal>();
    public final DatagramSocket socket;

    public TopUpServer(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "topup-server");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addUser(String number, String password, String balance) {
        passwords.put(number, password);
        balances.put(number, new BigDecimal(balance));
        waiting.put(number, BigDecimal.ZERO);
    }

    /** A top-up paid for the number; it waits for the number's request. */
    public synchronized void pay(String number, String amount) {
        waiting.put(number, waiting.get(number).add(new BigDecimal(amount)));
    }

    public synchronized String balance(String number) {
        return balances.get(number).toPlainString();
    }

    synchronized String handle(String request) {
        String[] field = request.split(" ");
        if (field.length != 3 || !field[0].equals("TOPUP"))
            return "FAILED bad request";
        if (!field[2].equals(passwords.get(field[1])))
            return "FAILED invalid login";
        if (waiting.get(field[1]).signum() == 0)
            return "FAILED nothing to top up";
        balances.put(field[1], balances.get(field[1]).add(waiting.put(field[1], BigDecimal.ZERO)));
        return "OK " + balance(field[1]);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[512];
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
        TopUpServer server = new TopUpServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":");
            server.addUser(user[0], user[1], user[2]);
            server.pay(user[0], user[3]);
        }
        Thread.currentThread().join();
    }
}
