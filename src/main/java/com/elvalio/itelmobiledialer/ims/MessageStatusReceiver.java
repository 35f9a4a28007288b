/*
 * Updates the open chat of SendMessageActivity from message intents, checked in order. Exit closes
 * the activity and skips the rest; a group-created id fills a group still waiting for one; a
 * group-change key naming the open group reloads its name and members; one-to-one chats refresh
 * the presence icon; then the message loader restarts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Follows the service's message intents for the open chat: "exit" closes it; a new group id
 * enables sending in a group being created; group changes refresh title and members; status
 * changes reload the messages and the presence icon.
 */
final class MessageStatusReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    MessageStatusReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("exit")) {
            activity.finish();
            return;
        }
        ImsManager ims = ImsManager.getInstance(activity);
        String created = intent.getStringExtra("com.elvalio.itelmobiledialer.message.group_created");
        // Only a group chat still without an id takes the created id; input is then enabled and
        // its waiting hint cleared.
        if (created != null && SendMessageActivity.isGroup && SendMessageActivity.groupId == null) {
            SendMessageActivity.groupId = created;
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
            SendMessageActivity.showSendingControls(activity);
        }
        String group = null;
        // When several keys are present the last one in this list wins, e.g. an intent with
        // group_left and update_group_name takes the name update's id.
        for (String key : new String[]{"update_group_info", "update_group_members", "group_left", "group_joined", "update_group_name"})
            if (intent.hasExtra(key))
                group = intent.getStringExtra(key);
        // Changes for other groups are ignored; calling equals on the received id also copes with
        // a null open groupId.
        if (group != null && group.equals(SendMessageActivity.groupId)) {
            String name = ims.getGroupName(group);
            if (name != null) {
                activity.groupName = name;
                activity.nameView.setText(name);
            }
            activity.selectedNumbers = ChatOpener.members(activity, group);
            activity.showParticipants();
        }
        if (!SendMessageActivity.isGroup) {
            int state = ims.getPresenceState(SendMessageActivity.contactNumber);
            // Presence state 1 is online, 2 busy, 3 away, any other value offline.
            activity.presenceIcon.setImageResource(state == 1 ? android.R.drawable.presence_online
                    : state == 2 ? android.R.drawable.presence_busy : state == 3 ? android.R.drawable.presence_away
                    : android.R.drawable.presence_offline);
        }
        // Messages reload after every intent that did not exit.
        activity.getSupportLoaderManager().restartLoader(0, null, activity);
    }
}
