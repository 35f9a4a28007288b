package com.elvalio.itelmobiledialer.media;

/** Media packet count of the current call; the call screen resets it when it opens. */
public final class MediaCounters {
    public static int count = 0;
}
