package com.elvalio.itelmobiledialer.ims;

/**
 * When no older messages came back, shows the first message of the chat.
 */
final class LastPageScrollRunnable implements Runnable {
    final SendMessageActivity activity;

    LastPageScrollRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(0);
    }
}
