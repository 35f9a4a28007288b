/*
 * Holds one chat message whose eight values are fixed at construction. Each getter returns its
 * field exactly as it was passed in.
 */
package com.elvalio.itelmobiledialer.newMessaging;

/** A chat message as carried over the switch: ids, sender, group data, text and time. */
public final class Message {
    private final String callId;
    private final String fromUser;
    private final String user;
    private final String groupId;
    private final String groupName;
    private final String groupMembers;
    private final String msgContent;
    private final long timeStamp;

    /**
     * Arguments are stored unchecked, and null is kept as null. Five String parameters sit next to
     * each other here, so swapped arguments still compile and only show up as wrong data.
     */
    public Message(String callId, String fromUser, String user, String groupId, String groupName,
            String groupMembers, String msgContent, long timeStamp) {
        this.callId = callId;
        this.fromUser = fromUser;
        this.user = user;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupMembers = groupMembers;
        this.msgContent = msgContent;
        this.timeStamp = timeStamp;
    }

    /**
     * The getter is spelled getCallID, not getCallId, and callers must use this spelling.
     */
    public String getCallID() {
        return callId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getUser() {
        return user;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
