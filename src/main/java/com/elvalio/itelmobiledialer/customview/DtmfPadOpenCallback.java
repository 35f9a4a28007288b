package com.elvalio.itelmobiledialer.customview;

/** Told when the DTMF pad drawer of the call screen has opened. */
public interface DtmfPadOpenCallback {
    void onDtmfPadOpened();
}
