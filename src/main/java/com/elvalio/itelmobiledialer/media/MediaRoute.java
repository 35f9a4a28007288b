package com.elvalio.itelmobiledialer.media;

/**
 * Audio route of the call. It is told when the call connects; routing the RTP audio is a later
 * issue, so nothing is switched yet.
 */
public final class MediaRoute {
    public static void onCallConnected() {
    }
}
