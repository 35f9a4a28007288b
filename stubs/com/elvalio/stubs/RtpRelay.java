package com.elvalio.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the switch's media relay (used by SwitchServer). The SDP of every message the switch
 * relays between two users (INVITE offer, 200 OK answer) is rewritten: each m-line gets a port the
 * relay opens on loopback, and c= the relay's address; what arrives on that port is sent on to the
 * address and port the original SDP named. The call's ports close with its BYE, CANCEL or a failed
 * INVITE (3xx-6xx).
 */
final class RtpRelay {
    private final Map<String, List<DatagramSocket>> calls = new HashMap<String, List<DatagramSocket>>();

    /** The SIP message as the switch passes it on. */
    synchronized String pass(String text) throws IOException {
        int split = text.indexOf("\r\n\r\n");
        String head = text.substring(0, split), body = text.substring(split + 4);
        String callId = find(head, "(?im)^Call-ID:\\s*(\\S+)");
        if (head.matches("(?s)(BYE|CANCEL|SIP/2.0 [3-6]\\d\\d).*") && head.matches("(?s).*CSeq:\\s*\\d+ (INVITE|BYE|CANCEL).*"))
            for (DatagramSocket socket : calls.getOrDefault(callId, new ArrayList<DatagramSocket>()))
                socket.close();
        String host = find(body, "(?m)^c=IN IP4 (\\S+)");
        if (host == null)
            return text;
        String relay = InetAddress.getLoopbackAddress().getHostAddress();
        Matcher media = Pattern.compile("(?m)^m=(\\w+) (\\d+)").matcher(body);
        StringBuffer sdp = new StringBuffer();
        while (media.find()) {
            DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            calls.computeIfAbsent(callId, k -> new ArrayList<DatagramSocket>()).add(socket);
            forward(socket, new InetSocketAddress(host, Integer.parseInt(media.group(2))));
            media.appendReplacement(sdp, "m=" + media.group(1) + " " + socket.getLocalPort());
        }
        body = media.appendTail(sdp).toString().replaceAll("(?m)^c=IN IP4 \\S+", "c=IN IP4 " + relay);
        return head.replaceAll("(?im)^Content-Length:.*$", "Content-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length) + "\r\n\r\n" + body;
    }

    private static void forward(DatagramSocket socket, InetSocketAddress to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    packet.setSocketAddress(to);
                    socket.send(packet);
                } catch (IOException e) {
                    // closed with the call
                }
            }
        }, "RtpRelay");
        thread.setDaemon(true);
        thread.start();
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
