package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Deletes the message named by static fields on SendMessageActivity, then closes the popup.
 */
final class DeleteClickListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    DeleteClickListener(MessageOptionsPopup ftOptionsPopup) {
        popup = ftOptionsPopup;
    }

    @Override
    public final void onClick(View v) {

        // lastMessageId must be set before this runs, since longValue() on null throws. Group
        // chats delete by group id, others by contactNumber.
        if (SendMessageActivity.isGroup) {
            popup.dbHelper.deleteGroupMessage(SendMessageActivity.groupId,
                    SendMessageActivity.lastMessageId.longValue());
        } else {

            popup.dbHelper
                    .deleteMessage(SendMessageActivity.contactNumber,
                            SendMessageActivity.lastMessageId
                                    .longValue());
        }

        Toast.makeText(popup.context, R.string.deleted,
                Toast.LENGTH_SHORT).show();
        popup.dismiss();
    }

}
