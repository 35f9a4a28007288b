/*
 * When the DTMF keypad closes, sets the call screen's handle image to the closed-pad drawable; a
 * matching listener sets the open-pad drawable.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadCloseCallback;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class DtmfPadCloseListener implements DtmfPadCloseCallback {
    final CallFrameGUIActivity activity;

    DtmfPadCloseListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDtmfPadClosed() {
        this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    }
}
