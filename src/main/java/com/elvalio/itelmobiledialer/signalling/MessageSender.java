package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.ImsMessage;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.newMessaging.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat messages over the switch: a SIP MESSAGE to the number (or to the group id, which the switch
 * hands to every member), Call-ID = the message's call id, body = the text. The answer (200, or the
 * switch's 404 for a user not registered) becomes the stored delivery status. Incoming MESSAGEs
 * (X-Group-Id, X-Group-Name, X-Group-Members for group chats) are answered 200 and stored. Files
 * travel as "[file]:URL" (FileTransfer).
 */
public final class MessageSender implements SipHandler {
    final SIPProvider provider;
    final Map<String, ImsMessage> pending = new ConcurrentHashMap<String, ImsMessage>();

    MessageSender(SIPProvider provider) {
        this.provider = provider;
    }

    /** Sends the message; a file ("[file]:path") is uploaded first, on its own thread. */
    public void send(final ImsMessage message) {
        final String to = message.groupId.length() > 0 ? message.groupId : message.user;
        ImsManager.getInstance(provider.service).updateMessageStatus(to, -1, message.callId);
        pending.put(message.callId, message);
        if (!message.content.startsWith("[file]:")) {
            send(message, to, message.content);
            return;
        }
        new Thread(() -> {
            String url = FileTransfer.upload(provider, message.content.substring(7));
            if (url != null)
                send(message, to, "[file]:" + url);
            else if (pending.remove(message.callId) != null)
                provider.service.updateMessageStatus(to, 404, message.callId);
        }).start();
    }

    private void send(ImsMessage message, String to, String body) {
        SipMessage request = CallHandler.set(provider.request("MESSAGE", provider.username, to), "Call-ID", message.callId)
                .add("Content-Type", "text/plain");
        request.body = body;
        provider.send(request);
    }

    @Override
    public void onRequest(final SipMessage request) {
        provider.send(request.response(200, "OK"));
        if (!request.body.startsWith("[file]:http")) {
            store(request, request.body);
            return;
        }
        new Thread(() -> {
            String path = FileTransfer.download(request.body.substring(7));
            store(request, path == null ? request.body : "[file]:" + path);
        }).start();
    }

    private void store(SipMessage request, String content) {
        String groupId = request.header("X-Group-Id");
        String callId = request.header("Call-ID");
        provider.service.handleIncomingMessage(callId, new Message(callId, request.user("From"), provider.username,
                groupId == null ? "" : groupId, request.header("X-Group-Name"), request.header("X-Group-Members"),
                content, System.currentTimeMillis()));
    }

    @Override
    public void onResponse(SipMessage response) {
        ImsMessage message = response.status() < 200 ? null : pending.remove(response.header("Call-ID"));
        if (message != null)
            provider.service.updateMessageStatus(message.groupId.length() > 0 ? message.groupId : message.user,
                    response.status() == 200 ? 200 : 404, message.callId);
    }
}
