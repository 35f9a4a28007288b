package com.elvalio.itelmobiledialer.signalling;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** One SIP message (RFC 3261 text): start line, headers in their order and body; parses and writes it. */
final class SipMessage {
    final String startLine;
    final List<String[]> headers = new ArrayList<String[]>();
    String body = "";

    SipMessage(String startLine) {
        this.startLine = startLine;
    }

    static SipMessage parse(byte[] data, int length) {
        String text = new String(data, 0, length, StandardCharsets.UTF_8);
        int end = text.indexOf("\r\n\r\n");
        String[] lines = (end < 0 ? text : text.substring(0, end)).split("\r\n");
        SipMessage message = new SipMessage(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0)
                message.add(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
        }
        message.body = end < 0 ? "" : text.substring(end + 4);
        return message;
    }

    boolean isRequest() {
        return !startLine.startsWith("SIP/2.0");
    }

    /** The request's method; for a response, the method of the request it answers (CSeq). */
    String method() {
        return isRequest() ? startLine.split(" ")[0] : header("CSeq").split(" ")[1];
    }

    int status() {
        return Integer.parseInt(startLine.split(" ")[1]);
    }

    String header(String name) {
        for (String[] header : headers)
            if (header[0].equalsIgnoreCase(name))
                return header[1];
        return null;
    }

    /** The user part of a header's SIP URI (From, To), or "" without one. */
    String user(String name) {
        String value = header(name);
        int start = value == null ? -1 : value.indexOf("sip:");
        int at = start < 0 ? -1 : value.indexOf('@', start);
        return at < 0 ? "" : value.substring(start + 4, at);
    }

    SipMessage add(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    /** A response to this request, with its Via, From, To, Call-ID, CSeq and X-Request. */
    SipMessage response(int status, String reason) {
        SipMessage response = new SipMessage("SIP/2.0 " + status + " " + reason);
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq", "X-Request"})
            if (header(name) != null)
                response.add(name, header(name));
        return response;
    }

    byte[] bytes() {
        StringBuilder text = new StringBuilder(startLine).append("\r\n");
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        for (String[] header : headers)
            if (!header[0].equalsIgnoreCase("Content-Length"))
                text.append(header[0]).append(": ").append(header[1]).append("\r\n");
        text.append("Content-Length: ").append(content.length).append("\r\n\r\n").append(body);
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
