/*
 * Receives the upload result broadcast and shows one short toast, choosing the success or failure
 * string from the intent's boolean "success" extra.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Tells the user how the profile picture upload ended ("uploadComplete" with "success").
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
    final StatusChangeFragment fragment;

    UploadCompleteReceiver(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Defaulting to false means an intent without the extra counts as a failed upload.
        Toast.makeText(context, intent.getBooleanExtra("success", false) ? R.string.profile_picture_uploaded
                : R.string.profile_picture_upload_failed, Toast.LENGTH_SHORT).show();
    }
}
