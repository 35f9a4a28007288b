package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * In a group chat, a tap on the title bar lists the group's members.
 */
final class ContactInfoBarClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoBarClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (SendMessageActivity.isGroup && SendMessageActivity.groupId != null)
            SendMessageActivity.showMembersDialog(activity, ImsManager.getInstance(activity).getGroupMembers(SendMessageActivity.groupId));
    }
}
