/*
 * Opens a chat attachment when its view is clicked. It keeps the owning ImsChatFragment and the
 * attachment path, and on click passes an existing file to the fragment's openFile.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.File;

final class AttachmentClickListener implements View.OnClickListener {
    final ImsChatFragment chat;
    final String filePath;

    AttachmentClickListener(ImsChatFragment chat, String filePath) {
        this.chat = chat;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(View v) {
        File file;
        // A null path does nothing. A missing file shows a short toast instead of opening it.
        if (filePath != null) {
            // The File is rebuilt on each click, so a file deleted after the view was set up still
            // gets the toast.
            file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(chat.context.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
            } else
                chat.openFile(file);
        }
    }
}
