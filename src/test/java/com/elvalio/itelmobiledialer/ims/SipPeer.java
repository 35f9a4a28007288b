package com.elvalio.itelmobiledialer.ims;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: the other user, a raw SIP client on loopback UDP that registers, sends, answers 200 and keeps what comes. */
final class SipPeer extends Thread {
    final String number;
    final int port;
    final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    final List<String> received = new ArrayList<String>();

    SipPeer(int port, String number, String password) throws Exception {
        this.number = number;
        this.port = port;
        setDaemon(true);
        start();
        send("REGISTER", null, "Expires: 3600\r\n", "");
        Matcher nonce = Pattern.compile("nonce=\"([^\"]*)\"").matcher(next("SIP/2.0 401"));
        nonce.find();
        String uri = "sip:127.0.0.1:" + port;
        send("REGISTER", null, "Expires: 3600\r\nAuthorization: Digest username=\"" + number + "\", nonce=\"" + nonce.group(1)
                + "\", response=\"" + md5(md5(number + ":switch:" + password) + ":" + nonce.group(1) + ":" + md5("REGISTER:" + uri)) + "\"\r\n", "");
        next("SIP/2.0 200");
    }

    /** A request to user to (null: the switch). */
    void send(String method, String to, String headers, String body) throws Exception {
        String id = UUID.randomUUID().toString(), uri = "sip:" + (to == null ? "" : to + "@") + "127.0.0.1:" + port;
        send(method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1;branch=z9hG4bK" + id + "\r\nFrom: <sip:" + number
                + "@127.0.0.1:" + port + ">;tag=peer\r\nTo: <" + uri + ">\r\nCall-ID: " + id + "\r\nCSeq: 1 " + method
                + "\r\nX-Operator: op\r\n" + headers, body);
    }

    private void send(String head, String body) throws Exception {
        byte[] data = (head + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }

    /** Takes the first message kept that starts with start and contains all texts, waiting up to 5 s. */
    String next(String start, String... texts) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            synchronized (received) {
                for (String message : received)
                    if (message.startsWith(start) && Arrays.stream(texts).allMatch(message::contains) && received.remove(message))
                        return message;
            }
        }
        throw new AssertionError("no " + start + " at " + number + " in " + received);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!text.startsWith("SIP/2.0"))
                    send("SIP/2.0 200 OK\r\nVia: " + header(text, "Via") + "\r\nFrom: " + header(text, "From") + "\r\nTo: "
                            + header(text, "To") + "\r\nCall-ID: " + header(text, "Call-ID") + "\r\nCSeq: " + header(text, "CSeq") + "\r\n", "");
                synchronized (received) {
                    received.add(text);
                }
            } catch (Exception e) {
                // closed
            }
        }
    }

    static String header(String text, String name) {
        Matcher matcher = Pattern.compile("(?im)^" + name + ":\\s*(.*?)\\s*$").matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String body(String text) {
        return text.substring(text.indexOf("\r\n\r\n") + 4);
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
