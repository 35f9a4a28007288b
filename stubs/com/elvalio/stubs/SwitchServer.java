package com.elvalio.stubs;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the operator's switch (SIPProvider's peer, prefs "switch_ip"/"switch_port"). Keeps
 * users (number, password, operator code, balance) in memory. Exchange: SIP/2.0 text over UDP, one
 * message a datagram; users are sip:NUMBER@switch; the app's requests carry X-Operator: op code.
 *   REGISTER (Expires 3600, or 0 to unregister) without valid Authorization -> 401 with
 *     WWW-Authenticate: Digest realm, nonce and the switch's StunInfo: X-Features (VOIP, CALLTHROUGH,
 *     IM, AUTO_PROVISION, FILE_TRANSFER that are on), X-Signup-Numbers, X-Sms-Port, X-TopUp-Port,
 *     X-Access-Number (call-through), X-Operator-Name and X-Operator-Website (of the X-Operator code),
 *     X-Latest-Version and X-Update-Url (the app's latest version and where to get it);
 *     with Authorization (RFC 2617 MD5) -> 200 (the source address is the user's contact) or 403
 *     (unknown number, wrong password or operator code).
 *   INFO to the switch, X-Request: balance -> 200, body the balance (registered users only, else 403);
 *     pin -> 200, the switch makes a PIN for the From number and "sends it by SMS" (pinFor);
 *     verify, body PIN -> 200, the number becomes a user with the PIN as password, or 403.
 *   signupSms(number) (a signup SMS from number reached a signup number) makes a PIN and sends it to
 *     the last phone that registered without an account: INFO X-Request: pin, From number, body PIN.
 *   Group commands and messages, PUBLISH and SUBSCRIBE go to GroupsAndPresence (files: UploadServer).
 *   Any other request to a registered number is relayed to its contact; the responses go back.
 *     Relayed SDP is pointed at RtpRelay's ports. An INVITE also gets 100 Trying with X-Rate:
 *     rate per minute,minutes the caller's balance buys.
 * The SMS and top-up servers it names charge and credit its users' balances (one ledger).
 * Run: java com.elvalio.stubs.SwitchServer smsPrice number:password:opcode:balance[:paid top-up] ...
 *   (the SMS and top-up servers start on free loopback ports).
 */
public final class SwitchServer implements Runnable {
    static final class User {
        String password, opCode, balance = "0.00";
        SocketAddress contact;
    }

    public boolean voip = true, callThrough, im = true, autoProvision, fileTransfer;
    public String rate = "0.10"; // per minute of a call between users
    public String accessNumber = "", latestVersion = "", updateUrl = "";
    /** Operator code -> {name, website}. */
    public final Map<String, String[]> operators = new HashMap<String, String[]>();
    public final List<String> signupNumbers = new CopyOnWriteArrayList<String>();
    private final int smsServerPort, topUpServerPort;
    final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> pins = new HashMap<String, String>();
    private final Set<String> nonces = new HashSet<String>();
    private final Map<String, SocketAddress> relayed = new HashMap<String, SocketAddress>();
    private final Random random = new Random();
    private final RtpRelay rtpRelay = new RtpRelay();
    private SocketAddress unprovisioned;
    private DatagramSocket socket;
    private final GroupsAndPresence groupsAndPresence = new GroupsAndPresence(this);

    /** The SMS and top-up servers (null: none) start answering, against this switch's users. */
    public SwitchServer(SmsServer sms, TopUpServer topUp) {
        smsServerPort = sms == null ? 0 : sms.socket.getLocalPort();
        topUpServerPort = topUp == null ? 0 : topUp.socket.getLocalPort();
        if (sms != null)
            sms.serve(this);
        if (topUp != null)
            topUp.serve(this);
    }

    public int start() throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this, "SwitchServer");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public synchronized void addUser(String number, String password, String opCode) {
        User user = new User();
        user.password = password;
        user.opCode = opCode;
        users.put(number, user);
    }

    public synchronized void setBalance(String number, String balance) {
        users.get(number).balance = balance;
    }

    public synchronized boolean isRegistered(String number) {
        return users.containsKey(number) && users.get(number).contact != null;
    }

    /** The last PIN made for the number (what the SMS to it would carry). */
    public synchronized String pinFor(String number) {
        return pins.get(number);
    }

    public synchronized void signupSms(String number) throws Exception {
        String pin = makePin(number);
        String host = "sip:" + number + "@switch";
        send("INFO sip:anonymous@phone SIP/2.0\r\nVia: SIP/2.0/UDP switch;branch=z9hG4bK" + random.nextLong()
                + "\r\nFrom: <" + host + ">;tag=1\r\nTo: <sip:anonymous@phone>\r\nCall-ID: " + random.nextLong()
                + "\r\nCSeq: 1 INFO\r\nX-Request: pin\r\n", pin, unprovisioned);
    }

    public void close() {
        socket.close();
        groupsAndPresence.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                synchronized (this) {
                    handle(text, packet.getSocketAddress());
                }
            } catch (Exception e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private void handle(String text, SocketAddress from) throws Exception {
        String head = text.substring(0, text.indexOf("\r\n\r\n") + 2);
        String body = text.substring(head.length() + 2);
        String[] start = head.substring(0, head.indexOf("\r\n")).split(" ");
        String transaction = header(head, "Call-ID") + " " + header(head, "CSeq");
        if (start[0].equals("SIP/2.0")) {
            SocketAddress back = start[1].startsWith("1") ? relayed.get(transaction) : relayed.remove(transaction);
            if (back != null)
                relay(text, back);
            return;
        }
        String number = user(header(head, "From"));
        User user = users.get(number);
        String request = header(head, "X-Request");
        User target = users.get(user(start[1]));
        if (start[0].equals("REGISTER")) {
            register(head, start[1], number, user, from);
        } else if (groupsAndPresence.handle(start[0], user(start[1]), number, head, body, from)) {
            return;
        } else if (request == null && target != null && target.contact != null) {
            relayed.put(transaction, from);
            if (start[0].equals("INVITE") && user != null)
                send(reply(head, "100 Trying") + "X-Rate: " + rate + "," + (long) (Double.parseDouble(user.balance)
                        / Double.parseDouble(rate)) + " min\r\n", "", from);
            relay(text, target.contact);
        } else if ("balance".equals(request) && user != null && from.equals(user.contact)) {
            send(reply(head, "200 OK"), user.balance, from);
        } else if ("pin".equals(request)) {
            makePin(number);
            send(reply(head, "200 OK"), "", from);
        } else if ("verify".equals(request) && body.trim().equals(pins.get(number))) {
            if (user == null)
                addUser(number, body.trim(), header(head, "X-Operator"));
            else
                user.password = body.trim();
            send(reply(head, "200 OK"), "", from);
        } else {
            send(reply(head, request == null ? "404 Not Found" : "403 Forbidden"), "", from);
        }
    }

    /** Passes a message on to a user, its SDP pointed at the RTP relay. */
    private void relay(String text, SocketAddress to) throws Exception {
        byte[] data = rtpRelay.pass(text).getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private void register(String head, String uri, String number, User user, SocketAddress from) throws Exception {
        String auth = header(head, "Authorization");
        if (auth == null || !nonces.contains(param(auth, "nonce"))) {
            if (user == null)
                unprovisioned = from;
            String nonce = Long.toHexString(random.nextLong());
            nonces.add(nonce);
            List<String> features = new ArrayList<String>();
            String[] names = {"VOIP", "CALLTHROUGH", "IM", "AUTO_PROVISION", "FILE_TRANSFER"};
            boolean[] on = {voip, callThrough, im, autoProvision, fileTransfer};
            for (int i = 0; i < names.length; i++)
                if (on[i])
                    features.add(names[i]);
            String[] operator = operators.getOrDefault(header(head, "X-Operator"), new String[] {"", ""});
            send(reply(head, "401 Unauthorized") + "WWW-Authenticate: Digest realm=\"switch\", nonce=\"" + nonce
                    + "\"\r\nX-Features: " + String.join(",", features) + "\r\nX-Signup-Numbers: "
                    + String.join(",", signupNumbers) + "\r\nX-Sms-Port: " + smsServerPort + "\r\nX-TopUp-Port: "
                    + topUpServerPort + "\r\nX-Access-Number: " + accessNumber + "\r\nX-Operator-Name: " + operator[0]
                    + "\r\nX-Operator-Website: " + operator[1] + "\r\nX-Latest-Version: " + latestVersion
                    + "\r\nX-Update-Url: " + updateUrl + "\r\n", "", from);
        } else if (user != null && user.opCode.equals(header(head, "X-Operator")) && param(auth, "response").equals(
                md5(md5(number + ":switch:" + user.password) + ":" + param(auth, "nonce") + ":" + md5("REGISTER:" + uri)))) {
            user.contact = "0".equals(header(head, "Expires")) ? null : from;
            send(reply(head, "200 OK") + "Expires: " + header(head, "Expires") + "\r\n", "", from);
        } else {
            send(reply(head, "403 Forbidden"), "", from);
        }
    }

    private String makePin(String number) {
        String pin = String.format("%04d", random.nextInt(10000));
        pins.put(number, pin);
        System.out.println("SwitchServer: SMS to " + number + ": PIN " + pin);
        return pin;
    }

    static String reply(String head, String status) {
        StringBuilder reply = new StringBuilder("SIP/2.0 " + status + "\r\n");
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq", "X-Request"})
            if (header(head, name) != null)
                reply.append(name).append(": ").append(header(head, name)).append("\r\n");
        return reply.toString();
    }

    void send(String head, String body, SocketAddress to) throws Exception {
        byte[] data = (head + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body)
                .getBytes(StandardCharsets.UTF_8);
        if (to != null)
            socket.send(new DatagramPacket(data, data.length, to));
    }

    static String header(String head, String name) {
        Matcher matcher = Pattern.compile("(?im)^" + name + ":\\s*(.*?)\\s*$").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String user(String uri) {
        Matcher matcher = Pattern.compile("sip:([^@>;]*)@").matcher(uri);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String param(String header, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }

    public static void main(String[] args) throws Exception {
        TopUpServer topUp = new TopUpServer(0);
        SwitchServer server = new SwitchServer(new SmsServer(0, args[0]), topUp);
        int port = server.start();
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":");
            server.addUser(user[0], user[1], user[2]);
            server.setBalance(user[0], user[3]);
            if (user.length > 4)
                topUp.pay(user[0], user[4]);
        }
        System.out.println("SwitchServer on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
