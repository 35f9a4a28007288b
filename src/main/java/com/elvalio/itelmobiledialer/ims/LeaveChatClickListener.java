package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.View;

/**
 * Leaves the group by removing the user's own number from it, then closes the chat.
 */
final class LeaveChatClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String username = activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
        activity.sendGroupAction("removegroupmember", SendMessageActivity.groupId, username);
        activity.finish();
    }
}
