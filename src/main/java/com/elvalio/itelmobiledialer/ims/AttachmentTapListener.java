package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.File;

/**
 * Behaves like AttachmentClickListener: a null path is ignored, and a missing file shows a toast
 * instead of opening it.
 */
final class AttachmentTapListener implements View.OnClickListener {
    final ImsChatFragment chat;
    final String filePath;

    AttachmentTapListener(ImsChatFragment chat, String filePath) {
        this.chat = chat;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(View v) {
        File file;
        if (filePath != null) {
            file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(chat.context.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
            } else
                chat.openFile(file);
        }
    }
}
