package com.elvalio.itelmobiledialer.topup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Top-up request to the operator's top-up server (switch host, StunInfo.mobileTopUpServerPort): one
 * UDP datagram "TOPUP user password", answered "OK balance" or "FAILED reason". send blocks until
 * the answer comes (at most 5 s) and keeps it in answer.
 */
public final class TopUpRequest {
    public static volatile String answer;

    public static void send(String user, String pass, String host, int port) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] request = ("TOPUP " + user + " " + pass).getBytes("UTF-8");
            socket.send(new DatagramPacket(request, request.length, new InetSocketAddress(host, port)));
            DatagramPacket reply = new DatagramPacket(new byte[512], 512);
            socket.receive(reply);
            answer = new String(reply.getData(), 0, reply.getLength(), "UTF-8");
        } catch (IOException e) {
            answer = "FAILED " + e.getMessage();
        }
    }
}
