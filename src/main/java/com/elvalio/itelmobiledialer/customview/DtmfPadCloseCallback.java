package com.elvalio.itelmobiledialer.customview;

/** Told when the DTMF pad drawer of the call screen has closed. */
public interface DtmfPadCloseCallback {
    void onDtmfPadClosed();
}
