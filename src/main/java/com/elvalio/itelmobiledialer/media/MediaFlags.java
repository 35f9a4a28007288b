package com.elvalio.itelmobiledialer.media;

/** Media state flag of the current call; the call screen resets it to 0 when it opens. */
public final class MediaFlags {
    public static int enabled = 0;
}
