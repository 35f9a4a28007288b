package com.elvalio.itelmobiledialer.ims;

/**
 * After an older page was loaded above, keeps the message that was on top in view.
 */
final class PageScrollRunnable implements Runnable {
    final SendMessageActivity activity;

    PageScrollRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.loadedCount);
    }
}
