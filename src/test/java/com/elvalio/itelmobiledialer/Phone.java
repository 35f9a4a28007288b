/*
 * Plays the other phone in tests. The constructor adds its number to the given switch and
 * registers over SIP with a digest challenge. After that, request and reply build SIP text, send
 * posts it over UDP to the switch's loopback port, and receive reads messages back. Receive also
 * remembers the peer's RTP address from any SDP it sees, which sendRtp then uses. Both sockets are
 * bound to loopback on free ports.
 */
package com.elvalio.itelmobiledialer;

import com.elvalio.stubs.SwitchServer;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: the other phone, a second user registered at the switch stand-in, speaking SIP and RTP over UDP. */
public final class Phone {
    public final DatagramSocket sip = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    public final DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final String number, host = "127.0.0.1:" + Switching.prefs().getString("switch_port", "0");
    private InetSocketAddress peerRtp;
    private int cseq;

    public Phone(SwitchServer server, String number) throws Exception {
        this.number = number;
        server.addUser(number, "pw", "op");
        sip.setSoTimeout(5000);
        rtp.setSoTimeout(2000);
        send(request("REGISTER", "", "r", ""));
        String nonce = find(receive("SIP/2.0 401"), "nonce=\"([^\"]*)\"");
        // The digest response is the MD5 of HA1 (number:switch:pw), the nonce and HA2
        // (REGISTER:sip:host), joined by colons. The realm and password are fixed here.
        String response = md5(md5(number + ":switch:pw") + ":" + nonce + ":" + md5("REGISTER:sip:" + host));
        // The Authorization header is spliced in by replacing the Content-Length name, so it lands
        // last among the headers. This second REGISTER takes the next CSeq.
        send(request("REGISTER", "", "r", "").replace("Content-Length", "Authorization: Digest nonce=\"" + nonce
                + "\", response=\"" + response + "\"\r\nContent-Length"));
        receive("SIP/2.0 200");
    }

    /** A request from this phone to the number (REGISTER: to the switch). */
    public String request(String method, String to, String callId, String sdp) {
        // A REGISTER's URI names only the host, while other methods address to@host.
        String uri = "sip:" + (method.equals("REGISTER") ? "" : to + "@") + host;
        return message(method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP phone;branch=z9hG4bK" + System.nanoTime()
                + "\r\nFrom: <sip:" + number + "@" + host + ">;tag=p\r\nTo: <" + uri + ">\r\nCall-ID: " + callId
                + "\r\nCSeq: " + (++cseq) + " " + method + "\r\nX-Operator: op\r\nExpires: 3600\r\n", sdp);
    }

    /** The response to a request, with this phone's tag. */
    public String reply(String request, String status, String sdp) {
        StringBuilder head = new StringBuilder("SIP/2.0 " + status + "\r\n");
        // Copies these five headers from the request and adds this phone's tag p to To. A header
        // missing from the request comes out as null.
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"})
            head.append(name).append(": ").append(find(request, "(?m)^" + name + ": ([^\r\n]*)"))
                    .append(name.equals("To") ? ";tag=p" : "").append("\r\n");
        return message(head.toString(), sdp);
    }

    public String sdp() {
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort()
                + " RTP/AVP 0\r\n";
    }

    public void send(String message) throws Exception {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        sip.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), Integer.parseInt(host.substring(10))));
    }

    /** The next message starting with start (others are skipped); an SDP in it names the peer's RTP port. */
    public String receive(String start) throws Exception {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            sip.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // Any message with an audio media line updates peerRtp, whether it is a request or a
            // response, and even when it is skipped for not matching start.
            if (text.contains("m=audio "))
                peerRtp = new InetSocketAddress(find(text, "c=IN IP4 (\\S+)"), Integer.parseInt(find(text, "m=audio (\\d+)")));
            if (text.startsWith(start))
                return text;
        }
    }

    /** Waits, idling the main looper, for the next request starting with start that holds all texts; answers it 200 OK. */
    public String answer(String start, String... texts) throws Exception {
        String[] request = new String[1];
        // A 20 ms timeout keeps each receive short, so waitFor can idle the looper between tries.
        // The 5 s timeout is restored once a request matches.
        sip.setSoTimeout(20);
        Switching.waitFor(() -> {
            try {
                String text = receive(start);
                // A request that starts right but lacks one of the texts is dropped unanswered,
                // and the wait goes on for a later one.
                request[0] = Arrays.stream(texts).allMatch(text::contains) ? text : null;
            } catch (SocketTimeoutException e) {
                // none yet
            }
            return request[0] != null;
        });
        sip.setSoTimeout(5000);
        send(reply(request[0], "200 OK", ""));
        return request[0];
    }

    /** Sends 20 ms of audio, every sample the u-law byte given. */
    public void sendRtp(int sequence, byte ulaw) throws Exception {
        // Builds a 12-byte RTP header plus 160 u-law samples, which is 20 ms at 8000 Hz. It is
        // version 2 with payload type 0, and the timestamp and SSRC are left at zero.
        byte[] packet = new byte[172];
        Arrays.fill(packet, 12, 172, ulaw);
        packet[0] = (byte) 0x80;
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        rtp.send(new DatagramPacket(packet, packet.length, peerRtp));
    }

    /** The payload of the next RTP packet, or null when none comes in time. */
    public byte[] receiveRtp() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        try {
            rtp.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        // Skips a fixed 12-byte header, so it takes no account of CSRCs or an extension.
        return Arrays.copyOfRange(packet.getData(), 12, packet.getLength());
    }

    public static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Gives the first capture group of the first match, or null when nothing matches.
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String message(String head, String body) {
        // An empty body still gets "Content-Length: 0" and the blank line that ends the headers.
        return head + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    private static String md5(String text) throws Exception {
        // Lower-case hex, left-padded with zeros to 32 digits, because BigInteger drops leading
        // zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
