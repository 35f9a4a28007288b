package com.elvalio.itelmobiledialer.service;

/**
 * Runs after an incoming chat message is stored: notifies the user unless that chat is open.
 */
final class MessageUpdater implements Runnable {
    final DialerService service;
    private String user;
    private String content;
    private String groupId;

    MessageUpdater(DialerService service) {
        this.service = service;
    }

    void setMessage(String user, String content, String groupId) {
        this.user = user;
        this.content = content;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        service.showMessageNotification(user, content, groupId);
    }
}
