package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Offers the camera and gallery as sources of a new profile picture.
 */
final class UploadClickListener implements View.OnClickListener {
    final StatusChangeFragment fragment;

    UploadClickListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        StatusChangeFragment.showImageSourceChooser(fragment);
    }
}
