package com.elvalio.itelmobiledialer.ims;

/**
 * After sending, scrolls the chat to the newest message.
 */
final class SendScrollRunnable implements Runnable {
    final SendMessageActivity activity;

    SendScrollRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
