package com.elvalio.itelmobiledialer.ims;

/**
 * Asks the service to create the group of the picked numbers under the typed name.
 */
final class CreateGroupRunnable implements Runnable {
    final SendMessageActivity activity;

    CreateGroupRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SendMessageActivity.requestGroupCreation(activity, activity.selectedNumbers, activity.groupName);
    }
}
