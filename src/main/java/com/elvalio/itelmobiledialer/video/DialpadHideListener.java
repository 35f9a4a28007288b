package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/** On drawer close, the handle shows the open icon and the keypad button loses its highlight. */
final class DialpadHideListener implements OnDrawerCloseListener {
    final VideoCallFrameActivity activity;

    DialpadHideListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed() {
        activity.handleButton.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
        activity.keypadButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
    }
}
