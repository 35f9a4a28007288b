package com.elvalio.itelmobiledialer.media;

/**
 * Received and missing RTP packet counts, read and reset by the call screen to rate the link.
 */
public final class PacketStats {
    static int receivedCount = 0;
    static int missingCount = 0;

    public static int getReceivedCount() {
        return receivedCount;
    }

    public static int getMissingCount() {
        return missingCount;
    }

    public static void resetReceivedCount() {
        receivedCount = 0;
    }

    public static void resetMissingCount() {
        missingCount = 0;
    }
}
