package com.elvalio.stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-ins for the operator's SMS and top-up servers (SmsServer, TopUpServer): a UDP
 * socket on loopback whose every UTF-8 datagram is answered with the one handle() gives, on a daemon
 * thread, against the balances of the switch's users.
 */
public abstract class UdpServer implements Runnable {
    public final DatagramSocket socket;
    SwitchServer ledger; // whose users are charged or credited

    UdpServer(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Starts answering on a daemon thread, against the users of the switch. */
    void serve(SwitchServer switchServer) {
        ledger = switchServer;
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    abstract String handle(String request);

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
