/*
 * When the dialpad drawer opens, swaps its handle image to the close icon and gives the activity's
 * keypad button the pressed background, so both match the open drawer.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class DialpadCloseListener implements OnDrawerOpenListener {
    final VideoCallFrameActivity activity;

    DialpadCloseListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened() {
        activity.handleButton.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
        activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
    }
}
