package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add: to this group, or to a new group with the current contact (request 1001).
 */
final class AddPeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showOptionsLayout.setVisibility(View.GONE);
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("showgroupname", !SendMessageActivity.isGroup);
        activity.startActivityForResult(intent, 1001);
    }
}
