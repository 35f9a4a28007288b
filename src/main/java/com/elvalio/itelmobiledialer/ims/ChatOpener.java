package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Opens the chat of a history row: the group with its members, or the one-to-one chat.
 */
final class ChatOpener {
    private ChatOpener() {
    }

    static void open(Context context, String groupId, String number) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        if (groupId != null) {
            ImsManager ims = ImsManager.getInstance(context);
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", ims.getGroupName(groupId));
            intent.putExtra("selectednumbers", ims.getGroupMembers(groupId));
        } else {
            intent.putExtra("number", number);
        }
        context.startActivity(intent);
    }
}
