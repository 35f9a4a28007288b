package com.elvalio.itelmobiledialer.data;

/** The carrier call-through call being placed: number dialed, start time and log type (3). */
public final class OutgoingCallRecord {
    public String number;
    public long startTime;
    public int type;
}
