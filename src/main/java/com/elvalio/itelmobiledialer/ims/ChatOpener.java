package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.ImsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
            intent.putExtra("selectednumbers", members(context, groupId));
        } else {
            intent.putExtra("number", number);
        }
        context.startActivity(intent);
    }

    /** The group's members without the user's own number, as in the members picked at creation. */
    static String[] members(Context context, String groupId) {
        List<String> members = new ArrayList<String>(Arrays.asList(ImsManager.getInstance(context).getGroupMembers(groupId)));
        members.remove(context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", ""));
        return members.toArray(new String[0]);
    }
}
