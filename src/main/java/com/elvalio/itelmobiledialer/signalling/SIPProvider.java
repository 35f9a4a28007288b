package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's link to the operator's switch (prefs "MobileDialer" switch_ip/switch_port): SIP over
 * UDP (the exchange is written down in stubs/com/elvalio/stubs/SwitchServer.java). It holds the
 * registration, call and presence state that the screens read. SipReceiver hands what arrives to
 * dispatch: REGISTER and the switch's own requests (header X-Request) go to SwitchExchange, other
 * methods to the handler in handlers, if any.
 */
public final class SIPProvider {
    public static volatile boolean registered = false;
    public static volatile boolean presencePublished = false;
    public static volatile boolean presenceEnabled = false;
    public static volatile boolean callActive = false;
    public static volatile CallState callState = CallState.READY;
    // the SIP socket (any local port); the switch answers to where a request came from (rport)
    public static DatagramSocket socket;
    private static final StunInfo stunInfo = new StunInfo();
    static volatile int videoCodec = 0;
    private static SIPProvider instance;

    public InetSocketAddress switchAddress;
    public InetSocketAddress smsServerAddress;
    public int callType = 0;
    public String profilePictureBaseUrl = "";
    public final MessageSender messageSender = new MessageSender(this);
    int registrationState = 0;
    final Map<String, SipHandler> handlers = new HashMap<String, SipHandler>();
    final SwitchExchange switchExchange = new SwitchExchange(this);
    final Presence presence = new Presence(this);
    final GroupEvents groupEvents = new GroupEvents(this);
    final CallHandler calls = new CallHandler(this);
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    DialerService service;
    String username = "";
    String password = "";
    // the REGISTER in progress (3600 or 0) and the switch's last challenge
    int expires;
    String realm;
    String nonce;
    private final String registerCallId = UUID.randomUUID().toString();
    private final String tag = Long.toHexString(System.nanoTime());
    private int cseq = 0;

    private SIPProvider(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        setSwitch(prefs.getString("switch_ip", "0.0.0.0"), Integer.parseInt(prefs.getString("switch_port", "0")));
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("MESSAGE", messageSender);
        handlers.put("NOTIFY", presence);
        handlers.put("PUBLISH", presence);
        handlers.put("SUBSCRIBE", presence);
        for (String method : new String[] {"INVITE", "ACK", "BYE", "CANCEL", "INFO"})
            handlers.put(method, calls);
        new SipReceiver(this).start();
    }

    /** The service passes itself here; the provider reports to it what the switch answers. */
    public static synchronized SIPProvider getInstance(Context context) {
        if (instance == null)
            instance = new SIPProvider(context);
        if (context instanceof DialerService)
            instance.service = (DialerService) context;
        return instance;
    }

    public static synchronized SIPProvider getInstance() {
        return instance;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public static StunInfo getConfig() {
        return stunInfo;
    }

    public static int getVideoCodec() {
        return videoCodec;
    }

    /** Points the provider at the switch; the SMS server port stays 0 until the switch names one. */
    public void setSwitch(String ip, int port) {
        switchAddress = new InetSocketAddress(ip, port);
        smsServerAddress = new InetSocketAddress(switchAddress.getAddress(), 0);
    }

    /** 0 idle, 1 a call is up. */
    public int getCallState() {
        return callActive ? 1 : 0;
    }

    public void setRegistrationState(int state) {
        registrationState = state;
    }

    /** Registers the account; an empty one only fetches the switch's StunInfo (for signup). */
    public void register(String username, String password) {
        this.username = username;
        this.password = password;
        expires = 3600;
        send(register());
    }

    /** Unregisters (REGISTER with Expires 0) if registered. */
    public void stopRegistration() {
        if (registered) {
            expires = 0;
            send(register());
        }
    }

    /** Asks the switch to send a signup PIN by SMS to the number. */
    public void requestPin(String number) {
        send(request("INFO", number, null).add("X-Request", "pin"));
    }

    /** Verifies the PIN the number got; the switch answers with the signup's outcome. */
    public void verifyPin(String number, String pin) {
        SipMessage request = request("INFO", number, null).add("X-Request", "verify");
        request.body = pin;
        send(request);
    }

    /** Incoming datagrams, from SipReceiver. */
    void dispatch(SipMessage message) {
        String method = message.method();
        SipHandler handler = method.equals("REGISTER") || message.header("X-Request") != null
                ? switchExchange : handlers.get(method);
        if (handler == null) {
            if (message.isRequest())
                send(message.response(501, "Not Implemented"));
        } else if (message.isRequest()) {
            handler.onRequest(message);
        } else {
            handler.onResponse(message);
        }
    }

    /** A request from fromUser to toUser (null: to the switch itself). */
    SipMessage request(String method, String fromUser, String toUser) {
        String host = switchAddress.getHostString() + ":" + switchAddress.getPort();
        String uri = "sip:" + (toUser == null ? "" : toUser + "@") + host;
        String from = "sip:" + (fromUser.length() == 0 ? "anonymous" : fromUser) + "@" + host;
        return new SipMessage(method + " " + uri + " SIP/2.0")
                .add("Via", "SIP/2.0/UDP " + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort()
                        + ";rport;branch=z9hG4bK" + UUID.randomUUID())
                .add("Max-Forwards", "70")
                .add("From", "<" + from + ">;tag=" + tag)
                .add("To", "<" + (toUser == null ? from : uri) + ">")
                .add("Call-ID", method.equals("REGISTER") ? registerCallId : UUID.randomUUID().toString())
                .add("CSeq", (++cseq) + " " + method)
                .add("X-Operator", service.getOpCode());
    }

    /** REGISTER for expires, answering the last challenge when there is one and a password. */
    SipMessage register() {
        SipMessage request = request("REGISTER", username, null).add("Expires", String.valueOf(expires));
        if (nonce != null && password.length() > 0) {
            String uri = request.startLine.split(" ")[1];
            String response = md5(md5(username + ":" + realm + ":" + password) + ":" + nonce + ":" + md5("REGISTER:" + uri));
            request.add("Authorization", "Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\""
                    + nonce + "\", uri=\"" + uri + "\", response=\"" + response + "\"");
        }
        return request;
    }

    /** Sends to the switch off the caller's thread. */
    void send(SipMessage message) {
        final byte[] data = message.bytes();
        final InetSocketAddress to = switchAddress;
        sender.execute(() -> {
            try {
                socket.send(new DatagramPacket(data, data.length, to));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    static String param(String header, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Presence and groups: Presence and GroupEvents.
    public void unpublish() {
        presence.publish(false);
    }

    public void publishPresence() {
        if (registered)
            presence.publish(true);
    }

    public void queryPresence(String number) {
        if (registered)
            presence.query(number);
    }

    /** The switch answers with the balance, which the dial pad shows. */
    public void requestBalance() {
        if (registered)
            send(request("INFO", username, null).add("X-Request", "balance"));
    }

    public void subscribeGroup(String groupId) {
        groupEvents.subscribe(groupId);
    }

    /** creategroup {members, name}; changegroupname {groupId, name}; add/removegroupmember {groupId, members}. */
    public void sendGroupCommand(String command, String[] args) {
        groupEvents.send(command, args);
    }

    public void makeCall(String number) {
        calls.call(number);
    }

    public void acceptCall() {
        calls.accept();
    }

    public void endCall() {
        calls.end();
    }

    public void sendDtmf(String digit) {
        calls.dtmf(digit);
    }

    public void sendSms(String to, String text) {
        new Thread(new SmsClient(this, to, text)).start();
    }
}
