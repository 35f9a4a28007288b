package com.elvalio.itelmobiledialer.data;

/**
 * One chat message: content, peer number (user), group id ("" for one-to-one), message call id,
 * acknowledgement status, direction (0 out, 1 in), read flag and time.
 */
public final class ImsMessage {
    public String content;
    public String user;
    public String groupId;
    public String callId;
    public int ackStatus;
    public int direction;
    public int isRead;
    public long timestamp;
}
