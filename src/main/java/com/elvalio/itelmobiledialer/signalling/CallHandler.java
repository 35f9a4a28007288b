package com.elvalio.itelmobiledialer.signalling;

import android.content.ContentValues;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The VoIP call (one at a time) for SIPProvider: INVITE with an SDP offer (audio PCMU and, for a
 * video call, H264/H263-1998) out or in, the answer, ACK, BYE, CANCEL and DTMF by INFO
 * (application/dtmf-relay). It keeps SIPProvider.callState, starts and stops MediaManager, tells
 * DialerService what the call screen shows (status, duration, end) and logs the call (type 0
 * outgoing, 1 incoming, 2 missed).
 */
final class CallHandler implements SipHandler {
    static final String[] CODECS = {"96 H264", "97 H263-1998"}; // those the app has an encoder for
    final SIPProvider provider;
    final String tag = Long.toHexString(System.nanoTime() + 1);
    SipMessage invite; // the INVITE of the call, ours or the peer's
    String remoteTo; // outgoing: the To (with the peer's tag) of the answer
    String number;
    boolean outgoing;
    long startTime, connectTime;
    Timer timer;

    CallHandler(SIPProvider provider) {
        this.provider = provider;
    }

    synchronized void call(String number) {
        if (SIPProvider.callState != CallState.READY)
            return;
        begin(number, true, CallState.CALLING);
        invite = provider.request("INVITE", provider.username, number);
        remoteTo = invite.header("To");
        invite.body = offer(null);
        provider.send(invite.add("Content-Type", "application/sdp"));
    }

    synchronized void accept() {
        if (SIPProvider.callState != CallState.RINGING)
            return;
        SipMessage ok = answer(200, "OK");
        ok.body = offer(invite.body);
        provider.send(ok.add("Content-Type", "application/sdp"));
        connect(invite.body);
    }

    /** Ends the call: CANCEL before the answer, decline while ringing, BYE when connected. */
    synchronized void end() {
        if (SIPProvider.callState == CallState.CALLING)
            provider.send(set(inDialog("CANCEL"), "CSeq", invite.header("CSeq").split(" ")[0] + " CANCEL"));
        else if (SIPProvider.callState == CallState.RINGING)
            provider.send(answer(603, "Decline"));
        else if (SIPProvider.callState == CallState.CONNECTED)
            provider.send(inDialog("BYE"));
        if (SIPProvider.callState != CallState.READY)
            finish();
    }

    synchronized void dtmf(String digit) {
        if (SIPProvider.callState == CallState.CONNECTED) {
            SipMessage info = inDialog("INFO").add("Content-Type", "application/dtmf-relay");
            info.body = "Signal=" + digit + "\r\nDuration=160\r\n";
            provider.send(info);
        }
    }

    @Override
    public synchronized void onRequest(SipMessage request) {
        String method = request.method();
        boolean current = invite != null && invite.header("Call-ID").equals(request.header("Call-ID"));
        if (method.equals("INVITE") && !current) {
            if (SIPProvider.callState != CallState.READY) {
                provider.send(request.response(486, "Busy Here"));
                return;
            }
            invite = request;
            begin(request.user("From"), false, CallState.RINGING);
            provider.callType = codec(request.body) == 0 ? 0 : 1;
            provider.send(answer(180, "Ringing"));
            if (provider.callType == 0)
                provider.service.showCallFrame("incoming", number);
            else
                provider.service.startVideoCall("incoming", number, "" + codec(request.body));
        } else if (method.equals("ACK") || method.equals("INVITE")) {
            return; // the ACK of our answer, or the INVITE again
        } else if (!current) {
            provider.send(request.response(481, "Call/Transaction Does Not Exist"));
        } else {
            provider.send(request.response(200, "OK"));
            if (method.equals("CANCEL"))
                provider.send(answer(487, "Request Terminated"));
            if (method.equals("BYE") || method.equals("CANCEL"))
                finish();
        }
    }

    @Override
    public synchronized void onResponse(SipMessage response) {
        if (invite == null || !outgoing || !response.method().equals("INVITE")
                || !invite.header("Call-ID").equals(response.header("Call-ID")))
            return;
        int status = response.status();
        if (response.header("X-Rate") != null)
            provider.service.updateRateDuration(response.header("X-Rate"));
        if (status < 200) {
            if (status > 100)
                provider.service.setDisplayStatus(provider.service.getStatusText(8));
            return;
        }
        remoteTo = response.header("To");
        provider.send(set(inDialog("ACK"), "CSeq", invite.header("CSeq").split(" ")[0] + " ACK"));
        if (SIPProvider.callState != CallState.CALLING)
            return;
        if (status < 300)
            connect(response.body);
        else
            finish();
    }

    private void begin(String number, boolean outgoing, CallState state) {
        this.number = number;
        this.outgoing = outgoing;
        startTime = System.currentTimeMillis();
        connectTime = 0;
        SIPProvider.callState = state;
        SIPProvider.callActive = true;
        MediaManager.inLevel = MediaManager.outLevel = 1; // the gain levels of the new call screen
    }

    /** Media starts with the peer's SDP; the screen shows connected and the duration runs. */
    private void connect(String sdp) {
        SIPProvider.callState = CallState.CONNECTED;
        connectTime = System.currentTimeMillis();
        SIPProvider.videoCodec = codec(sdp);
        MediaManager.getInstance().start(media(sdp, "audio"), media(sdp, "video"));
        final DialerService service = provider.service;
        service.setDisplayStatus(service.getStatusText(4));
        if (provider.callType == 1)
            service.updateVideoAccept(1);
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long seconds = (System.currentTimeMillis() - connectTime) / 1000;
                service.setDisplayDuration(String.format("%02d:%02d", seconds / 60, seconds % 60));
            }
        }, 1000, 1000);
    }

    /** The call is over: media stops, the call is logged and the call screen closes. */
    private void finish() {
        if (timer != null)
            timer.cancel();
        timer = null;
        MediaManager.getInstance().stop();
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("duration", String.valueOf(connectTime == 0 ? 0 : (System.currentTimeMillis() - connectTime) / 1000));
        row.put("type", outgoing ? 0 : connectTime == 0 ? 2 : 1);
        row.put("date", startTime);
        ImsManager imsManager = ImsManager.getInstance(provider.service);
        imsManager.getWritableDatabase().insert("calllogs", null, row);
        imsManager.updateCallLog();
        invite = null;
        SIPProvider.callState = CallState.READY;
        SIPProvider.callActive = false;
        provider.service.resetText(); // the dial pad's rate and duration
        provider.service.endCall();
    }

    /** A request in the call's dialog (same Call-ID, the tags of both sides). */
    private SipMessage inDialog(String method) {
        SipMessage request = set(provider.request(method, provider.username, number), "Call-ID", invite.header("Call-ID"));
        if (outgoing)
            return set(request, "To", remoteTo);
        return set(set(request, "From", invite.header("To") + ";tag=" + tag), "To", invite.header("From"));
    }

    /** Our response to the peer's INVITE, with our tag. */
    private SipMessage answer(int status, String reason) {
        SipMessage response = invite.response(status, reason);
        return set(response, "To", invite.header("To") + ";tag=" + tag).add("Contact", "<sip:" + provider.username + ">");
    }

    /** SDP for our RTP ports: the offer (offered null) or the answer to the peer's offer. */
    private String offer(String offered) {
        boolean video = provider.callType == 1;
        try {
            int audioPort = MediaManager.getInstance().open(video);
            String address;
            try (DatagramSocket probe = new DatagramSocket()) {
                probe.connect(provider.switchAddress);
                address = probe.getLocalAddress().getHostAddress();
            }
            String sdp = "v=0\r\no=- " + startTime + " 1 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address
                    + "\r\nt=0 0\r\nm=audio " + audioPort + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
            if (!video)
                return sdp;
            String types = "", maps = "";
            for (String codec : CODECS) {
                String[] c = codec.split(" ");
                if (offered == null || Integer.parseInt(c[0]) == payload(offered)) {
                    types += " " + c[0];
                    maps += "a=rtpmap:" + c[0] + " " + c[1] + "/90000\r\n";
                }
            }
            return sdp + "m=video " + MediaManager.videoSocket.getLocalPort() + " RTP/AVP" + types + "\r\n" + maps;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address and port of the SDP's m-line of that kind, or null. */
    static InetSocketAddress media(String sdp, String kind) {
        Matcher host = Pattern.compile("(?m)^c=IN IP4 (\\S+)").matcher(sdp);
        Matcher port = Pattern.compile("(?m)^m=" + kind + " (\\d+) ").matcher(sdp);
        return host.find() && port.find() && !port.group(1).equals("0")
                ? new InetSocketAddress(host.group(1), Integer.parseInt(port.group(1))) : null;
    }

    /** The first video payload type of the SDP that we know, or -1. */
    static int payload(String sdp) {
        Matcher m = Pattern.compile("(?m)^m=video \\d+ RTP/AVP ([\\d ]+)").matcher(sdp);
        if (m.find())
            for (String type : m.group(1).trim().split(" "))
                for (String codec : CODECS)
                    if (codec.startsWith(type + " "))
                        return Integer.parseInt(type);
        return -1;
    }

    /** The negotiated video codec as SIPProvider.getVideoCodec() gives it: 264 or 2631998 (0: none). */
    static int codec(String sdp) {
        int type = payload(sdp);
        return type == 96 ? 264 : type == 97 ? 2631998 : 0;
    }

    static SipMessage set(SipMessage message, String name, String value) {
        for (String[] header : message.headers)
            if (header[0].equalsIgnoreCase(name))
                header[1] = value;
        return message;
    }
}
