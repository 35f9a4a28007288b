/*
 * When the DTMF keypad opens, sets the call screen's handle image to the open-pad drawable; a
 * matching listener restores the closed-pad one.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadOpenCallback;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class DtmfPadOpenListener implements DtmfPadOpenCallback {
    final CallFrameGUIActivity activity;

    DtmfPadOpenListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDtmfPadOpened() {
        this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }
}
